package com.selsalio.cloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selsalio.entity.WiFiModuleItem;

import java.util.List;

/**
 * One row per WiFi module found on the network: its MAC above its IP address. The list is the
 * caller's own, so the caller calls notifyDataSetChanged after changing it.
 */
public class ModuleListAdapter extends ArrayAdapter<WiFiModuleItem> {

    public ModuleListAdapter(Context context, List<WiFiModuleItem> lists) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, lists);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        WiFiModuleItem item = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getMac());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getIp());
        return view;
    }
}
