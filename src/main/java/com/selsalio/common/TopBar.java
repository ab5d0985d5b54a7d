/*
 * Builds a title bar from attributes given in a layout file, with a centred title and an image
 * button on each side. The constructor reads the TopBar styled attributes, creates the three child
 * views, places them with RelativeLayout rules, and connects both buttons to one shared listener.
 * A listener has to be registered with setTopbarOnClickListener before either button is tapped,
 * because the click handlers call it directly. The visibility and title methods change the child
 * views after construction.
 */
package com.selsalio.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsalio.EzManage.R;

/**
 * TopBar控件
 * 
 */
public class TopBar extends RelativeLayout {
	private float leftTextSize;
	private float titleTextSize;
	private float rightTextSize;
	private Drawable leftBackground;
	private Drawable rightBackground;
	private String leftButtonText;
	private String titleText;
	private String rightButtonText;
	/**
	 * Read from the attributes, with white as the default when the attribute is absent.
	 */
	private int titleTextColorBar;// 标题字体颜色

	private ImageButton leftButton;
	private ImageButton rightButton;
	private TextView tvTitle;

	private RelativeLayout.LayoutParams leftParams;
	private RelativeLayout.LayoutParams rightParams;
	private RelativeLayout.LayoutParams titleParams;

	/**
	 * Only one listener is held, and it serves both buttons; each new registration replaces the
	 * previous one.
	 */
	private topBarClickListener clickListener;
	
	
	// 定义一个接口
	public interface topBarClickListener{
		/**
		 * Called when the left button is tapped, and rightClick when the right button is tapped.
		 */
		public void leftClick();
		public void rightClick();
	}

	
	// 为控件添加接口成员版的setOnClickListener方法
	public void setTopbarOnClickListener(topBarClickListener listener){
		// Replaces any earlier listener; passing null leaves the buttons with no receiver for
		// their clicks.
		clickListener = listener;
	}
	
	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
		// 按 R.styleable.TopBar 中的属性下标读取
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
		
		// These are indexes into the R.styleable.TopBar array, so they must follow the order in
		// which the attributes are declared; index 1 is not read.
		titleText = a.getString(0);
		// Without the attribute the title is white, readable on the bar's background.
		titleTextColorBar = a.getColor(2, Color.WHITE);

		
		leftButtonText = a.getString(3);
		leftTextSize = a.getDimension(4, 0);
		// Gives null when the attribute is absent, and the button then shows no image.
		leftBackground = a.getDrawable(5);

		rightButtonText = a.getString(6);
		rightTextSize = a.getDimension(7, 0);
		rightBackground = a.getDrawable(8);

		
		// Releases the TypedArray once every attribute has been read; it must not be used after
		// this call.
		a.recycle();

		tvTitle = new TextView(context);
		leftButton = new ImageButton(context);
		rightButton = new ImageButton(context);

		tvTitle.setText(titleText);
		
		// Uses a fixed size of 20 scaled pixels for the title, whatever the attributes say.
		tvTitle.setTextSize(20);
		tvTitle.setTextColor(titleTextColorBar);
		tvTitle.setGravity(Gravity.CENTER);

		leftButton.setImageDrawable(leftBackground);
		// Makes only the left button's default background transparent; the right button keeps its
		// default background.
		leftButton.getBackground().setAlpha(0);
		rightButton.setImageDrawable(rightBackground);

		setBackgroundResource(R.drawable.main_title_bg);

		// 设置标题及其参数，完成后添加到该容器内
		titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// The value -1 is RelativeLayout.TRUE, which turns the rule on.
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		addView(tvTitle, titleParams);

		// 设置左边按钮及其参数，完成后添加到该容器内
		leftParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		// The margins are raw pixels, so the visible gap changes with screen density.
		leftParams.leftMargin = 15;
		leftParams.topMargin = 10;
		leftParams.bottomMargin = 10;
		addView(leftButton, leftParams);

		// 设置右边按钮及其参数，完成后添加到该容器内
		rightParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		addView(rightButton, rightParams);

		// 实现setOnClickListener接口成员，里面主要实现leftclick和rightClick方法
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clickListener.leftClick();	
			}
		});
		
		rightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				clickListener.rightClick();
				
			}
		});
	}

	
	/**
	 * GONE also removes the button from the layout, so it takes up no space.
	 */
	public void setleftButtonIsVisible(boolean visible) {
		if (visible){
			leftButton.setVisibility(View.VISIBLE);
		}
		else{
			leftButton.setVisibility(View.GONE);
		}
	}
	
	public void setrightButtonIsVisible(boolean visible) {
		if (visible){
			rightButton.setVisibility(View.VISIBLE);
		}
		else{
			rightButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Replaces the title that was read from the attributes.
	 */
	public void setTitleText(String sTitle) {
		tvTitle.setText(sTitle);
	}
	
}
