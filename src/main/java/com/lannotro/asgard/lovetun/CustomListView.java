/*
 * A ListView whose selection and checked-item setters do nothing. Calls made through them leave
 * the list's selection and check state unchanged.
 */
package com.lannotro.asgard.lovetun;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListView extends ListView {
	/**
	 * Set once from getSelectedItemPosition during construction and never updated in this class.
	 */
	int position = -1;

	public CustomListView(Context context) {
		super(context);
		position = getSelectedItemPosition();
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		position = getSelectedItemPosition();
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		position = getSelectedItemPosition();
	}

	// 選択状態を変化させないようにするため、setSelection、setSelected、setItemCheckedの機能を無効にする

	@Override
	public void setSelection(int position) {}

	@Override
	public void setSelected(boolean flg) {
	}

	@Override
	public void setItemChecked(int position, boolean flg) {}
}
