/*
 * Callback pair that reports a received string on success or a message on failure.
 */
package com.selsalio.listener;

public interface DataReceiveListener {

    void onSuccess(String obj);

    void onFailed(String msg);

}
