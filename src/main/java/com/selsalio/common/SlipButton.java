/*
 * A two-state switch view drawn from three bitmaps: an "on" background, an "off" background and a
 * sliding knob. Touch events update curX and call invalidate. onDraw uses curX to choose the
 * background and to set curChoose, then places the knob. The knob follows the finger while
 * dragging and snaps to one end otherwise. On release, the side of the midpoint decides the state,
 * and the listener is told. The starting state comes from Constant.slipBtnstate.
 */
package com.selsalio.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selsalio.EzManage.R;

public class SlipButton extends View implements View.OnTouchListener 
{
	private Bitmap slip_btn;
	private Bitmap slip_on;
	private Bitmap slip_off;
	/**
	 * The on/off state; onDraw also rewrites it from curX on every draw.
	 */
	public boolean curChoose;
	private float curX = 0;
	private OnChangeListener changeListener;
	/**
	 * Btn_on is the knob rectangle at x = 0, used for the unchecked state. Btn_off sits at the
	 * right edge of the off bitmap and is used for the checked state.
	 */
	private Rect Btn_on;
	private Rect Btn_off;
	private float downX = 0;
	private boolean isListen = false;
	public static boolean slipBtnstate = false; 
	private boolean isSlip = false;
	@SuppressWarnings("unused")
	private int resId;


	public SlipButton(Context context)
	{
		super(context);
		init();
	}


	public SlipButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}


	/**
	 * 初始化SlipButton
	 */
	private void init()
	{
        slip_btn = BitmapFactory.decodeResource(getResources(), R.drawable.btn_slip);
		slip_on = BitmapFactory.decodeResource(getResources(),R.drawable.switch_on);
		slip_off = BitmapFactory.decodeResource(getResources(),R.drawable.switch_off);

		Btn_on = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		Btn_off = new Rect(slip_off.getWidth() - slip_btn.getWidth(), 0, slip_off.getWidth(), slip_btn.getHeight());
		if(Constant.slipBtnstate)
		{
			this.setNowChoose(true);
		} 
		else 
		{
			this.setNowChoose(false);
		}
		setOnTouchListener(this);
	}


	public boolean onTouch(View v, MotionEvent event) 
	{
		switch (event.getAction()) 
		{
			case MotionEvent.ACTION_DOWN:
				// A touch outside the background bitmap returns false, so the gesture is not
				// consumed.
				if (event.getX() > slip_on.getWidth()|| event.getY() > slip_on.getHeight())
					return false;
				isSlip = true;
				downX = event.getX();
				curX = downX;
				break;
			case MotionEvent.ACTION_MOVE:
				curX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				isSlip = false;
				boolean LastChoose = curChoose;
				// Only the release X counts. With a 100 px background, release at 60 gives checked
				// and release at 40 gives unchecked.
				if (event.getX() >= (slip_on.getWidth() / 2)) 
				{
					curChoose = true;
				} 
				else 
				{
					curChoose = false;
				}
				// A listener must be set before the first release; otherwise this throws
				// NullPointerException.
				changeListener.OnChange(curChoose);
				break;
		}
		invalidate();// invalidate()会调用onDraw()
		return true;
	}


	public void setNowChoose(boolean b) 
	{
		curChoose = b;
		if (b) 
		{
			curX = Btn_off.left;
		} 
		else 
		{
			curX = Btn_on.left;
		}
		invalidate();
	}


	//重写onDraw()
	protected void onDraw(Canvas canvas)
	{
		Paint paint = new Paint();
		float x;
		Matrix matrix = new Matrix();
		// Because the state comes from curX, dragging across the midpoint flips the background
		// while the finger is down.
		if (curX < (slip_on.getWidth() / 2)) 
		{
			canvas.drawBitmap(slip_off, matrix, paint);
			curChoose = false;
		} 
		else 
		{
			canvas.drawBitmap(slip_on, matrix, paint);
			curChoose = true;
		}
		if (isSlip) 
		{
			// While sliding, the knob is centered on the finger. With a 100 px background and a 40
			// px knob, a finger at 30 puts the knob at 10, and a finger at 90 gives 70, which is
			// clamped to 60 below.
			if (curX >= slip_on.getWidth()) 
			{
				x = slip_on.getWidth() - slip_btn.getWidth() / 2;
			} 
			else 
			{
				x = curX - slip_btn.getWidth() / 2;
			}
		} 
		else 
		{
			if (curChoose) 
			{
				x = Btn_off.left;
			} 
			else 
			{
				x = Btn_on.left;
			}
		}
		if (x < 0)
		{
			x = 0;
		} 
		else if (x > (slip_on.getWidth() - slip_btn.getWidth())) 
		{
			x = (slip_on.getWidth() - slip_btn.getWidth());
		}
		canvas.drawBitmap(slip_btn, x, 0, paint);
	}

	
	public interface OnChangeListener 
	{
		void OnChange(boolean checked);
	}
	
    
	/**
	 * SlipButton触发监听事件
	 * 
	 * @param change
	 *             OnChangeListener触发方法
	 */
	public void SetOnChangeListener(OnChangeListener change)
	{
		isListen = true;
		changeListener = change;
	}
}
