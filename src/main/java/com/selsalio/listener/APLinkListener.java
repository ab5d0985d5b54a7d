/*
 * Callback set for a link process: start, success, stop and error events, scanned module lists and
 * network name lists, plus a separate start, success and error set for a reset.
 */
package com.selsalio.listener;

import com.selsalio.entity.WiFiModuleItem;

import java.util.ArrayList;
import java.util.List;

public interface APLinkListener {

    void onStart();

    void onSuccess();

    void onStop();

    void onError(String errorMsg);

    void onScanDevice(List<WiFiModuleItem> list);

    void onNetworkList(ArrayList<String> list);

    void onStartForReset();

    void onSuccessForReset();

    void onErrorForReset(String errorMsg);

}
