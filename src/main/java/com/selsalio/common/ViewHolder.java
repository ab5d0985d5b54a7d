/*
 * Holds the inflated view of one adapter row and caches its child views by id, so an adapter can
 * reuse a recycled row without repeated findViewById lookups. get either inflates a new layout or
 * recovers the holder stored in the recycled view's tag, and every setter and getter resolves its
 * target through getView before acting on it. Many setters return the holder so calls can be
 * chained.
 */
package com.selsalio.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SwitchCompat;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsalio.EzManage.R;

public class ViewHolder {

	/**
	 * Cache from view id to child view, filled lazily by getView.
	 */
	SparseArray<View> mViews;
	View mConvertView;
	/**
	 * Kept so get can tell whether a recycled row was inflated from the layout now requested.
	 */
	int layoutID;
	Context mContext;

	private ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		this.mViews = new SparseArray<View>();
		this.layoutID = layoutId;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// setTag
		mConvertView.setTag(this);
		this.mContext = context;
	}

	/**
	 * A recycled view is reused only when it was built from the same layoutId; otherwise a new row
	 * is inflated, so adapters with several row layouts get the right one. convertView's tag must
	 * be a ViewHolder made here.
	 */
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder(context, parent, layoutId, position);
		} else {
			holder = (ViewHolder) convertView.getTag();
			if (holder.layoutID != layoutId) {
				holder = new ViewHolder(context, parent, layoutId, position);
			}
		}
	
		return holder;
	}

	/**
	 * The cast is unchecked: the caller's target type must match the real view class, or a
	 * ClassCastException is thrown where the result is assigned.
	 */
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 为TextView控件设置文字
	 * 
	 * @param viewId
	 * @param text
	 * @return
	 */
	public ViewHolder setTextToTextView(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}
	/**
	 * 为SwitchCompat控件添加监听器
	 * 
	 * @param viewId
	 * @param listener
	 */
	public void setSwitchCompatCheckChangeListener(int viewId,CompoundButton.OnCheckedChangeListener listener) {
		SwitchCompat view = getView(viewId);
		view.setOnCheckedChangeListener(listener);
	}

	/**
	 * 为控件设置背景图片
	 * 
	 * @param viewId
	 * @param id
	 * @return
	 */
	public ViewHolder setBackGroundResourceToView(int viewId, int id) {
		View view = getView(viewId);
		view.setBackgroundResource(id);
		return this;
	}

	/**
	 * 设置控件是否可见
	 * 
	 * @param viewId
	 * @param visit
	 */
	public void setVisibility(int viewId, int visit) {
		View view = getView(viewId);
		view.setVisibility(visit);
	}

	/**
	 * 设置文本控件的值
	 * 
	 * @param viewId
	 * @param string
	 * @return
	 */
	public ViewHolder setEditValueToView(int viewId, String string) {
		EditText view = getView(viewId);
		view.setText(string);
		return this;
	}
	/**
	 * 获得文本控件的值
	 * 
	 * @param viewId
	 * @return
	 */
	public String getEditValueToView(int viewId) {
		EditText view = getView(viewId);
		return view.getText().toString();
	}

	/**
	 * 设置控件的监听
	 * 
	 * @param viewId
	 * @param onClickListener
	 * @return
	 */
	public ViewHolder setBtnClickListener(int viewId,
			View.OnClickListener onClickListener) {
		View view = getView(viewId);
		view.setOnClickListener(onClickListener);
		return this;
	}

	/**
	 * 设置Edittext输入监听事件
	 * 
	 * @param viewId
	 * @param textWatcher
	 * @return
	 */
	public ViewHolder setEditWatcherToView(int viewId, TextWatcher textWatcher) {
		EditText view = getView(viewId);
		// The watcher is attached through Utils.setTextWatcher rather than directly on the
		// EditText.
		Utils.setTextWatcher(view, textWatcher);
		return this;
	}

	/**
	 * 设置编辑文本控件文字颜色
	 * 
	 * @param viewId
	 * @param color
	 * @return
	 */
	public ViewHolder setEdittextColor(int viewId, int color) {
		EditText view = getView(viewId);
		view.setTextColor(color);
		return this;
	}

	/**
	 * 设置编辑文本控件输入错误恢复提示
	 * 
	 * @param viewId
	 * @param errText
	 * @return
	 */
	public ViewHolder setEdittextError(int viewId, String errText) {
		EditText view = getView(viewId);
		view.setError(errText);
		return this;
	}

	/**
	 * 设置文本控件的点击监听
	 * 
	 * @param viewId
	 * @param onClickListener
	 * @return
	 */
	public ViewHolder setEdittextPopw(int viewId, View.OnClickListener onClickListener) {
		TextView view = getView(viewId);
		view.setOnClickListener(onClickListener);
		return this;
	}

	public ViewHolder setSwitchOnChangeListener(int viewId, SlipButton.OnChangeListener onChangeListener) {
		SlipButton view = getView(viewId);
		view.SetOnChangeListener(onChangeListener);
		return this;
	}
	public ViewHolder setSwitchState(int viewId, boolean isOpen) {
		SlipButton view = getView(viewId);
		view.setNowChoose(isOpen);
		return this;
	}
	public boolean getSwitchState(int viewId) {
		SlipButton view = getView(viewId);
		// Reads the SlipButton's curChoose field directly instead of calling a getter.
		return view.curChoose;
	}
	
	/**
	 * 设置下拉框选择事件监听
	 * 
	 * @param viewId
	 * @param itemSelectedListener
	 * @return
	 */
	public ViewHolder setItemSelectListener(int viewId,
			AdapterView.OnItemSelectedListener itemSelectedListener) {
		Spinner view = getView(viewId);
		view.setOnItemSelectedListener(itemSelectedListener);
		return this;
	}
	/**
	 * 设置控件触摸事件监听
	 * 
	 * @param viewId
	 * @param touchListener
	 * @return
	 */
	public ViewHolder setTouchListener(int viewId,
			View.OnTouchListener touchListener) {
		View view = getView(viewId);
		view.setOnTouchListener(touchListener);
		return this;
	}

	/**
	 * 设置下拉框选择项
	 * 
	 * @param viewId
	 * @param position
	 * @return
	 */
	public ViewHolder setItemselection(int viewId, int position) {
		Spinner view = getView(viewId);
		view.setSelection(position);
		return this;
	}

	/**
	 * 获得下拉框选择项
	 * 
	 * @param viewId
	 * @return
	 */
	public int getItemselection(int viewId) {
		Spinner view = getView(viewId);
		return view.getSelectedItemPosition();
	}

	/**
	 * 设置控件能否可点击
	 * 
	 * @param viewId
	 * @param enable
	 */
	public void setEnable(int viewId, boolean enable) {
		View view = getView(viewId);
		view.setEnabled(enable);
	}
	
	/**
	 * TextView左边添加图片
	 * 
	 * @param viewId
	 */
	public void setDrawableLeft(int viewId) {
		TextView view = getView(viewId);
	    Drawable drawableLeft = mContext.getResources().getDrawable(R.drawable.set_fail_icon);
	    // Bounds must be set here because setCompoundDrawables draws using the drawable's own
	    // bounds; the drawable's minimum size is used.
	    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
	    view.setCompoundDrawables(drawableLeft, null, null, null);
	}
	
	/**
	 * 移除TextView的图片
	 * 
	 * @param viewId
	 */
	public void removeDrawableLeft(int viewId) {
		TextView view = getView(viewId);
        // Passing null for all four sides clears any drawable set by setDrawableLeft.
        view.setCompoundDrawables(null, null, null, null); 
	}
	
}
