/*
 * Builds the rows of a collection list from CollectionItem entries. Items with no voice_str become
 * gray header rows; the others become title rows with check and favorite boxes. Box states are
 * read fresh on every call from per-character storage, keyed by the current mylist index and the
 * item's voice_str, so each row shows whatever was last saved elsewhere. Locked items show a
 * placeholder title and hide both boxes.
 */
package com.lannotro.asgard.lovetun;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

// ArrayAdapter<E>の継承クラス
public class CollectionItemAdapter extends ArrayAdapter<CollectionItem> {
	private LayoutInflater inflater;
	private  Context g_context;

	/**
	 * コンストラクタ 　LayoutInflaterの初期化処理を行う。
	 */
	 public CollectionItemAdapter(Context context, int rid, List<CollectionItem> objects)
	{
		super(context, rid, objects);
		g_context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 　　表示すべき行のViewを毎回新しく生成して返す。
	 *  @param  position  表示すべき行位置
	 *  @param  convertView  再利用可能なView（使用しない）
	 *  @param  parent  Viewが設定されていくグループ
	 */
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {

		// A new row view is inflated on every call, and convertView is never reused.
		CollectionItem item = this.getItem(position);
		View layout;
		// A null or empty voice_str marks a section header. The header row is made clickable so it
		// handles its own touches, and the list's item-click callback does not fire for it.
		if(item.voice_str == null || item.voice_str.equals("") )
		{		// ヘッダーあり
			layout = inflater.inflate(R.layout.collection_head_layout, null);

			layout.setClickable(true);
			layout.setBackgroundColor(Color.LTGRAY);

			TextView tx =	(TextView) layout.findViewById(R.id.collection_header);
			tx.setTextColor(Color.BLACK);
			tx.setText(item.title);
			tx.setHeight((int) g_context.getResources().getDimension(R.dimen.dm_27dp));
			CheckBox cb =  (CheckBox) layout.findViewById(R.id.album_allcheck);
			CheckBox all_cb =  (CheckBox) layout.findViewById(R.id.album_all_fav);

			// 非表示に
			cb.setVisibility(View.INVISIBLE);
			all_cb.setVisibility(View.INVISIBLE);
			return layout;		// ヘッダーだけ表示して終わり
		}

		String keyword = A_Data.get_app_code(g_context);
		layout = inflater.inflate(R.layout.collection_item, null);
		TextView title =  (TextView) layout.findViewById(R.id.title);
		// The title tag holds the item's own position field as a string, while the checkboxes
		// below are tagged with the adapter row index. Listeners must read the tag that matches
		// what they need.
		title.setTag("" + item.position);

		CheckBox check = (CheckBox) layout.findViewById(R.id.check);
		CheckBox fav = (CheckBox) layout.findViewById(R.id.fav);

		// Keys join the saved mylist index and voice_str. For example, index 2 and voice "v01"
		// read "check_list_2_v01" and "fav_list_2_v01". A missing key leaves the box unchecked.
		int nowsave = A_Data.loadCharaIntData(g_context, "g_now_mylist_index", 0);
		boolean _check = A_Data.loadCharaBooleanData(g_context, "check_list_" + nowsave + "_" + item.voice_str, false);
		check.setChecked(_check);
		check.setTag(position);

		boolean _fav = A_Data.loadCharaBooleanData(g_context, "fav_list_" + nowsave + "_" + item.voice_str, false);
		fav.setChecked(_fav);
		fav.setTag(position);

		layout.setClickable(false);
		ListView listView = (ListView) parent;
		if(listView != null && listView.getCheckedItemPosition() == position)
		{
			layout.setBackgroundColor(Color.TRANSPARENT);		// クリア
		}
		else
		{
			layout.setBackgroundColor(Color.TRANSPARENT);		// クリア
		}
		// App code "love_a" overrides the cleared background with white.
		if(keyword.equals("love_a"))	// 背景を白
		{
			layout.setBackgroundColor(Color.WHITE);
		}

		if(item.selected)
			title.setTextColor(Color.RED);
		else
			title.setTextColor(Color.BLACK);
		title.setHeight((int) g_context.getResources().getDimension(R.dimen.dm_48dp));

		check.setVisibility(View.VISIBLE);
		// Locked rows become clickable, so the list's item-click callback does not fire for them.
		// Unlocked rows stay non-clickable and pass taps on to the list.
		if(item.enabled)
		{	// 解放していれば
			title.setText(item.title);
			check.setVisibility(View.VISIBLE);
			fav.setVisibility(View.VISIBLE);
		}
		else
		{
			title.setText("？？？？？？");
			check.setVisibility(View.INVISIBLE);
			fav.setVisibility(View.INVISIBLE);
			layout.setClickable(true);
		}
		return layout;


	}


}
