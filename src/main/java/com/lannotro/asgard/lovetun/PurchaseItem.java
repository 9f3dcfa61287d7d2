package com.lannotro.asgard.lovetun;

import android.view.View;

/**
 * One shop row for PurchaseAdapter: enabled shows it bought; type 0 is bought in the store or with
 * coins, and share (1) and review (2) rows through their dialog.
 */
public class PurchaseItem 
{
	public int index;
	public String title;
	public String description;
	public String folder;
	public String addon_code;
	public String app;
	public String price;
	public String icon;
	public String voice_name;
	public int coin = 0;
	public int type;
	public boolean enabled;
	public View.OnClickListener listener;
	public View.OnClickListener preview_listener;
	public View.OnClickListener coin_listener;
}
