package com.selsalio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selsalio.bean.WIFiItem;

import java.util.List;

/**
 * One row per WiFi network, showing its SSID. The list is the caller's own, so the caller calls
 * notifyDataSetChanged after changing it.
 */
public class WiFiAdapter extends ArrayAdapter<WIFiItem> {

    public WiFiAdapter(Context context, List<WIFiItem> lists) {
        super(context, android.R.layout.simple_list_item_1, lists);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getSSID());
        return view;
    }
}
