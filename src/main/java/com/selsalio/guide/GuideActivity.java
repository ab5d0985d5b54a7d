package com.selsalio.guide;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.EzManage.TestActivity;
import com.selsalio.common.Constant;
import com.selsalio.common.PropertyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ES setup guide, as bp/guide/BPGuideActivity: the guide pages (select user, connect status,
 * country and time, battery, charge and discharge, advanced, overview) are child activities shown
 * as pages of one ViewPager, changed only by the left and right buttons. Stepping past the last
 * page ends the guide and opens TestActivity.
 */
public class GuideActivity extends Activity {

	private static final Class<?>[] PAGES = {SelectUserActivity.class, ConnectStatusActivity.class,
			GuideCountryTimeActivity.class, BatterySetActivity.class, Charge_DischargeActivity.class,
			AdvancedSetActivity.class, SetOverviewActivity.class};

	/** Help image of each page index, Chinese and English; 0 where a page has none. */
	private static final int[] HELP_CN = {0, R.drawable.help_cn_1, R.drawable.help_cn_2, R.drawable.help_cn_3,
			R.drawable.help_cn_3, R.drawable.help_cn_4, R.drawable.help_cn_5};
	private static final int[] HELP_EN = {0, R.drawable.help_en_1, R.drawable.help_en_2, R.drawable.help_en_3,
			R.drawable.help_en_3, R.drawable.help_en_4, R.drawable.help_en_5};

	private List<View> guideList = new ArrayList<View>();
	private LocalActivityManager activityManager;
	private ViewPager viewPager;
	private TextView leftButton, rightButton;
	private Button helpButton;
	private int currentItem = 0;

	/** Back is swallowed: the guide is left only by finishing it. */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		activityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState);

		viewPager = (ViewPager) findViewById(R.id.contentPager);
		leftButton = (TextView) findViewById(R.id.leftButton);
		rightButton = (TextView) findViewById(R.id.rightButton);
		helpButton = (Button) findViewById(R.id.top_help_btn);

		leftButton.setVisibility(View.INVISIBLE);
		rightButton.setVisibility(View.INVISIBLE);
		helpButton.setVisibility(View.INVISIBLE);
		// 1: the supervisor logged in on page 0, so the guide opens on page 1
		if (Constant.guideItem == 1) {
			currentItem = 1;
			rightButton.setVisibility(View.VISIBLE);
			helpButton.setVisibility(View.VISIBLE);
		}
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHelp(currentItem);
			}
		});

		for (Class<?> page : PAGES) {
			guideList.add(activityManager.startActivity(page.getSimpleName(), new Intent(this, page)).getDecorView());
		}
		viewPager.setAdapter(new GuidePagerAdapter(guideList));
		viewPager.setCurrentItem(Constant.guideItem);

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helpButton.setVisibility(View.VISIBLE);
				rightButton.setText(getResources().getString(R.string.str_next));
				currentItem--;
				// page 1 is the first page the buttons reach
				if (currentItem == 1) {
					leftButton.setVisibility(View.INVISIBLE);
				}
				viewPager.setCurrentItem(currentItem);
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentItem++;
				if (currentItem == guideList.size()) {
					Constant.guideItem = 0;
					Constant.GuideEnable = false;
					PropertyUtil.SetValue(GuideActivity.this, "GuideEnable", "2");
					startActivity(new Intent(GuideActivity.this, TestActivity.class));
					ConnectStatusActivity.refreshThreadFlag = false;
					finish();
				} else {
					leftButton.setVisibility(View.VISIBLE);
					viewPager.setCurrentItem(currentItem);
					if (currentItem == guideList.size() - 1) {
						helpButton.setVisibility(View.INVISIBLE);
						rightButton.setText(getResources().getString(R.string.str_ok));
					}
				}
			}
		});
		// swiping is blocked, so the pager keeps to currentItem
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/** Shows the help image of a page over the dimmed guide until it is closed. */
	private void showHelp(int page) {
		if (page >= HELP_CN.length || HELP_CN[page] == 0) {
			return;
		}
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage() + locale.getCountry().toLowerCase(locale);
		View contentView = LayoutInflater.from(this).inflate(R.layout.help_popwindow, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ImageView helpImageView = (ImageView) contentView.findViewById(R.id.help_image);
		helpImageView.setImageResource(language.equals("zhcn") || language.equals("zhtw") ? HELP_CN[page] : HELP_EN[page]);
		setAlpha(0.4f);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(false);
		popupWindow.showAtLocation(helpButton, Gravity.TOP, 10, 10);
		contentView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setAlpha(1.0f);
			}
		});
	}

	private void setAlpha(float alpha) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = alpha;
		getWindow().setAttributes(params);
	}
}
