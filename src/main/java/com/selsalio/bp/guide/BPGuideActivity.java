/*
 * Runs a five-page setup guide whose pages are the window views of embedded activities, run by a
 * LocalActivityManager and shown in a ViewPager. Swiping is blocked, so the left and right buttons
 * are the only way to move, and the `currentItem` field tracks the page. The static
 * `Constant.guideItem` chooses the first page, and the right button on the last page finishes the
 * guide. A help button opens a popup image for the current page and dims the window until the
 * popup closes.
 */
package com.selsalio.bp.guide;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.bp.BPTestActivity;
import com.selsalio.common.Constant;
import com.selsalio.common.PropertyUtil;
import com.selsalio.guide.GuidePagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BPGuideActivity extends Activity {

	/**
	 * Pages in pager order: select user, connect status, battery, advanced, overview; its size (5)
	 * is the step past the last page that finishes the guide.
	 */
	private List<View> guideList = new ArrayList<View>();

	private LocalActivityManager activityManager;
	private ViewPager viewPager;
	private TextView leftButton, rightButton;
	private Button helpButton;

	/**
	 * Index of the page on screen; only the buttons change it, and they also move the pager, so
	 * the two stay in step.
	 */
	private int currentItem = 0;

	/**
	 * Empty, so the Back key does nothing while the guide is showing.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		Log.w("GuideActivity", "onDestroy");
		// Passes destruction on to the embedded page activities, telling them whether this
		// activity is finishing or only being recreated.
		activityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		// `dispatchCreate` must run before any `getView` call, because `getView` starts child
		// activities under this manager.
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState);

		viewPager = (ViewPager) findViewById(R.id.contentPager);
		leftButton = (TextView) findViewById(R.id.leftButton);
		rightButton = (TextView) findViewById(R.id.rightButton);
		helpButton = (Button) findViewById(R.id.top_help_btn);

		leftButton.setVisibility(View.INVISIBLE);
		rightButton.setVisibility(View.INVISIBLE);

		// Set to 1 after a correct login on the select-user page, so the guide opens past that
		// page with only the right button shown.
		if (Constant.guideItem == 1) {
			currentItem = 1;
			rightButton.setVisibility(View.VISIBLE);

		}

		helpButton.setOnClickListener(new HelpClickListener());
		
		helpButton.setVisibility(View.INVISIBLE);

		// Adding pages in this order fixes the indexes that the buttons, the last-page check and
		// `showHelp` rely on.
		Intent selectUserIntent = new Intent(this, BPSelectUserActivity.class);
		guideList.add(getView("SelectUserActivity", selectUserIntent));
		Intent connectStatusIntent = new Intent(this, BPConnectStatusActivity.class);
		guideList.add(getView("ConnectStatusActivity", connectStatusIntent));
		Intent batterySetIntent = new Intent(this, BPBatterySetActivity.class);
		guideList.add(getView("BatterySetActivity", batterySetIntent));
		Intent advancedSetIntent = new Intent(this, BPAdvancedSetActivity.class);
		guideList.add(getView("AdvancedSetActivity", advancedSetIntent));
		Intent setOverviewIntent = new Intent(this, BPSetOverviewActivity.class);
		guideList.add(getView("SetOverviewActivity", setOverviewIntent));

		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(guideList);
		viewPager.setAdapter(pagerAdapter);
		// With `guideItem` 0, page 0 is shown and both arrow buttons stay hidden, so that page
		// must lead onward by itself.
		viewPager.setCurrentItem(Constant.guideItem);
		
		if(Constant.guideItem > 0){
			helpButton.setVisibility(View.VISIBLE);
		}

		// Steps back one page; at page 1 the left button hides, so the user cannot go back to page
		// 0 this way.
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				helpButton.setVisibility(View.VISIBLE);
				rightButton.setText(getResources().getString(R.string.str_next));
				currentItem--;
				
				// From page 2, a press gives 1, so the left button hides and the right button
				// shows.
				if (currentItem == 1) {
					leftButton.setVisibility(View.INVISIBLE);
					rightButton.setVisibility(View.VISIBLE);
					viewPager.setCurrentItem(currentItem);
				} else {
					viewPager.setCurrentItem(currentItem);
				}
			}
		});
		// Steps forward. On the last page the label becomes OK, and one more press ends the guide.
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentItem++;
				// From page 4, a press gives 5 == size, so the guide is marked done, "2" is stored
				// under "GuideEnable", the test screen starts and this activity finishes.
				if (currentItem == guideList.size()) {
					Constant.guideItem = 0;
					Constant.GuideEnable = false;
					PropertyUtil.SetValue(BPGuideActivity.this, "GuideEnable", "2");
					Intent intent = new Intent(BPGuideActivity.this,BPTestActivity.class);
		    		startActivity(intent);
		    		BPConnectStatusActivity.BPrefreshThreadFlag = false;
					BPGuideActivity.this.finish();
				} else {
					leftButton.setVisibility(View.VISIBLE);
					viewPager.setCurrentItem(currentItem);
					// Arriving at page 4: help is hidden and the button label changes to OK.
					if (currentItem == guideList.size() - 1) {
						helpButton.setVisibility(View.INVISIBLE);
						rightButton.setText(getResources().getString(R.string.str_ok));
					}
				}
			}
		});
		// Stops parent views from intercepting touches on DOWN and MOVE, and allows it again on
		// CANCEL.
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, @SuppressWarnings("deprecation") MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					viewPager.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_MOVE:
					viewPager.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					viewPager.requestDisallowInterceptTouchEvent(false);
					break;
				}
				// Returning true consumes every event before the ViewPager handles it, so a swipe
				// never changes the page.
				return true;
			}
		});

	}

	/**
	 * Shows a full-screen help image for the given page index, in Chinese or English. Indexes 1 to
	 * 6 pick an image; 0 and other values show the popup with no image set.
	 */
	private void showHelp(int indexHelp){
		
		Locale locale = Locale.getDefault();
		// For example, zh_CN gives "zhcn" and en_US gives "enus"; only "zhcn" and "zhtw" pick the
		// Chinese images.
		String curLanguage = locale.getLanguage() + locale.getCountry().toLowerCase(locale);
		
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		View contentView = mLayoutInflater.inflate(R.layout.help_popwindow, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ImageView helpImageView = (ImageView) contentView.findViewById(R.id.help_image);
		Button closeButton = (Button) contentView.findViewById(R.id.btn_close);

		// Dims the activity window to 40% while the popup is up; the dismiss listener sets it
		// back.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.4f;
		getWindow().setAttributes(params);
		
		// Page 1 (connect) and page 3 (advanced) have their own images, while pages 2 and 4 share
		// the same pair.
		switch(indexHelp){
			case 1:
				if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
					helpImageView.setImageResource(R.drawable.help_bp_connect_cn);
				} else {
					helpImageView.setImageResource(R.drawable.help_bp_connect_en);
				}
				break;
			case 2:
				if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
					helpImageView.setImageResource(R.drawable.help_cn_3);
				} else {
					helpImageView.setImageResource(R.drawable.help_en_3);
				}
				break;
			case 3:
				if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
					helpImageView.setImageResource(R.drawable.help_bp_adv_cn);
				} else {
					helpImageView.setImageResource(R.drawable.help_bp_adv_en);
				}
				break;
			case 4:
				if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
					helpImageView.setImageResource(R.drawable.help_cn_3);
				} else {
					helpImageView.setImageResource(R.drawable.help_en_3);
				}
				break;
			case 5:
				if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
					helpImageView.setImageResource(R.drawable.help_cn_4);
				} else {
					helpImageView.setImageResource(R.drawable.help_en_4);
				}
				break;
			case 6:
				if (curLanguage.equals("zhcn") || curLanguage.equals("zhtw")) {
					helpImageView.setImageResource(R.drawable.help_cn_5);
				} else {
					helpImageView.setImageResource(R.drawable.help_en_5);
				}
				break;
		}
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		popupWindow.showAtLocation(helpButton, Gravity.TOP, 10, 10);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Puts the window's alpha back to 1.0 however the popup is dismissed.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1.0f;
				getWindow().setAttributes(params);
			}
		});
	}
	
	/**
	 * Passes `currentItem` unchanged to `showHelp`; the button is hidden on page 0 unless the
	 * guide opened on a later page.
	 */
	public class HelpClickListener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch(currentItem){
					case 0:
						showHelp(0);
						break;
					case 1:
						showHelp(1);
						break;
					case 2:
						showHelp(2);
						break;
					case 3:
						showHelp(3);
						break;
					case 4:
						showHelp(4);
						break;
					case 5:
						showHelp(5);
						break;
					default:
						break;
				}
		}
	}
	
	/**
	 * Starts the activity under the given id through the manager and returns its window's decor
	 * view, which becomes a pager page.
	 */
	private View getView(String id, Intent intent) {
		return activityManager.startActivity(id, intent).getDecorView();
	}

}
