/*
 * Shows a help screen of five tappable rows that each open another activity, and reloads the
 * user's push notification settings from the server every time the screen resumes. onCreateView
 * makes this fragment the click listener for every row, and onClick picks the activity by view id.
 * onResume calls getPushSetting, which requests the settings for Constant.userId. When the reply's
 * Result is "0", it keeps the three raw flag strings in fields and mirrors them as booleans in
 * static Constant fields.
 */
package com.selsalio.cloud.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selsalio.EzManage.R;
import com.selsalio.EzManage.SeriesActivity;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.cloud.ContactActivity;
import com.selsalio.cloud.PushSettingActivity1;
import com.selsalio.cloud.VersionActivity;
import com.selsalio.cloud.WarrantyActivity;
import com.selsalio.common.Constant;
import com.selsalio.listener.DataReceiveListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudHelpFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "CloudHelpFragment";

    private String mParam1;
    private String mParam2;
    private RelativeLayout layoutWarranty;
    private RelativeLayout layoutPsuh;
    private RelativeLayout layoutContact;
    private RelativeLayout layoutVersion;
    private RelativeLayout layoutExit;
    /**
     * Raw flag strings from the last settings reply that parsed. They start as "0" and change only
     * when a reply with Result "0" arrives, so a failed request keeps the previous values.
     */
    private String pushState = "0";
    private String exceptionState = "0";
    private String dayReportState = "0";

    /**
     * Passing the values through setArguments rather than fields lets the framework restore them
     * when it re-creates the fragment.
     */
    public static CloudHelpFragment newInstance(String param1, String param2) {
        CloudHelpFragment fragment = new CloudHelpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CloudHelpFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the no-argument constructor is used without newInstance, and
        // both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cloud_help, container, false);
        layoutWarranty = (RelativeLayout) view.findViewById(R.id.layout_warranty_query);
        layoutPsuh = (RelativeLayout) view.findViewById(R.id.layout_push_setting);
        layoutContact = (RelativeLayout) view.findViewById(R.id.layout_contact);
        layoutVersion = (RelativeLayout) view.findViewById(R.id.layout_version);
        layoutExit = (RelativeLayout) view.findViewById(R.id.layout_exit);

        layoutWarranty.setOnClickListener(this);
        layoutPsuh.setOnClickListener(this);
        layoutContact.setOnClickListener(this);
        layoutVersion.setOnClickListener(this);
        layoutExit.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Every row shares this listener, so the clicked view's id picks the target activity. Ids
        // outside the five rows reach default and do nothing.
        switch (v.getId()) {
            case R.id.layout_warranty_query:
                startActivity(new Intent(getActivity(), WarrantyActivity.class));
                break;
            case R.id.layout_push_setting:
                // 跳转推送页面
                startActivity(new Intent(getActivity(), PushSettingActivity1.class));
                break;
            case R.id.layout_contact:
                startActivity(new Intent(getActivity(), ContactActivity.class));
                break;
            case R.id.layout_version:
                startActivity(new Intent(getActivity(), VersionActivity.class));
                break;
            case R.id.layout_exit:
                startActivity(new Intent(getActivity(), SeriesActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flags are read again from the server each time this screen returns to the front, for
        // example after coming back from an activity opened here.
        getPushSetting();
    }


    public void getPushSetting() {
        Log.d(TAG, "getPushSetting: ");
        SelsalioAPIs.getPushSettings(Constant.userId, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: " + result);
                try {
                    JSONObject jo = new JSONObject(result);
                    String rs = jo.getString("Result");
                    if (rs.equals("0")) {
                        pushState = jo.getString("ReceivePushInfo");
                        exceptionState = jo.getString("ReceivePushExceptionInfo");
                        dayReportState = jo.getString("ReceivePushDailyReportInfo");

                        // Only the exact string "1" maps to true, and "0", "" or any other text
                        // becomes false. For example, ReceivePushInfo "1" with the other two "0"
                        // gives true-false-false.
                        Constant.switch_push_onoff_mark = pushState.equals("1") ? true : false;
                        Constant.switch_push_error_mark = exceptionState.equals("1") ? true : false;
                        Constant.switch_push_dayreport_mark = dayReportState.equals("1") ? true : false;

                        Log.d(TAG, "getPushSettings: " + Constant.switch_push_onoff_mark + "-"
                                + Constant.switch_push_error_mark + "-" + Constant.switch_push_dayreport_mark);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failed request is ignored: no message is shown, and both the fields and the
            // Constant flags keep their previous values.
            @Override
            public void onFailed(String error) {

            }
        });
    }
}
