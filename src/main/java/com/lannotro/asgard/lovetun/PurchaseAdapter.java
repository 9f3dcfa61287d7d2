/*
 * Binds PurchaseItem shop rows: a title, a description, an icon, and preview, buy and coin buttons
 * whose visibility depends on the bought state, the type and the voice name. Each button's tag
 * holds the row position and its listener comes from the item. Every row is 53% of the display
 * width tall.
 */
package com.lannotro.asgard.lovetun;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tools.Util;

public class PurchaseAdapter extends ArrayAdapter<PurchaseItem>
{
	private LayoutInflater inflater;
	/**
	 * The 640 default is replaced by the real display width in the constructor.
	 */
	private float g_width = 640;
	private Context g_context;
	private AbsListView.LayoutParams params;
	public PurchaseAdapter(Context context, int rid, List<PurchaseItem> list)
	{
		super(context, rid, list);
		g_context = context;
		g_width = Util.getDisplaySize(g_context).x;
		// Row height is 53% of the display width, e.g. 1080 × 0.53 = 572.4, cut to 572; this one
		// params object is shared by all rows.
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,(int)(g_width*0.53f));
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public View getView(int position, View convertView,ViewGroup parent) 
	{
		View view = convertView;
		if (view == null) 
		{
		    view = inflater.inflate(R.layout.purchase_item, null);
		    // Params are applied only to newly inflated rows; recycled rows already carry them.
		    view.setLayoutParams(params);
		}
		PurchaseItem item = getItem(position);
		if (item != null) 
		{
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(item.title);
			title.setTextSize(18f);
			TextView description = (TextView) view.findViewById(R.id.description);
			description.setText(item.description);
			Button preview_button = (Button) view.findViewById(R.id.preview_button);
			// The tags let the item listeners tell which row was tapped.
			preview_button.setTag(position);
			preview_button.setOnClickListener(item.preview_listener);
			
			Button buy_button = (Button) view.findViewById(R.id.buy_button);
			buy_button.setOnClickListener(item.listener);
			buy_button.setTag(position);
			Button coin_button = (Button) view.findViewById(R.id.coin_buy_button);
			coin_button.setTag(position);
			coin_button.setOnClickListener(item.coin_listener);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			// The icon file name, minus ".png", is looked up as a drawable, e.g. "heart.png"
			// becomes "heart".
			icon.setImageResource(g_context.getResources().getIdentifier(item.icon.replace(".png", ""),"drawable", g_context.getPackageName()));
			View bought_view = view.findViewById(R.id.shop_bought);
			// A bought row shows the bought marker and hides both buy buttons.
			if(item.enabled)
			{
				bought_view.setVisibility(View.VISIBLE);
				preview_button.setVisibility(View.VISIBLE);
				buy_button.setVisibility(View.INVISIBLE);
				coin_button.setVisibility(View.INVISIBLE);
				buy_button.setText("");
			}
			else 
			{
				Log.v("Comment", "item_type:"+item.type);
				bought_view.setVisibility(View.INVISIBLE);
				preview_button.setVisibility(View.VISIBLE);
				// Type 0 is bought by the store or coins; share (1) and review (2) show only the buy
				// button, which opens their dialog. Other types show neither buy button.
				if(item.type == 0 || item.type == 1 || item.type == 2)
				{
					buy_button.setText(item.price);
					buy_button.setVisibility(View.VISIBLE);
					buy_button.setBackgroundResource(R.drawable.shop_buy);
					coin_button.setVisibility(item.type == 0 ? View.VISIBLE : View.INVISIBLE);
					// The coin label fills shop_coin_exchange with the item's coin count, even
					// when the coin button is hidden.
					coin_button.setText(String.format(g_context.getString(R.string.shop_coin_exchange), item.coin));
					buy_button.setClickable(true);
				}
				else
				{
					buy_button.setVisibility(View.INVISIBLE);
					coin_button.setVisibility(View.INVISIBLE);
				}
			}
			// Runs after both branches, so a row with no voice hides its preview button whether
			// bought or not.
			if(item.voice_name == null || item.voice_name.equals(""))
				preview_button.setVisibility(View.INVISIBLE);
		 }
		 return view;
	}
}
