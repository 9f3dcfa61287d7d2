/*
 * Shows one character's voice lines as a scrolling list and plays them, either one row at a time
 * on tap or the checked rows in sequence with a repeat limit. onResume rebuilds everything in a
 * fixed order: header titles, then six parallel row lists from a database join, then the list view
 * and adapter built from those lists. Playback state lives in shared fields that the tap handler,
 * the play/pause/stop buttons and the completion callback read and reset, and on_click_stop is the
 * common reset point. Check and favourite flags are saved per numbered user list under keys built
 * from the list number and the voice name, and dialogs add, rename, select and remove those lists.
 */
package com.lannotro.asgard.lovetun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the completion callback so sequential playback can advance row by row, and the
 * animation listener so the closing fade can end in finish().
 */
public class CollectionView extends BaseActivity implements A_OnCompletionListener, Animation.AnimationListener
{
	private ListView listView = null;
	private Activity g_activity;
	private CollectionItemAdapter adapter;
	/**
	 * These six lists are parallel: index i in each describes list row i, and category header rows
	 * have an empty voice string.
	 */
	private ArrayList<String> g_collection_voice = new ArrayList<String>();
	private ArrayList<String> g_collection_voice_second = new ArrayList<String>();
	private ArrayList<String> g_collection_serifu = new ArrayList<String>();
	/**
	 * Header rows store the constant category_index (0) here instead of a real addon index.
	 */
	private ArrayList<Integer> g_collection_add_index = new ArrayList<Integer>();
	private ArrayList<Integer> g_collection_total_index = new ArrayList<Integer>();
	/**
	 * Header rows store 0; readListItem enables any row whose value here is 0, or whose name has a
	 * true boolean stored under it.
	 */
	private ArrayList<Integer> g_already_open = new ArrayList<Integer>();
	/**
	 * Short titles of the character's addons in sort_index order; entry 0 is the screen title and
	 * entry n labels the n-th category.
	 */
	private ArrayList<String> g_header = new ArrayList<String>();
	private A_CustomPlayer g_voice_player = new A_CustomPlayer();
	/**
	 * Position inside g_check_list, not a list row, of the entry being played in sequence.
	 */
	private int g_voice_index = 0;
	/**
	 * Row positions whose check flag is set for the current list, in ascending order because
	 * check_voice_checked scans rows from 0 upward.
	 */
	private ArrayList<Integer> g_check_list = new ArrayList<Integer>();
	/**
	 * Set before leaving through this screen's own buttons so onPause skips pausing BGM and
	 * stopping; onResume clears it.
	 */
	private boolean is_finish = false;
	/**
	 * Number of finished passes through g_check_list, compared with the stored "repeat_count"
	 * setting.
	 */
	private int repeat_count = 0;
	/**
	 * Row currently highlighted as playing, or -1 for none; list_check_item does nothing while
	 * this is -1.
	 */
	private int g_play_position = -1;
	private Handler handler = new Handler();
	private Runnable runnable = null;
	/**
	 * True while a voice has been started and not stopped; it makes the play button pause or
	 * resume instead of starting a new sequence.
	 */
	private boolean g_is_pause_ok = false;
	private boolean g_now_pause = false;
	/**
	 * Last tapped row; on_click_play prefers it as the start of a sequence.
	 */
	private int g_push_index = -1;
	private int g_selected_index = -1;	
	/**
	 * Starts true so the first press of the all-check button checks every row; each press flips
	 * it.
	 */
	private boolean g_now_allcheck = true;
	/**
	 * When true the list holds only the current list's favourites and has no header rows.
	 */
	private boolean g_now_allfav = false;
		
	//セカンドボイスを鳴らすか
	private boolean second_flg = false;
	/**
	 * Voice name played after the first voice completes while second_flg is set.
	 */
	private String second_voice = null;
	/**
	 * Index into the change_mylist dialog's items, not a list number; the type list maps it to
	 * one.
	 */
	private int g_change_target_list = 0;
	//===========================================================================================//
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Header height as a fraction of screen width; with a 1080-pixel-wide screen this gives
		// 253 pixels, or 168 with the love_f ratio.
		float per = (30.0f / 128.0f);
		g_activity = this;
		
		String app = A_Data.get_app_code(this);
		
		// The layout depends on the app code; love_a and love_g use the same layout.
		if(app.equals("love_a"))
			setContentView(R.layout.collection_layout);
		else if(app.equals("love_b"))
			setContentView(R.layout.kinenbi_collection_layout);
		else if(app.equals("love_c"))
			setContentView(R.layout.amemuchi_collection_layout);	
		else if(app.equals("love_d"))
			setContentView(R.layout.syoya_collection_layout);	
		else if(app.equals("love_e"))
			setContentView(R.layout.love_e_collection_layout);	
		else if(app.equals("love_f"))
		{
			setContentView(R.layout.love_f_collection_layout);
			per = (20.0f / 128.0f);
		}	
		else if(app.equals("love_g"))
			setContentView(R.layout.collection_layout);		
			
		// Hardware volume keys adjust the music stream while this screen is in front, and the
		// screen stays on during long playback.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
			
		
		ImageView header = (ImageView)findViewById(R.id.header_image);
		
		// Stretches the header image to the full hardware width and scales its height by the ratio
		// chosen above.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();
		Point size = A_Util.getHardwareSize(this);
		params.width = size.x;
		params.height = (int) (params.width * per);
		header.setLayoutParams(params);
	}	
	
	//===========================================================================================//
	public void onStart()
	{
		super.onStart();
		// Fades the white cover view from opaque to transparent over one second to reveal the
		// screen; fillAfter keeps it transparent afterwards.
		TextView front = (TextView)findViewById(R.id.front);
		front.setBackgroundColor(Color.WHITE);
		AlphaAnimation animation_front=new AlphaAnimation(1.0f,0.0f);
		animation_front.setDuration(1000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(null);
		front.startAnimation(animation_front);
	}
	
	//===========================================================================================//
	private void get_header_data()
	{
		// Fills g_header from addon rows of the current character whose enabled column is 0; the
		// column read comes from a string resource.
		String select_situation = A_Data.get_chara_code(this);
		g_header.clear();
		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();	
		
		Cursor c = db.query("addon",
				new String[] {
						getString(R.string.tb_short_title)
						}, "addon_type = '"
						+ select_situation
						+ "' and enabled = 0", null, null, null, "sort_index");
		
		// An empty result leaves g_header empty; the database is opened and closed on every call.
		c.moveToFirst();
		while (!c.isAfterLast()) {		
			
			g_header.add(c.getString(0));
			
			c.moveToNext();
		}
		c.close();
		db.close();
	}
	//===========================================================================================//	
	private void get_collection_data()
	{
		// All six lists are cleared together so their sizes stay equal after the refill.
		g_collection_voice.clear();
		g_collection_voice_second.clear();
		g_collection_serifu.clear();
		g_collection_total_index.clear();
		g_collection_add_index.clear();
		g_already_open.clear();
		
		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		
		// Starts at 1 because entry 0 of g_header is the screen title, so the first category
		// header row takes entry 1.
		int count = 1;
		String code = A_Data.get_chara_code(this);
			
		
		// Joins the character's voice_collection table with addon on addon_index and total_index,
		// keeping rows whose addon has enabled 0, ordered by sort_index, total_index, touch and
		// category_index.
		String sql = "select sort_index,voice,voice_second,serifu,serifu_en,category_index";
		sql += ",voice_collection_" + code + ".total_index as v_total ,already_open";
		sql += ",voice_collection_" + code + ".addon_index ";
		sql += " from voice_collection_" + code ;
		sql += " inner join addon on (";
		sql += "addon.addon_index = voice_collection_" + code + ".addon_index and ";
		sql += "addon.total_index = voice_collection_" + code + ".total_index ";		
		sql += ")";	
		sql += " where voice_collection_" + code + ".addon_type ='" + code +"' ";
		sql += "and addon.addon_type ='" + code +"' ";
		sql += "and addon.enabled = 0 ";

		sql += " order by sort_index,voice_collection_" + code + ".total_index,touch,category_index;";
		
		
		// Logs the full query text.
		MyLog.show(this, sql);
		
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();	
		
		// Starts at 0, so the first row gets a header row unless its v_total is 0.
		int last_index = 0;
		final int category_index = 0;
		while (!c.isAfterLast())
		{
			// v_total groups rows into categories; a header row is inserted whenever it differs
			// from the previous row's value, so values 1,1,2 give header, row, row, header, row.
			int category_type = c.getInt(c.getColumnIndex("v_total"));
			// Current user list number, used in the favourite key below.
			int now = A_Data.loadCharaIntData(this, "g_now_mylist_index", 0);		
			
			
			// In normal mode every joined row is added; in favourites mode only rows flagged as
			// favourites of the current list are added, with no header rows.
			if(g_now_allfav == false)
			{
				// カテゴリが変わったら見出し行を挟む
				if(last_index != category_type)
				{
					g_collection_voice.add("");
					g_collection_voice_second.add("");
					// The header row's text is the next unused entry of g_header.
					g_collection_serifu.add(g_header.get(count));
					count++;
					
					g_collection_total_index.add(category_type);
					g_collection_add_index.add(category_index);
					g_already_open.add(0);
				}	
				
				g_collection_voice.add(c.getString(c.getColumnIndex("voice")));
				g_collection_voice_second.add(c.getString(c.getColumnIndex("voice_second")));


				g_collection_serifu.add(c.getString(c.getColumnIndex(getString(R.string.tb_serifu))));
				g_collection_add_index.add(c.getInt(c.getColumnIndex("addon_index")));
				g_collection_total_index.add(category_type);
				g_already_open.add(c.getInt(c.getColumnIndex("already_open")));
			}
			else
			{
				boolean favorite = A_Data.loadCharaBooleanData(this, "fav_list_" + now + "_" + c.getString(c.getColumnIndex("voice")),false);
				if(favorite)
				{
					g_collection_voice.add(c.getString(c.getColumnIndex("voice")));
					g_collection_voice_second.add(c.getString(c.getColumnIndex("voice_second")));

					g_collection_serifu.add(c.getString(c.getColumnIndex(getString(R.string.tb_serifu))));
					g_collection_add_index.add(c.getInt(c.getColumnIndex("addon_index")));
					g_collection_total_index.add(category_type);
					g_already_open.add(c.getInt(c.getColumnIndex("already_open")));
				}			
			}
			
			// Updated in both modes, though only normal mode compares against it.
			last_index = category_type;
			c.moveToNext();
		}
		
		c.close();
		db.close();
	}
	//===========================================================================================//
	public void on_click_pause(View v)
	{	
		// Acts only while a voice is active and not yet paused; the button image switches to the
		// play image.
		if(g_is_pause_ok)
		{
			if(g_now_pause == false)
			{
				g_now_pause = true;
				is_pause_image(false); 
				g_voice_player.pause();
			}
		}
	}
	
	//===========================================================================================//
	public void on_click_play(View v)
	{
		// Each press resets the pass counter; the branches are resume when paused, stop when
		// playing, and start a new sequence when idle.
		repeat_count = 0;
	
		if(g_is_pause_ok)
		{
			if(g_now_pause == true)
			{
				g_now_pause = false;
				is_pause_image(true);			
				g_voice_player.start();
			}
			else
			{
				on_click_stop(null);  //停止
			}
		}
		else
		{
			// Rebuilds g_check_list from the stored flags right before choosing where to start.
			check_voice_checked();
			

			if(g_check_list.size() > 0)
			{	
				int index = 0;
				g_voice_index = -1;
				// Starts at the first checked row that equals the last tapped row or lies at or
				// after g_selected_index; with checked rows 2, 5 and 9 and selected index 4, it
				// stops at 5, giving index 1.
				for(int toggle_id : g_check_list)
				{
					if(toggle_id == g_push_index)
					{
						g_voice_index = index;
						break;
					}
					
					if(toggle_id >= g_selected_index)
					{
						g_voice_index = index;
						break;
					}
					index++;
				}
				// No checked row lies at or after the selected one, so the sequence wraps to the
				// first checked row.
				if(g_voice_index == -1)
				{
					g_voice_index = 0;
				}

				
				g_is_pause_ok = true;
				is_pause_image(true);
				play_list();
			}
			else
			{
				g_voice_index = 0;			
				// With nothing checked an alert is shown and nothing plays.
				A_Util.tiny_alert(this, "音声が未選択です", "台詞を1つ以上チェックしてください");
			}
		}
	}
	
	//===========================================================================================//
	private void play_list()
	{	
		// Turns the sequence position into a list row and records it as both the playing and the
		// selected row, so the next play press can continue from here.
		int index = g_check_list.get(g_voice_index);
		
		g_play_position = g_selected_index = index;
		
		list_check_item(true);
		listView.setItemChecked(index, true);
		listView.setSelection(index);
		
		
		CollectionItem item = (CollectionItem)listView.getItemAtPosition(index);	
		
		String voice = item.voice_str;
		String voice_second = item.voice_second;	
		
		// Queues the second voice for onCustomCompletion to play after this one ends.
		if (voice_second != null)
		{		
			second_flg = true;
			second_voice = voice_second;		
		}	
		
		// Tag 100 tells onCustomCompletion to advance the sequence; voices are started with a 500
		// ms delay setting.
		speak_voice(voice,true,500,100,true);
		
		auto_scroll_text(g_voice_player.getDuration(),item.title);
	}
	//===========================================================================================//
	private void is_pause_image(boolean flg)
	{
		// flg true shows the stop image (playing) and false the play image; app codes other than
		// love_a, love_b and love_c leave the button unchanged.
		ImageButton button = (ImageButton)this.findViewById(R.id.album_play);			
		
		String app = A_Data.get_app_code(this);
		if(app.equals("love_a"))
		{
			if(flg)
			{
				button.setImageResource(R.drawable.love_a_album_stop_style);
			}	
			else
			{
				button.setImageResource(R.drawable.love_a_album_play_style);
			}			
		}
		else if(app.equals("love_b"))
		{
			if(flg)
			{
				button.setImageResource(R.drawable.kinenbi_album_stop_style);
			}	
			else
			{
				button.setImageResource(R.drawable.kinenbi_album_play_style);
			}			
		}
		else if(app.equals("love_c"))
		{
			if(flg)
			{
				button.setImageResource(R.drawable.amemuchi_album_stop_style);
			}	
			else
			{
				button.setImageResource(R.drawable.amemuchi_album_play_style);
			}			
		}		
		
	}		
    //===========================================================================================//	
	public void on_click_stop(View v)
	{
		// Resets every playback field; clearing second_voice and the listener keeps a pending
		// completion from starting another voice.
		is_pause_image(false); 
		second_flg = false;
		second_voice = null;
		
		g_is_pause_ok = false;
		g_now_pause = false;
		g_voice_index = 0;
		g_voice_player.stop();
		g_voice_player.setListener(null);
		// Must run before g_play_position is set to -1 below, because list_check_item uses it to
		// find the highlighted row.
		list_check_item(false);
		listView.setSelection(-1);
		listView.setItemChecked(-1, true);
		init_scroll_view();
		
		g_play_position = -1;		
	}
	
	//===========================================================================================//
	private void list_check_item(boolean flg)
	{
		// Sets the selected flag of the playing row's item and redraws; it does nothing when no
		// row is playing.
		if(g_play_position > -1)
		{
			CollectionItem item = adapter.getItem(g_play_position);
			item.selected = flg;
			adapter.notifyDataSetChanged();			
		}
	}	
	//===========================================================================================//
	public void on_click_allcheck(View v)
	{		
		// Stops playback first because the check flags that a running sequence depends on are
		// about to change.
		on_click_stop(null);	
		if(g_now_allcheck == false)
		{
			g_now_allcheck = true;
			
			enable_voice_checked(false);	
		}
		else
		{
			enable_voice_checked(true);	
			g_now_allcheck = false;
		}
	}
	
	//===========================================================================================//
	public void on_click_parts_check(View v)
	{	
		CheckBox bt = (CheckBox) v;
		// The checkbox tag holds a category number, matching the mode numbers readListItem
		// assigns.
		int mode = Integer.parseInt(bt.getTag().toString());	
		
		// The category's checkbox state is saved with saveBooleanData, not the per-character
		// variant used for row flags.
		A_Data.saveBooleanData(this, "checked_mode_" + mode, bt.isChecked());
		
		on_click_stop(null);
		if(bt.isChecked() == false)
		{	
			enable_voice_parts_checked(mode,false); 			
		}
		else
		{
			enable_voice_parts_checked(mode,true);	
		}	
	}
	
	//===========================================================================================//
	private void enable_voice_parts_checked(int mode, boolean flg)
	{
		// Writes the check flag of every enabled voice row in that category for the current list;
		// header rows and disabled rows keep their flags.
		for (int i = 0; i < g_collection_voice.size(); i++)
		{
				CollectionItem item = (CollectionItem)listView.getItemAtPosition(i);
				if(item.mode == mode)
				{
					if(item.enabled)	
					{			
						if (item.voice_str == null || item.voice_str.equals("")) {
							
						} else {
							int now = A_Data.loadCharaIntData(this, "g_now_mylist_index", 0);
							A_Data.saveCharaBooleanData(this, "check_list_" + now + "_" + g_collection_voice.get(i), flg);	//保存					
						}					
					}
				}
		}	
		// Redraws rows so the checkboxes show the new stored flags.
		listView.invalidateViews();
	}

	//===========================================================================================//
	public void on_favall_click(View v)
	{
		// Toggles favourites mode, then rebuilds both the row lists and the adapter so the list
		// switches content.
		on_click_stop(null);	
		if(g_now_allfav == false)
		{
			g_now_allfav = true;
		}
		else
		{
			g_now_allfav = false;
		}
		get_collection_data();
		readListItem();
	}
	
	//===========================================================================================//
	private void enable_voice_checked(boolean flg)
	{
		// Enabled voice rows get their check flag for the current list set; header rows and
		// disabled rows set their category's flag instead, so a disabled row's own check flag is
		// left unchanged.
		for (int i = 0; i < g_collection_voice.size(); i++)
		{
				CollectionItem item = (CollectionItem)listView.getItemAtPosition(i);
				
				if(item.enabled)	
				{			
					if (item.voice_str == null || item.voice_str.equals("")) {
						A_Data.saveBooleanData(this, "checked_mode_" + item.mode, flg);
					} 
					else 
					{
						int now = A_Data.loadCharaIntData(this, "g_now_mylist_index", 0);
						A_Data.saveCharaBooleanData(this, "check_list_" + now + "_" + g_collection_voice.get(i), flg);	//保存					
					}					
				}
				else
				{
					A_Data.saveBooleanData(this, "checked_mode_" + item.mode, flg);
				}
		}	
		
		listView.invalidateViews();
	}	
	//===========================================================================================//
	private void check_voice_checked()
	{
		// Scans every row and records those whose check flag for the current list is true.
		g_check_list.clear();
		for (int i = 0; i < g_collection_voice.size(); i++)
		{		
			int now = A_Data.loadCharaIntData(this, "g_now_mylist_index", 0);
			boolean flg = A_Data.loadCharaBooleanData(this, "check_list_" + now + "_" + g_collection_voice.get(i),false);
			if(flg)	
			{			
				g_check_list.add(i);
			}
		}
	}
	
	//===========================================================================================//
	public void on_click_menu_return(View v)
	{	
		// is_finish is set first so the onPause that follows the finish() skips pausing BGM.
		is_finish = true;	
		on_click_stop(null);
		stop_voice();

		TextView front = (TextView)findViewById(R.id.front);
		front.setBackgroundColor(Color.WHITE);
		// Fades the white cover in over one second; onAnimationEnd then closes the screen.
		AlphaAnimation animation_front=new AlphaAnimation(0.0f,1.0f);
		animation_front.setDuration(1000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(CollectionView.this);
		front.startAnimation(animation_front);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		finish();	
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	
	//===========================================================================================//
	private void readListItem()
	{
		// Builds one item per row; mode counts the header rows seen so far, so rows header, v, v,
		// header, v get modes 1, 1, 1, 2, 2 and rows before any header get 0.
		List<CollectionItem> list = new ArrayList<CollectionItem>(); // 配置するアイテムを準備
		

		int cnt_mode = 0;
		String voice_str;
		String voice_second;
		
	
		// The returned character code is not used here.
		A_Data.get_chara_code(this);
		
		for (int i = 0; i < g_collection_serifu.size(); i++) {			
			
			CollectionItem item = new CollectionItem();	
			
			voice_str = g_collection_voice.get(i);
			voice_second = g_collection_voice_second.get(i);

			// 音声の無い行はカテゴリ見出し
			if (voice_str == null || voice_str.equals("")) {	
				cnt_mode++;
				
				item.title = g_collection_serifu.get(i);
			}
			else
			{
				item.title = g_collection_serifu.get(i);	
			}	
			
			item.voice_str = voice_str;
			item.voice_second = voice_second;	
			item.mode = cnt_mode;
						
			item.total_index = g_collection_total_index.get(i);	
			item.addon_index = g_collection_add_index.get(i);			
			item.position = i;	
			// A row is playable when a true boolean is stored under its voice name or its
			// already_open value is 0, which makes header rows enabled.
			boolean flg =  A_Data.loadBooleanData(this, voice_str, false);
			MyLog.show(this, voice_str + "    " + voice_second + "  " + flg);
			if(flg || g_already_open.get(i) == 0)
			{
				item.enabled = true;
			}
			else
			{
				item.enabled = false;
			}
			
			
			list.add(item);
		}
		// Each call creates a new adapter that replaces the previous one.
		adapter = new CollectionItemAdapter(this, 0, list);
		listView.setAdapter(adapter);	
		
		TextView title = (TextView)findViewById(R.id.collection_header);
		
		// The fixed header shows the screen title from g_header entry 0, or "Favorite" in
		// favourites mode.
		if(g_now_allfav == false)
		{
			title.setText(g_header.get(0));
		}
		else
		{
			title.setText("Favorite");
		}
			
	}
	//===========================================================================================//
	private void makelistView()
	{
		//画面リストタッチ時サウンドを消す
		
		listView = (ListView) findViewById(R.id.collection_view);
		
		// Single choice mode lets setItemChecked mark one row as the playing row.
		listView.setScrollingCacheEnabled(false);
	    listView.setCacheColorHint(Color.TRANSPARENT);
	    listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    listView.setClickable(true);	     

	    listView.setFocusable(true);
	    listView.setFocusableInTouchMode(true);
	    listView.setSoundEffectsEnabled(false);    
	    listView.setItemsCanFocus(true);	    
	    listView.setSelected(true);
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Tapping the playing row stops it; tapping another row stops the current voice
				// and highlights the new row, which plays only if enabled.
				if(g_play_position == position)
				{
					on_click_stop(null);			 	
				}  
				else
				{		
					on_click_stop(null);
					g_play_position = position;
					g_push_index = position;
					
					CollectionItem item = adapter.getItem(position);			
					
					// The highlight is set even for a disabled row, though only enabled rows play.
					list_check_item(true);
					if(item.enabled == true)
					{
						g_selected_index = item.position;
						
						String code = item.voice_str;
						String code_second = item.voice_second;	

						if (code_second != null)
						{			
							second_flg = true;
							second_voice = code_second;
						}	
						
						g_is_pause_ok = true;
						is_pause_image(true);
						// Tag 0 and no delay: when this voice completes, onCustomCompletion stops
						// instead of advancing.
						speak_voice(code,true,0,0,true);	
						listView.setItemChecked(position, true);
						
						auto_scroll_text(0,item.title);					
					}	
				}
			}
		 });			
		
	    
		readListItem();
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Keeps the fixed header text in step with the category of the first visible
					// row.
					set_header_title(firstVisibleItem);	
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
		});			
	}

	
	//===========================================================================================//
	public void on_check_click(View v)
	{
		// The checkbox tag holds the row position; the flag is saved for the current list.
		int tag = Integer.parseInt(v.getTag().toString());
		
		CheckBox check = (CheckBox)v;
		
		int now = A_Data.loadCharaIntData(this, "g_now_mylist_index", 0);
		
		A_Data.saveCharaBooleanData(this, "check_list_" + now + "_" + g_collection_voice.get(tag), check.isChecked());
		// Stopping here means the next play press rebuilds g_check_list with the changed flag.
		on_click_stop(null);
	}
	
	//===========================================================================================//
	public void on_fav_click(View v)
	{
		int tag = Integer.parseInt(v.getTag().toString());
		
		CheckBox fav = (CheckBox)v;
		
		int now = A_Data.loadCharaIntData(this, "g_now_mylist_index", 0);
		
		// The favourites view is not rebuilt here; the change appears when favourites mode is next
		// toggled.
		A_Data.saveCharaBooleanData(this, "fav_list_" + now + "_" + g_collection_voice.get(tag),fav.isChecked());
		on_click_stop(null);		
	}
	
	
	//===========================================================================================//
	private void set_header_title(int position)
	{
		// Position 0 is skipped, so at the top the header keeps the title set by readListItem.
		if(position != 0)
		{
			TextView title = (TextView)findViewById(R.id.collection_header);
			if(listView.getCount() == 0)
			{
				title.setText("Favorite");
			}
			else
			{
				CollectionItem item = (CollectionItem)listView.getItemAtPosition(position);
						
				// mode indexes g_header, so mode 1 shows the first category title and mode 0 shows
				// the screen title.
				if(item.mode > -1)
				{
					
					if(g_now_allfav == false)
					{
						title.setText(g_header.get(item.mode));
					}
					else
					{
						title.setText("Favorite");
					}
					
				}
			}			
		}
		
	}
	//===========================================================================================//
	public void onPause()
	{
		super.onPause();	
		// When leaving through this screen's own buttons, BGM and the voice were already handled;
		// otherwise BGM is paused and the voice stopped.
		if (is_finish == false)
		{	
			BGM_Controller.pause_bgm();
			on_click_stop(null);
		}
		remove_banner_ad();
	}		
		
	//===========================================================================================//	
	public void onResume()
	{		
		super.onResume();
		// Back on this screen: the next onPause stops the voice and pauses the BGM again.
		is_finish = false;
		
		// The header icon and name images are looked up by resource name; most apps include the
		// character code in the name, while love_b and love_c use fixed names.
		String code = A_Data.get_chara_code(this);	
		
		ImageView select_head_icon = (ImageView) findViewById(R.id.select_head_icon);	
		ImageView select_head_title = (ImageView) findViewById(R.id.select_head_title);	
		
		String app = A_Data.get_app_code(this);
		if(app.equals("love_a"))
		{
			select_head_icon.setImageResource(getResources().getIdentifier(
					"love_a_album_chara_icon_" + code,
					"drawable", getPackageName()));
			
			
			select_head_title.setImageResource(getResources().getIdentifier(
					"love_a_album_chara_name_" + code,
					"drawable", getPackageName()));
		}	
		else if(app.equals("love_b"))
		{
			select_head_icon.setImageResource(getResources().getIdentifier(
					"kinenbi_album_icon",
					"drawable", getPackageName()));
			
			
			select_head_title.setImageResource(getResources().getIdentifier(
					"kinenbi_album_name",
					"drawable", getPackageName()));
		}		
		else if(app.equals("love_c"))
		{
			select_head_icon.setImageResource(getResources().getIdentifier(
					"amemuchi_album_icon",
					"drawable", getPackageName()));
			
			
			select_head_title.setImageResource(getResources().getIdentifier(
					"amemuchi_album_name",
					"drawable", getPackageName()));
		}		
		else if(app.equals("love_d"))
		{
			select_head_icon.setImageResource(getResources().getIdentifier(
					"syoya_album_icon_" + code,
					"drawable", getPackageName()));
			
			
			select_head_title.setImageResource(getResources().getIdentifier(
					"syoya_album_name_" + code,
					"drawable", getPackageName()));
		}	
		else if(app.equals("love_e"))
		{
			select_head_icon.setImageResource(getResources().getIdentifier(
					"love_e_album_icon_" + code,
					"drawable", getPackageName()));
			
			select_head_title.setImageResource(getResources().getIdentifier(
					"love_e_album_name_" + code,
					"drawable", getPackageName()));			
		}	
		else if(app.equals("love_f"))
		{
			select_head_icon.setImageResource(getResources().getIdentifier(
					"love_f_album_icon_" + code,
					"drawable", getPackageName()));
			
			select_head_title.setImageResource(getResources().getIdentifier(
					"love_f_album_name_" + code,
					"drawable", getPackageName()));
		}			
		else if(app.equals("love_g"))
		{
			select_head_icon.setImageResource(getResources().getIdentifier(
					"love_g_album_chara_icon_" + code,
					"drawable", getPackageName()));
			
			
			select_head_title.setImageResource(getResources().getIdentifier(
					"love_g_album_chara_name_" + code,
					"drawable", getPackageName()));
		}		
		
		
		
		ArrayList<String> arr = new ArrayList<String>();
		arr.add(code);
		
		// Order matters: get_collection_data reads g_header for header rows, and makelistView
		// builds the adapter from the lists filled by get_collection_data.
		get_header_data();
		get_collection_data();
		
		makelistView();
		
		
		BGM_Controller.start_bgm();
		set_banner_ad(true);		
		
	}
	//===========================================================================================//
	public void speak_voice(String voice, boolean mode,int delay_time,int tag,boolean start)
	{
		try {
			
			String code = A_Data.get_chara_code(this);
			// Looks for an mp3 named after the voice under the files directory, in a folder per
			// app and character, and falls back to a raw resource of the same name.
			String directory = getFilesDir().getPath() + "/" + A_Data.get_app_code(g_activity) + "/" + code + "/";
			
			// ダウンロード済みのファイルがあればそちらを優先し、無ければ raw リソースを使う
			if(A_File.returnFile(directory + voice + ".mp3"))
			{
				FileInputStream fis = new FileInputStream(directory + voice + ".mp3");
				try
				{
					g_voice_player.reset();
					g_voice_player.setDataSource(fis.getFD());
					g_voice_player.prepare();			
				}
				finally
				{
					// The stream is closed only after prepare has read from its descriptor, or
					// failed to.
					fis.close();	
				}
			}
			else
			{				
				// getIdentifier returns 0 when no raw resource has that name.
				int id = getResources().getIdentifier(voice, "raw",getPackageName());
				Uri	uri = Uri.parse("android.resource://"  + getPackageName() + "/" + id);
				g_voice_player.reset();
				g_voice_player.setDataSource(this,uri);
				g_voice_player.prepare();		
			}
			
			// Each playback starts from the beginning of the prepared data.
			g_voice_player.seekTo(0);
			
			g_voice_player.setVolume(1.0f,1.0f);
			g_voice_player.setLooping(false);
			g_voice_player.setTag(tag);
			g_voice_player.setDelayTime(delay_time);
			// mode true registers this activity for the completion callback; tag is handed back to
			// onCustomCompletion to tell a tap from a sequence.
			if(mode)
			{
				g_voice_player.setListener(this);
			}
			  else
			{
				g_voice_player.setListener(null);
			}
			
			if(start)
				g_voice_player.start();			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//===========================================================================================//
	public void stop_voice()
	{
		g_voice_player.stop();
		g_voice_player.setListener(null);		
	}
	//===========================================================================================//
	public void pause_voice()
	{
		g_voice_player.pause();
	}
	//===========================================================================================//
	@Override
	public void onCustomCompletion(int tag)
	{	
		// A pending second voice plays first, with the same tag and a 500 ms delay, and second_flg
		// is cleared before it starts so its own completion takes the else branch.
		MyLog.show(this,  tag + "   second_flg" + second_flg + "   "  + second_voice);
		if (second_voice != null && second_flg)
		{	
			second_flg = false;		
			
			speak_voice(second_voice,true,500,tag,true);
			second_voice = null;
		}
		else
		{	
			// Clears the finished row's highlight and scrolling text before deciding what plays
			// next.
			list_check_item(false);
			init_scroll_view();
			listView.setItemChecked(-1, true);
			g_play_position = -1;
			
			// tag 100 は連続再生中
			if(tag == 100)
			{
				// Advances cyclically; a wrap to 0 counts one finished pass. With the default
				// setting of 5, the checked rows play six passes before stopping, because the stop
				// happens when the count reaches 6.
				g_voice_index = (g_voice_index + 1) % g_check_list.size();
				if(g_voice_index == 0)
				{	
					repeat_count++;
					int count = A_Data.loadIntData(this, "repeat_count", 5);
					if(repeat_count > count)
					{
						repeat_count = 0;	
						on_click_stop(null);						
						return;						
					}	
				}				
				play_list();
			}
			else
			{
				on_click_stop(null);				
			}			
		}
	}	
	
	//===========================================================================================//	
	private void init_scroll_view()
	{
		// Acts only once a scroll runnable exists; it cancels pending scroll steps, clears the
		// text, scrolls back and hides the view.
		if(runnable != null)
		{
			handler.removeCallbacks(runnable);			
			
			HorizontalScrollView scroll = (HorizontalScrollView)findViewById(R.id.scroll);		
			TextView textview = (TextView)scroll.findViewById(R.id.scroll_text);	
			
			textview.setText("");	
			scroll.scrollTo(0,0);
			
			scroll.setVisibility(View.INVISIBLE);
		}	
	}
	//===========================================================================================//	
	private void auto_scroll_text(int time,String text)
	{
		final HorizontalScrollView scroll = (HorizontalScrollView)findViewById(R.id.scroll);
		scroll.setVisibility(View.VISIBLE);
		
		final TextView textview = (TextView)scroll.findViewById(R.id.scroll_text);
		AlphaAnimation animation=new AlphaAnimation(0.0f,1.0f);
		animation.setDuration(300);
		textview.startAnimation(animation);				
		
		textview.setText(text);				
		
		Paint p = new Paint();
		p.setTextSize(textview.getTextSize());
		// Measures the text in pixels with the view's text size; the scroll distance is the part
		// wider than the scroll view.
		int width = (int)p.measureText((String)textview.getText());
		final int max_count = width - scroll.getWidth();			
		
		// Scrolls 2 pixels every 20 ms, holding still while paused; with text 900 pixels wide in a
		// 600-pixel view, max_count is 300 and it takes 301 steps (602 pixels, about six seconds).
		runnable = new Runnable()
		{
			private int count = 0;	
			@Override
			public void run() 
			{	 
				// Text narrower than the view gives a negative max_count, so the first run stops
				// at once.
				if(count > max_count)
				{				
					handler.removeCallbacks(runnable);
				}
				else
				{
					if(g_now_pause == false)
					{					
						count++;
						scroll.scrollBy(2,0);					
					}				
					handler.postDelayed(runnable, 20);
				}
			}
		};		
	
		// The first step waits one second so the title is readable before it moves.
		handler.postDelayed(runnable, 1000);
	}
	
	//===========================================================================================//
	public void mylist_plus(View v)
	{	
		on_click_stop(null);	
		// New lists can only be added outside favourites mode.
		if(g_now_allfav == false)
		{		
			int count = 0;
			
			int index = A_Data.loadCharaIntData(g_activity, "mylist_count",1);
			
			// Counts enabled lists numbered 1 up to mylist_count - 1, then adds one; three enabled
			// lists give 4 and are allowed, four give 5 and show the limit alert.
			for(int i = 1; i< index; i++)
			{
				boolean get = A_Data.loadCharaBooleanData(this, "mylist_enabled" + i,false);
				if(get)
				{
					count++;
				}
			}
			count = count + 1;	
			if(count > 4)
			{
				A_Util.tiny_alert(this, getString(R.string.info_head), getString(R.string.add_list_limit));
			}
			else
			{	
			
				LayoutInflater factory = LayoutInflater.from(CollectionView.this);			 
				
				final View view = factory.inflate(R.layout.dialog_text_edit, null);
				// The dialog view carries a numeric tag that the OK handler parses and passes to
				// add_mylist.
				view.setTag("1000");
				
				final EditText edit_text = (EditText)view.findViewById(R.id.dialog_edittext);
				
				edit_text.setText(getString(R.string.new_list_name));
				
				TextView message = (TextView)view.findViewById(R.id.message);
				message.setText(getString(R.string.add_list));
				
				final AlertDialog alertDialog = new AlertDialog.Builder(CollectionView.this)
				.setTitle(getString(R.string.add_list_title))
				.setView(view)
				.create();	
	
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.ok), new DialogInterface.OnClickListener() {
	
				 public void onClick(DialogInterface dialog, int whichButton){
					
					 int tag = Integer.parseInt((String) view.getTag());
						String text_data = edit_text.getText().toString().trim();						
						add_mylist(text_data,tag);
						dialog.dismiss();
				 }});
	
				 alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.cancel), new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton)
						{	
							dialog.dismiss(); 
						}
				  });						
			 	// Shows the soft keyboard when the name field gains focus and hides it when focus
			 	// leaves.
			 	edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
		        	public void onFocusChange(View v, boolean hasFocus)
		        	{
		        		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        		if ( hasFocus )
		        		{			        			
		        			inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);        				
		        		}
		        		else
		        		{   				     			
		        			inputMethodManager.hideSoftInputFromWindow(edit_text.getWindowToken(), 0);
		        		}
		        	}
				});	
			 	
			 	alertDialog.show();	
			}
		}
	}
	private void add_mylist(String text, int position)
	{
		// Rejects names that are empty after removing spaces; other leading and trailing
		// whitespace was already trimmed by the caller.
		if(text.replace(" ", "").length() < 1)
		{
			A_Util.tiny_alert(this,getString(R.string.info_head), getString(R.string.add_list_alert));
		}
		else
		{
			// mylist_count is one past the highest list number; starting from the default 1 it
			// becomes 2 and the new list is number 1.
			int count = A_Data.loadCharaIntData(g_activity, "mylist_count",1);
			count++;
			A_Data.saveCharaIntData(g_activity,"mylist_count", count);
			
			A_Data.saveCharaBooleanData(g_activity, "mylist_enabled" + (count - 1), true);
			A_Data.saveCharaStringData(g_activity, "mylist_folder" + (count - 1) , text);
			
			// Copies flags before switching the current list below, because my_list_copy reads the
			// source list number from g_now_mylist_index.
			my_list_copy(count - 1);
			
			A_Util.tiny_alert(g_activity,getString(R.string.info_head), getString(R.string.done_add_list));
			
			A_Data.saveCharaIntData(g_activity,"g_now_mylist_index", (count - 1));
			
			adapter.notifyDataSetChanged();		
		}
	}
	
	private void my_list_copy(int now)
	{
			// For every row's voice, copies the check and favourite flags of the current list into
			// list now, so a new list starts as a copy.
			int mylist = A_Data.loadCharaIntData(this, "g_now_mylist_index", 0);
			
			for(int i = 0; i<g_collection_voice.size(); i++)
			{
				String code = g_collection_voice.get(i);
			
				boolean flg = A_Data.loadCharaBooleanData(this,"check_list_" + mylist + "_" + code,false);		
				A_Data.saveCharaBooleanData(this,"check_list_" + now + "_" + code,flg);
				
				
				boolean favorite = A_Data.loadCharaBooleanData(this,"fav_list_" + mylist + "_" + code,false);
				A_Data.saveCharaBooleanData(this,"fav_list_" + now + "_" + code,favorite);
			}
	}	
	
	//===========================================================================================//
	public void change_mylist(View v)
	{	
		on_click_stop(null);
		
		// Here the count defaults to 0, so with nothing stored only the first list is offered.
		int count = A_Data.loadCharaIntData(this, "mylist_count",0);
		
		ArrayList<String> item = new ArrayList<String>();
		final ArrayList<Integer> type = new ArrayList<Integer>();
		
		// Entry 0 is always list 0; type maps each dialog position to its list number.
		item.add(A_Data.loadCharaStringData(this, "mylist_folder0", getString(R.string.default_list_name)));
		type.add(0);
		
		g_change_target_list = 0;
		
		int now = A_Data.loadCharaIntData(this, "g_now_mylist_index", 0);
		int j = 1;
		for(int i = 1; i< count; i++)
		{
		
			boolean get = A_Data.loadCharaBooleanData(this, "mylist_enabled" + i,false);
			if(get)
			{			
				item.add(A_Data.loadCharaStringData(this, "mylist_folder" + i));
				type.add(i);
				
				// Preselects the current list; with lists 2 and 3 enabled and 3 current, items map
				// to lists 0, 2 and 3 and position 2 is preselected.
				if(now == i)
				{
					g_change_target_list = j;
				}	
				j++;
			}
	
		}


		final String[] items = new String[item.size()];
		for(int i=0; i<items.length; i++)
		{
			items[i] = item.get(i);
		}
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.mylist_title));
		builder.setPositiveButton(getString(R.string.select), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Makes the highlighted list current; redrawing the rows shows its check and
				// favourite flags.
				select_list(type.get(g_change_target_list));
			}
		});
		builder.setSingleChoiceItems(items, g_change_target_list, new DialogInterface.OnClickListener()
		{	
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				g_change_target_list = which;
			}
		});
		
		builder.setNeutralButton(getString(R.string.change_name), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				change_list(type.get(g_change_target_list), items[g_change_target_list]);
			}
		});	
		
		builder.setNegativeButton(getString(R.string.close), null);		
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	private void select_list(int index)
	{
		A_Data.saveCharaIntData(this, "g_now_mylist_index", index);
		listView.invalidateViews();	
	}
	
	private void change_list(final int index,final String title)
	{
		LayoutInflater factory = LayoutInflater.from(CollectionView.this);			 
		
		final View view = factory.inflate(R.layout.dialog_text_edit, null);
		// The list number travels as the view's tag and is parsed back in the button handlers.
		view.setTag("" + index);
		
		final EditText edit_text = (EditText)view.findViewById(R.id.dialog_edittext);
		
		edit_text.setText(title);
		
		TextView message = (TextView)view.findViewById(R.id.message);
		message.setText(getString(R.string.add_list_alert));
		
		final AlertDialog alertDialog = new AlertDialog.Builder(CollectionView.this)
		.setTitle(    getString(R.string.change_name)  )
		.setView(view)
		.setCancelable(false)
		.create();	
		

				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.ok), new DialogInterface.OnClickListener() {

				 public void onClick(DialogInterface dialog, int whichButton){

					 	dialog.dismiss();
						int tag = Integer.parseInt((String) view.getTag());
						String text_data = edit_text.getText().toString().trim();
						
						change_list_name(text_data,tag);
						
				 }});			
				
				// 先頭のリストは削除できない
				if(index > 0)
				{
					alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(R.string.remove_ok), new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton)
					{	
						dialog.dismiss();
						int tag = Integer.parseInt((String) view.getTag());
						String text_data = edit_text.getText().toString().trim();
						
						remove_list(text_data,tag);
					}
			  });		
				}
		 	edit_text.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{
	    	public void onFocusChange(View v, boolean hasFocus)
	    	{

	    		if ( hasFocus )
	    		{
	    			// Keeps the soft keyboard visible while the name field has focus.
	    			alertDialog.getWindow().setSoftInputMode(
	    					  WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    		}
	    	}
			});	
		 	alertDialog.show();	
	}
	
	/**
	 * Saves the new name and makes the renamed list current.
	 */
	private void change_list_name(String title, int index)
	{
		A_Data.saveCharaStringData(this, "mylist_folder" + index, title);
		A_Data.saveCharaIntData(this, "g_now_mylist_index", index);
		
		listView.invalidateViews();
	}	
	
	/**
	 * Asks for confirmation; cancel reopens the edit dialog with the name typed so far.
	 */
	private void remove_list(final String title,final int index)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.remove_list_title));
		builder.setMessage(getString(R.string.remove_list_message));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
		{	
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				do_remove(index);
			}
		});	
		
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
		{	
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				change_list(index, title);
			}
		});	
		
		AlertDialog alert = builder.create();
		alert.show();		
	}
	/**
	 * Only marks the list as disabled; its flags and number stay stored and mylist_count is
	 * unchanged. The current list always falls back to 0.
	 */
	private void do_remove(int index)
	{
		if(index > 0)
		{
			A_Data.saveCharaBooleanData(this,"mylist_enabled" + index, false);
		}
		A_Data.saveCharaIntData(this, "g_now_mylist_index", 0);
		listView.invalidateViews();		
	}
	//===========================================================================================//
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Frees the voice player once the activity is destroyed.
		g_voice_player.release();
		System.gc();
	}
	public void on_click_select_chara(View v)
	{
		// Set so the onPause caused by opening the character selection skips pausing BGM.
		is_finish = true;
		on_click_stop(null);
		stop_voice();
		
		Intent intent = new Intent(this,SelectCharaView.class);	
		startActivity(intent);			
	}
			
}
