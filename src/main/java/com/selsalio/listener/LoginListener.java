/*
 * Callback for a login attempt: a user id and role string on success, or an error message.
 */
package com.selsalio.listener;

public interface LoginListener {

    void onLoginSuccess(String userId, String maxrole);

    void onLoginFailed(String errorMsg);
}
