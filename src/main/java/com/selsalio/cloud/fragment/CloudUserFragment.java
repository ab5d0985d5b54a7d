/*
 * Shows and edits the signed-in user's profile (name, email, password) on a form that can be
 * pulled to refresh. The profile is fetched for Constant.userId each time the fragment becomes
 * visible and on each pull-to-refresh, filling the name and email fields and blanking the password
 * field. Submitting checks the fields locally, sends them with the password hashed, and maps the
 * server's Result code to a message; a successful save also updates Constant.loginName, which the
 * map fragment uses to request stations. The refresh spinner serves as the busy indicator for both
 * requests.
 */
package com.selsalio.cloud.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.selsalio.EzManage.R;
import com.selsalio.api.SelsalioAPIs;
import com.selsalio.common.Constant;
import com.selsalio.listener.DataReceiveListener;
import com.selsalio.utils.MD5Utils;
import com.selsalio.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudUserFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Button btnSubmit;
    private EditText etUsername, etEmail, etPassword;
    /**
     * Last values loaded from or sent to the server; once a non-empty password is hashed, passWord
     * holds the hash rather than the typed text.
     */
    private String userName, passWord, email;
    private SwipeRefreshLayout mSwipeLayout;

    public static CloudUserFragment newInstance(String param1, String param2) {
        CloudUserFragment fragment = new CloudUserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CloudUserFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cloud_user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        // initViews runs from onViewCreated, so these views exist only once the view has been
        // created; getUserInfo and setUserInfo both use them.
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.colorPrimary);
        etUsername = (EditText) view.findViewById(R.id.editText_user_name);
        etPassword = (EditText) view.findViewById(R.id.editText_user_password);
        etEmail = (EditText) view.findViewById(R.id.editText_user_email);
        btnSubmit = (Button) view.findViewById(R.id.button_user_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A fetch runs on each change to visible, not only the first, so edits not yet submitted
        // are replaced by the server's values when the user returns.
        if (isVisibleToUser) {
            getUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        setUserInfo();
    }

    private void getUserInfo() {
        mSwipeLayout.setRefreshing(true);
        SelsalioAPIs.getUserInfo(Constant.userId, new DataReceiveListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // Only a Result of "0" counts as success; any other code, or a reply missing a
                    // key, shows the network-error toast.
                    if (jo.getString("Result").equals("0")) {
                        userName = jo.getString("UserName");
                        email = jo.getString("Email");
                        etUsername.setText(userName);
                        etEmail.setText(email);
                        etPassword.setText("");
                    } else {
                        ToastUtils.showShort(R.string.toast_net_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShort(R.string.toast_net_error);
                }
                // The spinner stops after success and after a parse failure here, and in onFailed
                // below.
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.showShort(R.string.toast_net_error);
                mSwipeLayout.setRefreshing(false);
            }
        });
    }

    private void setUserInfo() {
        userName = etUsername.getEditableText().toString().trim();
        passWord = etPassword.getEditableText().toString().trim();
        // An empty password is sent as an empty string, unhashed; a non-empty one is replaced by
        // its MD5Utils.MD5 result before sending.
        if (passWord.length() != 0) {
            passWord = MD5Utils.MD5(passWord);
        }
        email = etEmail.getEditableText().toString().trim();
        // Name and email must be non-empty after trimming, then the email must contain "@"; that
        // is its only format check, so "a@" passes.
        if (userName.length() == 0 || email.length() == 0) {
            ToastUtils.showShort(getString(R.string.toast_user_not_empty));
        } else if (!email.contains("@")) {
            ToastUtils.showShort(getString(R.string.toast_user_email_incorrect));
        } else {
            mSwipeLayout.setRefreshing(true);
            SelsalioAPIs.setUserInfo(Constant.userId, userName, passWord, email, new DataReceiveListener() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jo = new JSONObject(result);
                        String resultStr = jo.getString("Result");

                        // "0" means saved, "1" shows the server's ErrorMessage text, "2" means the
                        // name is taken and "3" the email; any other code shows nothing, though
                        // the spinner still stops.
                        if (resultStr.equals("0")) {
                            // loginName changes only on success, to the trimmed name that was just
                            // sent.
                            Constant.loginName = userName;
                            ToastUtils.showShort(R.string.toast_user_modify_success);
                        } else if (resultStr.equals("1")) {
                            ToastUtils.showShort(jo.getString("ErrorMessage"));
                        } else if (resultStr.equals("2")) {
                            ToastUtils.showShort(R.string.toast_user_name_exist);
                        } else if (resultStr.equals("3")) {
                            ToastUtils.showShort(R.string.toast_user_email_exist);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShort(R.string.toast_net_error);
                    }
                    mSwipeLayout.setRefreshing(false);
                }

                @Override
                public void onFailed(String error) {
                    ToastUtils.showShort(R.string.toast_net_error);
                    mSwipeLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        getUserInfo();
    }
}
