/*
 * Lists inverters with serial number, IP and online status and highlights the row whose IP matches
 * the server IP now in use: FIRST_TCP_SERVER_IP normally, TCP_SERVER_IP when Constant.isManual is
 * set. getView writes the matching position and IP into selectedItem and currentIP while drawing,
 * so getSelectPositon and getCurrentIP reflect the last matching row rendered, not only what a
 * caller set. Rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.selsalio.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.entity.InverterItem;

import java.util.ArrayList;
import java.util.List;

public class InverterModuleAdapter extends BaseAdapter {
	private Context ctx;
	private List<InverterItem> inverters = new ArrayList<InverterItem>();
	private List<InverterItem> mInverterItems = new ArrayList<InverterItem>();
	private List<InverterItem> mOnLineInverterItems = new ArrayList<InverterItem>();
	private List<InverterItem> mOnLineInverterItems1 = new ArrayList<InverterItem>();
	private List<InverterItem> mOffLineInverterItems = new ArrayList<InverterItem>();
	private List<InverterItem> mOffLineInverterItems1 = new ArrayList<InverterItem>();

	/**
	 * -1 means no row is selected.
	 */
	private int selectedItem = -1;//默认都不选中

	/**
	 * Empty until a drawn row matches the server IP or setCurrentIP is called.
	 */
	private String currentIP = "";

	public InverterModuleAdapter(Context context, List<InverterItem> inverterItems) {
		// Keeps the caller's list itself, so changes the caller makes to it show on the next
		// redraw.
		this.mInverterItems = inverterItems;
		this.ctx = context;

	}

	@Override
	public int getCount() {
		return mInverterItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mInverterItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.sidemenu_list_item, null);
			viewHolder.dot = convertView.findViewById(R.id.dot);
			viewHolder.tv_SN = (TextView) convertView.findViewById(R.id.textView_module_sn);
			viewHolder.tv_Name = (TextView) convertView.findViewById(R.id.textView_module_name);
			viewHolder.tv_Status = (TextView) convertView.findViewById(R.id.textView_module_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		mInverterItems.get(position).getSn();
		mInverterItems.get(position).getName();
		viewHolder.tv_SN.setText(mInverterItems.get(position).getSn());
		viewHolder.tv_Name.setText("IP: " + mInverterItems.get(position).getIp());


		//设置选中效果
		if (position == selectedItem) {
			// This background is set again by the IP check below, so the final highlight follows
			// the IP match rather than selectedItem alone.
			viewHolder.dot.setBackgroundResource(R.drawable.dot_shape);
			convertView.setBackgroundResource(R.color.color_background_4a4a4a);
		} else {
			viewHolder.dot.setBackgroundResource(R.drawable.dot_shape);
			convertView.setBackgroundColor(0);
		}

		//不是手动登录
		if (!Constant.isManual) {
			// On a match the position becomes selectedItem, so a value from setSelectItem can be
			// replaced during the next draw.
			if (Constant.FIRST_TCP_SERVER_IP.equals(mInverterItems.get(position).getIp())) {
				currentIP = Constant.FIRST_TCP_SERVER_IP;
				selectedItem = position;
				viewHolder.dot.setBackgroundResource(R.drawable.dot_shape);
				convertView.setBackgroundResource(R.color.color_background_4a4a4a);
			} else {
				viewHolder.dot.setBackgroundResource(R.drawable.dot_shape);
				convertView.setBackgroundColor(0);
			}

		} else {
			//手动登录
			if (Constant.TCP_SERVER_IP.equals(mInverterItems.get(position).getIp())) {
				currentIP = Constant.TCP_SERVER_IP;
				selectedItem = position;
				viewHolder.dot.setBackgroundResource(R.drawable.dot_shape);
				convertView.setBackgroundResource(R.color.color_background_4a4a4a);
			} else {
				viewHolder.dot.setBackgroundResource(R.drawable.dot_shape);
				convertView.setBackgroundColor(0);
			}
		}
		//显示在线状态
		if (mInverterItems.get(position).isOnline()) {
			viewHolder.tv_Status.setText(R.string.online);
		} else {
			viewHolder.tv_Status.setText(R.string.offline);
		}

		return convertView;
	}

	private class ViewHolder {
		View dot;
		TextView tv_SN;
		TextView tv_Name;
		TextView tv_Status;
	}

	/**
	 * Drawing can replace this value whenever a row's IP matches the server IP in use.
	 */
	public void setSelectItem(int selectItem) {
		selectedItem = selectItem;
	}

	public int getSelectPositon() {
		return selectedItem;
	}


	public void setCurrentIP(String ip) {
		this.currentIP = ip;
	}

	public String getCurrentIP() {
		return currentIP;
	}
}
