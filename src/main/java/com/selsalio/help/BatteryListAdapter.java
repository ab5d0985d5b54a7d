/*
 * Binds battery row maps to a layout with an icon, a name and a check image. The three-argument
 * constructor also loads the models for Constant.Inverter_sn; for each row, the model at the same
 * position is compared with the given set index, and matching rows show the check image. The
 * two-argument constructor leaves the models null, so rows show only the images stored in their
 * maps.
 */
package com.selsalio.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.common.BatteryModel;
import com.selsalio.common.Constant;
import com.selsalio.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BatteryListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<HashMap<String, Object>> mLists;
	private int layoutResId;
	/**
	 * Holds a battery set index compared with getBatterySetIndexValue, not a list position.
	 */
	private int curPosition = 0;
	private List<BatteryModel> batteryModels;

	public BatteryListAdapter(Context context, ArrayList<HashMap<String, Object>> arrayList) {
		mContext = context;
		mLists = arrayList;
		layoutResId = R.layout.country_listview_item;
	}

	public BatteryListAdapter(Context context, ArrayList<HashMap<String, Object>> arrayList, int postion) {
		mContext = context;
		mLists = arrayList;
		curPosition = postion;
		layoutResId = R.layout.country_listview_item;
		batteryModels = Utils.getBatteryMode(Constant.Inverter_sn,context);
	}

	@Override
	public int getCount() {
		return mLists != null ? mLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated and looked up only for new rows; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(layoutResId, null);
			viewHolder.batteryIcon = (ImageView) convertView.findViewById(R.id.countryImage);
			viewHolder.batteryName = (TextView) convertView.findViewById(R.id.countryName);
			viewHolder.checkEnable = (ImageView) convertView.findViewById(R.id.listSelectImage);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each bind first applies the map's own checkEnable image, so a recycled row does not keep
		// a check mark from its previous position.
		viewHolder.batteryIcon.setImageResource((Integer) mLists.get(position).get("BatteryIcon"));
		viewHolder.batteryName.setText(mLists.get(position).get("BatteryName").toString());
		viewHolder.checkEnable.setImageResource((Integer) mLists.get(position).get("checkEnable"));
		
		// Instances from the two-argument constructor stop here with only the map images.
		if (batteryModels == null) {
			return convertView;
		}
		batteryModels.get(position).getBatteryShowIndex();
		// Indexes batteryModels by list position, so mLists must be built in the same order from
		// the same models, as BatteryListActivity does.
		int batterySetIndexValue = batteryModels.get(position).getBatterySetIndexValue();
		if (batterySetIndexValue == curPosition) {
			viewHolder.checkEnable.setImageResource(R.drawable.list_check);
		} else {
			viewHolder.checkEnable.setSelected(false);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView batteryIcon;
		private TextView batteryName;
		private ImageView checkEnable;
	}
}
