/*
 * A broadcast receiver whose onReceive does nothing with the context or intent it is given.
 */
package com.selsalio.cloud.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
