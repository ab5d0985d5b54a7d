/*
 * Hosts an activity inside a fragment. A LocalActivityManager created in onCreate starts the cloud
 * login activity, and that activity's window decor view becomes the fragment's view. The
 * fragment's resume, pause and destroy callbacks are forwarded to the manager so the hosted
 * activity follows the fragment's lifecycle. Pause and destroy also pass along whether the host
 * activity is finishing.
 */
package com.selsalio.EzManage;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsalio.main.CloudLoginActivity;

/**
 * Cloud tab of SeriesActivity: shows the cloud login screen (CloudLoginActivity) as the tab's
 * page, hosted the way TestActivity hosts it.
 */
public class CloudFragment extends Fragment {

    private LocalActivityManager activityManager;

    public static CloudFragment newInstance() {
        return new CloudFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second argument (single mode) keeps only one hosted activity resumed at a time.
        // dispatchCreate must run before startActivity, and it restores any saved state of the
        // hosted activity.
        activityManager = new LocalActivityManager(getActivity(), true);
        activityManager.dispatchCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starting under the same id again returns the activity that is already running, so a
        // recreated view reuses its window. That window's decor view may still be attached to the
        // previous container.
        View page = activityManager.startActivity("CloudLoginActivity",
                new Intent(getActivity(), CloudLoginActivity.class)).getDecorView();
        // A view can have only one parent, and adding a decor view that is still attached to the
        // new container would throw IllegalStateException.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        return page;
    }

    @Override
    public void onResume() {
        super.onResume();
        activityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        activityManager.dispatchPause(getActivity().isFinishing());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityManager.dispatchDestroy(getActivity().isFinishing());
    }
}
