package com.selsalio.common;

import android.content.Context;
import android.widget.ImageView;

import com.selsalio.EzManage.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Menu list of icon and text rows: each map holds the drawable id under "image" and the text
 * under "imageText".
 */
public class ItemAdapter extends SmartAdapter<HashMap<String, Object>>
{
	public ItemAdapter(Context context, ArrayList<HashMap<String, Object>> datas)
	{
		super(context, datas, R.layout.param_listview_item);
	}

	@Override
	public void makeItemView(int layoutId, int position, ViewHolder holder, HashMap<String, Object> data)
	{
		((ImageView) holder.getView(R.id.test1_image)).setImageResource((Integer) data.get("image"));
		holder.setTextToTextView(R.id.test1_text, (String) data.get("imageText"));
	}
}
