/*
 * Adapts a list of WiFi items to a ListView, one plain text row per item showing its SSID. The
 * list is held by reference, so the caller's later changes appear after notifyDataSetChanged.
 */
package com.selsalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsalio.bean.WIFiItem;

import java.util.List;

/**
 * List of WiFi networks, one row a network showing its SSID.
 */
public class WiFiAdapter extends BaseAdapter {
    private Context context;
    private List<WIFiItem> items;

    public WiFiAdapter(Context context, List<WIFiItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. Only new rows are inflated from the platform's
        // one-line layout, whose text view is android.R.id.text1.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position).getSSID());
        return convertView;
    }
}
