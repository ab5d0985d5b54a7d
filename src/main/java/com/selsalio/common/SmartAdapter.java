/*
 * A generic list adapter over a caller-supplied list. Subclasses fill each row in makeItemView. A
 * row's layout is either one fixed id or, when the fixed id is -1, whatever LayoutIdProvider
 * returns for that position and item. getView gets a ViewHolder from ViewHolder.get and returns
 * its convert view. updateSpecialItem and changeTextToTextView change a row that is on screen now,
 * with no rebind: they find the row's child view and read its ViewHolder tag.
 */
package com.selsalio.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class SmartAdapter<T> extends BaseAdapter
{
	private Context mContext;
	private List<T> mDatas;
	/**
	 * -1 means "ask mLayoutIdProvider"; the provider constructor leaves it at -1.
	 */
	private int mLayoutId = -1;
	private LayoutIdProvider<T> mLayoutIdProvider;


	public SmartAdapter(Context context, ArrayList<T> datas, int layoutId)
	{
		super();
		mContext = context;
		// Only the reference is kept, so count and items always come from the caller's current
		// list.
		mDatas = datas;
		mLayoutId = layoutId;
	}


	public SmartAdapter(Context context, ArrayList<T> datas, LayoutIdProvider<T> layoutIdProvider)
	{
		super();
		mContext = context;
		mDatas = datas;
		mLayoutIdProvider = layoutIdProvider;
	}


	public void setmLayoutIdProvider(LayoutIdProvider<T> layoutIdProvider)
	{
		this.mLayoutIdProvider = layoutIdProvider;
	}


	@Override
	public int getCount()
	{
		return mDatas.size();
	}


	@Override
	public Object getItem(int position)
	{
		return mDatas.get(position);
	}


	@Override
	public long getItemId(int position)
	{
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Log.d("SmartAdapter-getView", position + "");

		int layoutId = -1;
		// With no fixed id and no provider set, this throws NullPointerException.
		if (mLayoutId == -1)
		{
			layoutId = mLayoutIdProvider.getLayoutId(position, mDatas.get(position));
		}
		else
		{
			layoutId = mLayoutId;
		}

		ViewHolder vh =
				ViewHolder.get(mContext, convertView, parent, layoutId, position);

		makeItemView(layoutId, position, vh, mDatas.get(position));

		return vh.getConvertView();

	}

	public abstract void makeItemView(int layoutId, int position, ViewHolder holder, T data);

	/**
	 * 更新某个item里view的数据
	 * 
	 * @param absListView
	 * @param position
	 * @param widgetViewId widget resource Id
	 * @param methodName 该方法大多为自定义view 自带方法
	 * @param paramValues 方法的参数值
	 * @param paramType
	 * @throws Throwable 
	 */
	public void updateSpecialItem(AbsListView absListView, int position, int widgetViewId,
			String methodName, Object[] paramValues, Class<?> paramType) throws Throwable
	{
		if (absListView == null)
			throw new Throwable("absListView==null,are you kidding me?");
		// Positions off screen are ignored without error. If position 12 is requested while the
		// first visible is 10, child index 2 is used.
		if (position < absListView.getFirstVisiblePosition()
				|| position > absListView.getLastVisiblePosition())
			return;
		final int itemIndex = position - absListView.getFirstVisiblePosition();// 得到要更新的item的view
		if (itemIndex >= absListView.getChildCount() || itemIndex < 0)
			throw new Throwable("posotion is out of bounds,are you kidding me?");
		View convertView = absListView.getChildAt(itemIndex);
		// This relies on the row's tag holding the ViewHolder that ViewHolder.get attached.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null)
			throw new Throwable(
					"holder==null,make sure you was set SmartAdapter for this absListView");
		View view = holder.getView(widgetViewId);
		if (view == null)
			throw new Throwable("widgetView==null,make sure is the right widgetViewId");
		// Only one parameter type is searched, and paramValues is passed to invoke as the argument
		// array.
		Method method = getDeclaredMethod(view, methodName, paramType);
		if (method == null)
			throw new Throwable(
					"Not method found,make sure is the right methodName and paramType");
		// setAccessible lets private methods be called too.
		method.setAccessible(true);
		method.invoke(view, paramValues);
	}


	/**
	 * 通过反射获取类（含父类）中声明的方法
	 * 
	 * @param object
	 * @param methodName 方法名
	 * @param parameterTypes
	 * @return
	 */
	public Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes)
	{
		// Walks from the runtime class up toward Object, excluding Object itself, and returns the
		// first declared match, so a subclass method shadows its parent's.
		for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass())
		{
			try
			{
				return clazz.getDeclaredMethod(methodName, parameterTypes);
			}
			catch (NoSuchMethodException e)
			{
				//这里异常不用做任何处理
			}
		}
		return null;
	}


	public void changeTextToTextView(AbsListView listView, int pos, int textViewId, String txt)
	{
		// There is no visibility check; a position off screen gives a null child and a
		// NullPointerException.
		ViewHolder holder =
				(ViewHolder) listView.getChildAt(pos - listView.getFirstVisiblePosition()).getTag();

		((TextView) holder.getView(textViewId)).setText(txt);
	}


	public interface LayoutIdProvider<T>
	{
		public int getLayoutId(int position, T data);
	}
}
