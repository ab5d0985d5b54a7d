/*
 * Binds each InverterBean of a caller-supplied list to a row inflated from
 * item_clouds_inverter_list, showing a status icon, a device-type picture and the bean's text
 * fields. The list is kept by reference, so the owner changes it in place and calls
 * notifyDataSetChanged to refresh. getView inflates a row only when no recycled view is offered,
 * and it caches the row's child views in a ViewHolder stored as the row's tag.
 */
package com.selsalio.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.entity.InverterBean;

import java.util.List;

public class InverterListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Same list object the caller passed in; no copy is made.
     */
    private List<InverterBean> mLists;
    private int layoutResId;
    public InverterListAdapter(Context context, List<InverterBean> lists){
        mContext = context;
        mLists = lists;
        layoutResId = R.layout.item_clouds_inverter_list;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow a bean if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // findViewById runs only for a freshly inflated row; recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(layoutResId, null);
            viewHolder.stationIocn = (ImageView) convertView.findViewById(R.id.imageview_station_pic);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView_inverter_status);
            viewHolder.name = (TextView) convertView.findViewById(R.id.textView_inverter_name);
            viewHolder.eday = (TextView) convertView.findViewById(R.id.textView_inverter_eday);
            viewHolder.sn = (TextView) convertView.findViewById(R.id.textView_inverter_sn);
            viewHolder.errorMsg = (TextView) convertView.findViewById(R.id.textView_inverter_error_msg);
            viewHolder.eTotal = (TextView) convertView.findViewById(R.id.textView_inverter_etotal);
            viewHolder.power = (TextView) convertView.findViewById(R.id.textView_inverter_power);
            viewHolder.status = (TextView) convertView.findViewById(R.id.textView_inverter_status);
            viewHolder.index = (TextView) convertView.findViewById(R.id.textView_inverter_index);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only the exact, case-sensitive status "Normal" gets the online icon; any other text,
        // including "normal", shows offline.
        if (mLists.get(position).getStatus().equals("Normal")) {
            viewHolder.icon.setImageResource(R.drawable.ic_online);
        } else {
            viewHolder.icon.setImageResource(R.drawable.ic_offline);
        }
        // The picture is chosen by the first serial substring that matches, in this order, so a
        // serial containing both DTU and MT gets the DTU picture; MT, being short, is tested after
        // the longer tokens. A serial matching none falls back to the generic picture.
        if (mLists.get(position).getSn().contains("DTU")) {
            viewHolder.stationIocn.setImageResource(R.drawable.cloud_inverter_dtu);
        } else if (mLists.get(position).getSn().contains("ESU")) {
            viewHolder.stationIocn.setImageResource(R.drawable.cloud_inverter_es);
        } else if (mLists.get(position).getSn().contains("BPU")) {
            viewHolder.stationIocn.setImageResource(R.drawable.cloud_inverter_bp);
        }else if(mLists.get(position).getSn().contains("DTN")){
            viewHolder.stationIocn.setImageResource(R.drawable.cloud_inverter_dtn);
        }else if(mLists.get(position).getSn().contains("DSN")) {
            viewHolder.stationIocn.setImageResource(R.drawable.cloud_inverter_dsn);
        }else if(mLists.get(position).getSn().contains("DSU")) {
            viewHolder.stationIocn.setImageResource(R.drawable.cloud_inverter_dsu);
        }else if(mLists.get(position).getSn().contains("MT")) {
            viewHolder.stationIocn.setImageResource(R.drawable.cloud_inverter_mt);
        }else if(mLists.get(position).getSn().contains("SSN")) {
            viewHolder.stationIocn.setImageResource(R.drawable.cloud_inverter_ssn);
        }else if(mLists.get(position).getSn().contains("EMU")) {
            viewHolder.stationIocn.setImageResource(R.drawable.cloud_inverter_emu);
        }else if(mLists.get(position).getSn().contains("BPS")) {
            viewHolder.stationIocn.setImageResource(R.drawable.cloud_inverter_bps);
        }else  {
            viewHolder.stationIocn.setImageResource(R.drawable.cloud_inverter);
        }
        // Every text field is set on each call, so a recycled row never shows the previous bean's
        // values.
        viewHolder.name.setText(mLists.get(position).getName());
        viewHolder.sn.setText(mLists.get(position).getSn());
        viewHolder.power.setText(mLists.get(position).getPower());
        viewHolder.status.setText(mLists.get(position).getStatus());
        viewHolder.eday.setText(mLists.get(position).getEday());
        viewHolder.eTotal.setText(mLists.get(position).geteTotal());
        viewHolder.errorMsg.setText(mLists.get(position).getErrorMsg());
        // The index is one-based: position 0 shows "1".
        viewHolder.index.setText(String.valueOf(position+1));
        return convertView;
    }

    /**
     * Caches a row's child views so binding avoids repeated lookups; one instance lives in each
     * inflated row's tag.
     */
    private class ViewHolder {
        ImageView stationIocn;
        ImageView icon;
        TextView name;
        TextView eday;
        TextView sn;
        TextView power;
        TextView eTotal;
        TextView status;
        TextView errorMsg;
        TextView index;
    }
}
