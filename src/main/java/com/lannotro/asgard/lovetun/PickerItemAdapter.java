/*
 * Binds PickerItem values into picker_item rows and marks the list's checked row by clearing its
 * white background. It relies on the parent being a ListView.
 */
package com.lannotro.asgard.lovetun;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class PickerItemAdapter extends ArrayAdapter<PickerItem>
{
	private LayoutInflater inflater;
	public PickerItemAdapter(Context context, int rid, List<PickerItem> list)
	{
		super(context, rid, list);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public View getView(int position, View convertView,ViewGroup parent)
	{
		View view = convertView;
		// This cast fails if the adapter is attached to anything but a ListView.
		ListView listView = (ListView)parent;
		int layout = R.layout.picker_item;
		if (view == null)
		{
		    // A recycled row is reused; a new one is inflated only when none is offered.
		    view = inflater.inflate(layout, null);
		}
		PickerItem item = getItem(position);
		if (item != null)
		{
			TextView item_value = (TextView) view.findViewById(R.id.picker_value);
			item_value.setText(item.picker_value);
			// The color is set on every bind, so a recycled row never keeps an old highlight: the
			// checked row is clear and every other row is white.
			if(listView.getCheckedItemPosition() == position)
				view.setBackgroundColor(0x00000000);
			else
				view.setBackgroundColor(0xffffffff);
		}
		return view;
	}
}
