/*
 * Binds each StationItem of a caller-supplied list to a row inflated from
 * item_clouds_station_list, loading the station picture over the network with Picasso and filling
 * the energy, income, capacity and power texts. The list is held by reference, a ViewHolder cached
 * in the row tag avoids repeated lookups, and every field is rebound on each getView call, so
 * recycled rows show only their current station.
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
import com.selsalio.entity.StationItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StationListAdapter extends BaseAdapter {
    private Context mContext;
    private List<StationItem> mLists;
    private int layoutResId;
    public StationListAdapter(Context context, List<StationItem> lists){
        mContext = context;
        mLists = lists;
        layoutResId = R.layout.item_clouds_station_list;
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
        // Ids are positions, not stable station identifiers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up only when a new row is inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            convertView = mInflater.inflate(layoutResId, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageview_station_pic);
            viewHolder.name = (TextView) convertView.findViewById(R.id.textView_station_name);
            viewHolder.eday = (TextView) convertView.findViewById(R.id.textView_station_eday);
            viewHolder.dayincome = (TextView) convertView.findViewById(R.id.textView_station_dayincome);
            viewHolder.capacity = (TextView) convertView.findViewById(R.id.textView_station_capacity);
            viewHolder.eTotal = (TextView) convertView.findViewById(R.id.textView_station_etotal);
            viewHolder.power = (TextView) convertView.findViewById(R.id.textView_station_power);
            viewHolder.totalIncome = (TextView) convertView.findViewById(R.id.textView_station_totalincome);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The URL is a fixed host joined directly to the item's picture path with no separator, so
        // the path must begin with a slash, e.g. "/pic/a.png". Picasso cancels any earlier load
        // into the same ImageView, so a recycled row does not end up showing the picture requested
        // for its old position.
        Picasso.with(mContext).load("http://203.0.113.10" + mLists.get(position).getStationPic()).into(viewHolder.icon);
        viewHolder.name.setText(mLists.get(position).getStationName());
        viewHolder.eday.setText(mLists.get(position).getStationEDay());
        viewHolder.dayincome.setText(mLists.get(position).getStationDayIncome());
        viewHolder.capacity.setText(mLists.get(position).getStationCapacity());
        viewHolder.eTotal.setText(mLists.get(position).getStationETotal());
        viewHolder.power.setText(mLists.get(position).getStationCurrentPower());
        viewHolder.totalIncome.setText(mLists.get(position).getStationTotalIncome());
        return convertView;
    }

    /**
     * Holds a row's child views; one instance per inflated row, stored as its tag.
     */
    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView eday;
        TextView dayincome;
        TextView capacity;
        TextView eTotal;
        TextView power;
        TextView totalIncome;
    }
}
