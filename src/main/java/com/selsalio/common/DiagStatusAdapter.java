/*
 * Fills a list view with diagnostic rows of number, message, help text and an optional parameter
 * line. The row count and getItem come from mLists, while the displayed text comes from the shared
 * Constant.listItem2 at the same position, so listItem2 must hold at least getCount() entries.
 * Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.selsalio.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsalio.EzManage.R;
import com.selsalio.entity.StationItem;

import java.util.List;

public class DiagStatusAdapter extends BaseAdapter {
    private Context mContext;
    private List<StationItem> mLists;
    private int layoutResId;

    public DiagStatusAdapter(Context mContext) {
        this.mContext = mContext;
        // Uses the same row layout as the two-argument constructor but stores no list.
        this.layoutResId = R.layout.item_diagstatus_msg1;
    }

    public DiagStatusAdapter(Context context, List<StationItem> lists) {
        this.mContext = context;
        this.mLists = lists;
        this.layoutResId = R.layout.item_diagstatus_msg1;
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
        // The position doubles as the id, so ids are stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            // Inflated with a null parent, so layout parameters on the row's root are not applied.
            convertView = mInflater.inflate(layoutResId, null);
            viewHolder.txtDiagstatusNum = (TextView) convertView.findViewById(R.id.txt_diagstatus_msg_num);
            viewHolder.txtDiagstatusInfo = (TextView) convertView.findViewById(R.id.txt_diagstatus_msg_info);
            viewHolder.txtDiagstatusHelp = (TextView) convertView.findViewById(R.id.txt_diagstatus_msg_help);
            viewHolder.txtDiagstatusParam = (TextView) convertView.findViewById(R.id.txt_diagstatus_msg_param);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Text is read from listItem2 map keys rather than from the StationItem in mLists.
        viewHolder.txtDiagstatusNum.setText(Constant.listItem2.get(position).get("diagstatus_num"));
        viewHolder.txtDiagstatusInfo.setText(Constant.listItem2.get(position).get("diagstatus_msg"));
        viewHolder.txtDiagstatusHelp.setText(Constant.listItem2.get(position).get("diagstatus_help"));

        //把参数值不为空的显示出来，否则隐藏
        if (Constant.listItem2.get(position).get("diagstatus_param").equals("")) {
            // An empty parameter string collapses the view to zero height, hiding the line without
            // removing the view.
            viewHolder.txtDiagstatusParam.setHeight(0);
        } else {
            // A recycled row may still carry the zero height from an earlier empty row; resetting
            // the line limits lets it grow again before new text is set.
            viewHolder.txtDiagstatusParam.setMinLines(0);
            viewHolder.txtDiagstatusParam.setMaxLines(Integer.MAX_VALUE);
            viewHolder.txtDiagstatusParam.setText(Constant.listItem2.get(position).get("diagstatus_param"));
        }

        return convertView;

    }

    /**
     * Caches the four text views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView txtDiagstatusNum;
        TextView txtDiagstatusInfo;
        TextView txtDiagstatusHelp;
        TextView txtDiagstatusParam;
    }

}
