/*
 * Wraps each remote call of the app in a static method that builds a GET URL from query parameters
 * and passes it to OkHttpUtils.get with a callback. Every method except Login relays the outcome
 * the same way. A transport error becomes onFailed("error") on the DataReceiveListener, and a
 * response is passed on as its toString() text for the caller to parse. Login alone parses the
 * JSON reply itself and reports through a LoginListener. Most calls build on API_URL,
 * getDeviceParam builds on API_URL1, and getDeviceParamTest and getWiFiInFo take the URL or host
 * from the caller. Each of the three chart calls first cancels the CHART-tagged requests still
 * queued, then sends its own under that tag.
 */
package com.selsalio.api;

import android.app.ProgressDialog;
import android.util.Log;

import com.selsalio.EzManage.MainApplication;
import com.selsalio.EzManage.R;
import com.selsalio.common.Constant;
import com.selsalio.listener.DataReceiveListener;
import com.selsalio.listener.LoginListener;
import com.selsalio.utils.LocaleUtils;
import com.selsalio.utils.OkHttpUtils;
import com.selsalio.utils.ToastUtils;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds no instance state and every member is static. The only outside values read while building
 * URLs are Constant and LocaleUtils, and they are read at the moment of each call.
 */
public class SelsalioAPIs {

    /**
     * Log tag shared by the debug lines in Login and quickRegister.
     */
    private static final String TAG = "SelsalioAPIs";

    /**
     * Second base host; getDeviceParam is the only method that builds on API_URL1.
     */
    public static final String HOST1 = "http://192.168.40.243";
    public static final String API_URL1 = HOST1 + "/Mobile/";

    /**
     * Base host for API_URL; the fixed endpoints append their method name to it, e.g. API_URL +
     * "GetMapType".
     */
    public static final String HOST = "http://203.0.113.10";
    public static final String API_URL = HOST + "/Mobile/";

    // Chart requests carry this tag: a chart call drops the chart requests still running, no other loads
    private static final String CHART = "chart";

    // Percent-encodes a query value; null is sent as "null", as plain concatenation would
    private static String encode(String value) {
        try {
            // Example: "a b&c" becomes "a+b%26c", so a space or ampersand in a name or barcode
            // cannot split the query string.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch exists only
            // because the checked exception has to be handled.
            return String.valueOf(value);
        }
    }

    // 登录
    public static void Login(final ProgressDialog mProgressDialog, final String name, final String password, final LoginListener listener) {
        // Logs only the base URL, so the credentials built into the request below do not reach the
        // log.
        Log.d(TAG, "Login: " + API_URL);
        // The username and password are percent-encoded. deviceToken takes Constant.ChannelId as
        // it is at call time, unencoded, and deviceType is the fixed number 2.
        OkHttpUtils.get(API_URL + "LoginForNotification" +
                        "?username=" + encode(name) +
                        "&password=" + encode(password) +
                        "&deviceToken=" + Constant.ChannelId +
                        "&deviceType=" + 2,
                new OkHttpUtils.ResultCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Every transport failure reports this same literal text rather than a
                        // localized resource string.
                        listener.onLoginFailed("Network Error!");
                    }

                    @Override
                    public void onResponse(Object response) {
                        // A null response produces no listener call and no dialog change.
                        if (response != null) {
                            try {
                                JSONObject jo = new JSONObject(response.toString());
                                // getString throws JSONException when loginFlag is absent, so a
                                // reply without it takes the same catch path as a malformed body.
                                String loginFlag = jo.getString("loginFlag");
                                // "0" reads userID and roleType before calling the listener, so if
                                // either key is missing the JSONException fires first and
                                // onLoginSuccess is never reached. "1" and "2" map to the
                                // user-not-found and wrong-password string resources.
                                if (loginFlag.equals("0"))
                                    listener.onLoginSuccess(jo.getString("userID"), jo.getString("roleType"));
                                else if (loginFlag.equals("1"))
                                    listener.onLoginFailed(MainApplication.getContext().getResources().getString(R.string.toast_login_user_not_exist));
                                else if (loginFlag.equals("2"))
                                    listener.onLoginFailed(MainApplication.getContext().getString(R.string.toast_login_password_error));
                            } catch (JSONException e) {
                                // The dialog may be null. On a parse failure this callback cancels
                                // the dialog and shows the network-error toast itself instead of
                                // calling the listener.
                                if (mProgressDialog != null)
                                    mProgressDialog.cancel();
                                ToastUtils.showShort(R.string.networkError);
                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    public static void getMyStationList(final String userName, final DataReceiveListener listener) {
        // The user name is encoded here, while the station and user IDs in the other calls are
        // appended as they are given.
        OkHttpUtils.get(API_URL + "GetMyPowerStationByUser?userName=" + encode(userName), new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                // The body is relayed as raw text; parsing it is left to the listener.
                listener.onSuccess(response.toString());
            }
        });
    }

    /**
     * Takes no parameters, so the URL is always the same.
     */
    public static void getMapType(final DataReceiveListener listener) {
        OkHttpUtils.get(API_URL + "GetMapType", new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getMapData(final String userName, final DataReceiveListener listener) {
        // The query key here is "username", while getMyStationList sends "userName"; each is sent
        // exactly as written.
        OkHttpUtils.get(API_URL + "GetMapData?username=" + encode(userName), new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getMapDataById(final String stationId, final DataReceiveListener listener) {
        // stationId is appended without encoding, so callers must pass an ID with no characters
        // such as & or space that would need escaping.
        OkHttpUtils.get(API_URL + "GetMapDataByStationId?stationId=" + stationId, new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getStationDetail(final String stationId, final DataReceiveListener listener) {
        // Same stationId convention as getMapDataById, against the station-detail endpoint.
        OkHttpUtils.get(API_URL + "GetMyPowerStationById?stationId=" + stationId, new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getLineChart(final String stationId, final String date, final DataReceiveListener listener) {
        // The cancel must run before the new request is queued: the new request also carries
        // CHART, and cancelling afterwards would drop it too.
        OkHttpUtils.cancel(CHART);
        // This overload takes the tag between the URL and the callback; the untagged calls
        // elsewhere cannot be reached by cancel(CHART).
        OkHttpUtils.get(API_URL + "GetPacLineChart?stationId=" + stationId + "&date=" + date, CHART, new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getBarChart(final String stationId, final String date, final int type, final DataReceiveListener listener) {
        OkHttpUtils.cancel(CHART);
        // Example: stationId "7" and type 2 give "GetPowerBarChart?stationId=7&queryType=2&date="
        // followed by date; the int is appended in decimal form.
        OkHttpUtils.get(API_URL + "GetPowerBarChart?stationId=" + stationId + "&queryType=" + type + "&date=" + date, CHART, new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getEday(final String stationId, final String date, final DataReceiveListener listener) {
        // Shares the CHART tag, so requesting the daily value while a line or bar chart is loading
        // cancels that chart request, and the reverse.
        OkHttpUtils.cancel(CHART);
        OkHttpUtils.get(API_URL + "GetEDayForMobile?stationId=" + stationId + "&date=" + date, CHART, new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getDeviceList(final String stationId, final DataReceiveListener listener) {
        OkHttpUtils.get(API_URL + "GetMyDeviceListById?stationId=" + stationId, new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getDeviceParam(final String ESorBP, final String InverterSN, final DataReceiveListener listener) {
        // The two strings are joined with nothing between them. With ESorBP "X?sn=" and InverterSN
        // "123" the URL is API_URL1 + "X?sn=123", so ESorBP must carry the endpoint and any
        // separator.
        OkHttpUtils.get(API_URL1 + ESorBP + InverterSN, new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getDeviceParamTest(final String url, final DataReceiveListener listener) {
        // The caller's URL is used verbatim, with no base host or encoding added.
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getWarrantyMessage(String sn, final DataReceiveListener listener) {

        // SelsalioAPIs.API_URL is the same constant the other methods reach as API_URL; only the
        // serial number is encoded.
        OkHttpUtils.get(SelsalioAPIs.API_URL + "QueryWarrantyMessageForSN" +
                        "?sn=" + encode(sn),
                new OkHttpUtils.ResultCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        listener.onFailed("error");
                    }

                    @Override
                    public void onResponse(Object response) {
                        listener.onSuccess(response.toString());
                    }
                });
    }

    public static void getUserInfo(final String userId, final DataReceiveListener listener) {
        // The key is spelled "UserId" here, and userId is appended without encoding.
        OkHttpUtils.get(API_URL + "GetUserDetail?UserId=" + userId, new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void setUserInfo(final String userId, final String name, final String password, final String email, final DataReceiveListener listener) {
        // The name, password and email are encoded. The language code comes from
        // LocaleUtils.getLocale() when the call is made, so a locale change later is not
        // reflected.
        OkHttpUtils.get(API_URL + "UpdateUserDetail?UserId=" + userId + "&UserName=" + encode(name) + "&Password=" + encode(password) + "&Email=" + encode(email) + "&Language=" + LocaleUtils.getLocale(), new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void quickRegister(final String barCode, final DataReceiveListener listener) {
        // The log line shows barCode before encoding, so it differs from the sent URL whenever the
        // barcode contains characters that need escaping.
        Log.d(TAG, "quickRegister: " + API_URL + "OneClickRegister?BarCodeInfo=" + barCode + "&Language=" + LocaleUtils.getLocale() + "&Latitude=" + Constant.currentLatitude + "&Longitude=" + Constant.currentLongitude);
        // Latitude and longitude are read from Constant at call time and converted to text by
        // concatenation; whatever values they hold then are sent.
        OkHttpUtils.get(API_URL + "OneClickRegister?BarCodeInfo=" + encode(barCode) + "&Language=" + LocaleUtils.getLocale() + "&Latitude=" + Constant.currentLatitude + "&Longitude=" + Constant.currentLongitude, new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void createPowerStation(String userId, final String barCode, final DataReceiveListener listener) {
        // userId is not final because only URL building uses it; the callback captures only
        // listener.
        OkHttpUtils.get(API_URL + "CreatePowerStation?UserId=" + userId + "&BarCodeInfo=" + encode(barCode) + "&Language=" + LocaleUtils.getLocale() + "&Latitude=" + Constant.currentLatitude + "&Longitude=" + Constant.currentLongitude, new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void addDevice(String userId, final String stationId, final String barCode, final DataReceiveListener listener) {
        // UserId is appended last, in a different order from the method's parameters; a query
        // string matches by key, not position.
        OkHttpUtils.get(API_URL + "AddDevice?stationId=" + stationId + "&BarCodeInfo=" + encode(barCode) + "&Language=" + LocaleUtils.getLocale() + "&UserId=" + userId, new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getWiFiInFo(final String dest_ip, final DataReceiveListener listener) {
        OkHttpUtils.get("http://" + dest_ip + "/sta_search_en.html", new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getPushSettings(final String userId, final DataReceiveListener listener) {
        // Reads the push settings that the three setters below change one at a time.
        OkHttpUtils.get(API_URL + "GetPushConfiguration?UserId=" + userId, new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void setReceivePush(final String userId, final String onoff, final DataReceiveListener listener) {
        // onoff is sent verbatim, with no conversion to a boolean. The three setters differ only
        // in endpoint name and query key.
        OkHttpUtils.get(API_URL + "SetPushConfigurationForReceivePushInfo?UserId=" + userId + "&ReceivePushInfo=" + onoff + "&Language=" + LocaleUtils.getLocale(), new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void setReceiveException(final String userId, final String onoff, final DataReceiveListener listener) {
        // Same pattern as setReceivePush, for the exception-notice setting.
        OkHttpUtils.get(API_URL + "SetPushConfigurationForReceivePushExceptionInfo?UserId=" + userId + "&ReceivePushExceptionInfo=" + onoff + "&Language=" + LocaleUtils.getLocale(), new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void setReceiveDailyReport(final String userId, final String onoff, final DataReceiveListener listener) {
        // Same pattern as setReceivePush, for the daily-report setting.
        OkHttpUtils.get(API_URL + "SetPushConfigurationForReceivePushDailyReportInfo?UserId=" + userId + "&ReceivePushDailyReportInfo=" + onoff + "&Language=" + LocaleUtils.getLocale(), new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }

    public static void getNewVersion(final String appName, final DataReceiveListener listener) {
        // appName is appended without encoding, so it must need no escaping.
        OkHttpUtils.get(API_URL + "GetNewSoftwareVersion?softwareName=" + appName, new OkHttpUtils.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                listener.onFailed("error");
            }

            @Override
            public void onResponse(Object response) {
                listener.onSuccess(response.toString());
            }
        });
    }
}
