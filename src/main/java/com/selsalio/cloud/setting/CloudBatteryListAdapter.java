/*
 * Fills a list of battery-type rows from hash maps, each row showing the icon, name and check
 * image stored under the keys BatteryIcon, BatteryName and checkEnable. Rows are inflated from one
 * item layout and recycled through a ViewHolder kept in the view tag. Battery models are loaded
 * once in the constructor for Constant.Inverter_sn and are read by the same position as the map
 * list. For cloud serials containing ESU, EMU, BPU or BPS, a row is marked with list_check when
 * its model's set index equals the index given to the constructor.
 */
package com.selsalio.cloud.setting;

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

public class CloudBatteryListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<HashMap<String, Object>> mLists;
    private int layoutResId;
    /**
     * Set index of the chosen battery type; it is compared with each model's set index value, not
     * with the row position.
     */
    private int curPosition = 0;
    private final List<BatteryModel> batteryModels;

    public CloudBatteryListAdapter(Context context, ArrayList<HashMap<String, Object>> lists, int position) {
        mContext = context;
        mLists = lists;
        curPosition = position;
        layoutResId = R.layout.country_listview_item;
        batteryModels = Utils.getBatteryMode(Constant.Inverter_sn, context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and view lookups run only for a new row; a recycled row gets its holder back
        // from the tag set here.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(layoutResId, null);
            viewHolder.batteryIcon = convertView.findViewById(R.id.countryImage);
            viewHolder.batteryName =  convertView.findViewById(R.id.countryName);
            viewHolder.checkEnable =  convertView.findViewById(R.id.listSelectImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Map values are cast and dereferenced directly, so each map must hold Integer drawable
        // ids under BatteryIcon and checkEnable and a non-null BatteryName.
        viewHolder.batteryIcon.setImageResource((Integer) mLists.get(position).get("BatteryIcon"));
        viewHolder.batteryName.setText(mLists.get(position).get("BatteryName").toString());
        viewHolder.checkEnable.setImageResource((Integer) mLists.get(position).get("checkEnable"));
        // For these serial types the map's check image can be replaced: with curPosition 3, a row
        // whose model has set index 3 shows list_check, while other rows keep the map's image and
        // are only marked unselected.
        if(Constant.Inverter_sn_cloud.contains("ESU") || Constant.Inverter_sn_cloud.contains("EMU") || Constant.Inverter_sn_cloud.contains("BPU")||Constant.Inverter_sn_cloud.contains("BPS")) {
            batteryModels.get(position).getBatteryShowIndex();
            int batterySetIndexValue = batteryModels.get(position).getBatterySetIndexValue();
            //获取选中的值
            if (batterySetIndexValue==curPosition) {
                viewHolder.checkEnable.setImageResource(R.drawable.list_check);
            } else {
                viewHolder.checkEnable.setSelected(false);
            }
        }else{
            viewHolder.checkEnable.setSelected(false);//电池类型列表 未选中
        }
        return convertView;
    }

    private class ViewHolder {
        private ImageView batteryIcon;
        private TextView batteryName;
        private ImageView checkEnable;
    }
}
