/*
 * Runs the add-on shop for the current character. onCreate picks a layout and header ratio from
 * the app code, sizes the header and title banner to the screen width, and passes the current
 * character code to the inherited create_purchase. Each onStart fades away a white cover and
 * rebuilds the list from the addon table, with prices, unlock flags and coin costs taken from
 * saved data. Each row's buy, preview and coin buttons find their item through the view tag, read
 * as a list position. Unlocks are saved as "addon_purchase_<addon_code>" flags, which refresh
 * copies back into the shown items. is_finish decides whether onPause also pauses the audio.
 */
package com.lannotro.asgard.lovetun;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Util;

public class PurchaseView extends
		A_PurchaseActivity implements A_OnCompletionListener, Animation.AnimationListener {
	
	/**
	 * Replaced by a new adapter on every get_collection_data run; refresh changes its items in
	 * place rather than replacing it.
	 */
	private PurchaseAdapter adapter;
	private ListView listView = null;
	
	/**
	 * True while the screen is being left on purpose (return button or buy button), so the next
	 * onPause leaves BGM and voice alone; onPause always clears it again.
	 */
	private boolean is_finish = false;
	/**
	 * One player is shared by row taps and preview buttons; speak_voice resets it before loading
	 * each file, so a new voice replaces the one playing.
	 */
	private A_CustomPlayer g_voice_player = new A_CustomPlayer();
	MovieView movie = null; // バナー
	
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String app = A_Data.get_app_code(this);
        // Header height as a fraction of screen width; only love_f uses a different value.
        float per = 0.234375f;
        if (app.equals("love_a")) {
        	setContentView(R.layout.purchase_layout);
        	per = 0.234375f;
        } else if (app.equals("love_b")) {
        	setContentView(R.layout.kinenbi_purchase_layout);
        	per = 0.234375f;
        } else if (app.equals("love_c")) {
        	setContentView(R.layout.amemuchi_purchase_layout);
        	per = 0.234375f;
        } else if (app.equals("love_d")) {
        	setContentView(R.layout.syoya_purchase_layout);
        	per = 0.234375f;
        } else if (app.equals("love_e")) {
        	setContentView(R.layout.love_e_purchase_layout);
        	per = 0.234375f;
        } else if (app.equals("love_f")) {
        	setContentView(R.layout.love_f_purchase_layout);
        	per = 0.15625f;
        } else if (app.equals("love_g")) {
        	setContentView(R.layout.purchase_layout);
        	per = 0.234375f;
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //スクリーンON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //ヘッダ画像を指定端末のサイズに合わせてリサイズ
        ImageView header = (ImageView)this.findViewById(R.id.header_image);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)header.getLayoutParams();
        layoutParams.width = A_Util.getHardwareSize(this).x;
        // For example, a width of 1080 gives (int)(1080 * 0.234375) = 253 pixels of header height.
        layoutParams.height = (int)((float)layoutParams.width * per);
        header.setLayoutParams(layoutParams);
        //初期状態の設定
        init_situation();
        //MOVIE（タイトルバナー）
        movie = (MovieView)this.findViewById(R.id.movie_view);
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)movie.getLayoutParams();
        layoutParams2.width = Util.getDisplaySize(this).x;
        // Banner height is the display width divided by 6.4, so a width of 1080 gives (int)168.75
        // = 168.
        layoutParams2.height = (int)((float)Util.getDisplaySize(this).x / 6.4f);
        movie.setLayoutParams(layoutParams2);
        movie.init(this);//最初に呼び出すこと！
        movie.SetMenu(false);
        
        //コレクション作成
        ArrayList<String> list = new ArrayList<String>();
        String code = A_Data.get_chara_code(this);
        list.add(code);
        create_purchase(list);//ＤＢをスキャンして課金アイテムの初期設定をする
    }
	
	private void init_situation() {
	}
	
	/**
	 * onStart runs every time the screen becomes visible again, so the list is rebuilt after
	 * returning from a purchase or share screen. The cover fades from opaque to clear over one
	 * second, and setFillAfter keeps it clear afterwards.
	 */
	public void onStart()
	{
		super.onStart();
		TextView front = (TextView)this.findViewById(R.id.front);
		front.setBackgroundColor(0xffffffff);
		AlphaAnimation animation_front = new AlphaAnimation(1f, 0f);
		animation_front.setDuration(1000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(null);
		front.startAnimation(animation_front);
		//make list 
		makelistView();
	}

	/**
	 * コレクションデータを読み出す
	 */
	private void get_collection_data() {
		//コイン価格情報読み出し
		String jsondata = A_Data.loadString(this, "coin_price", "");
		JSONObject coin_price = null;
		try {
			// If the saved text is missing or is not valid JSON, the exception is only printed and
			// coin_price stays null, so no item gets a coin price.
			coin_price = new JSONObject(jsondata);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String select_situation = A_Data.get_chara_code(this);
		String app = A_Data.get_app_code(this);
		
		A_DB.check_db(this);//こうしないとmDbHelperは取り出せない
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		String table_name = "addon";
		String[] columns = {"*"};
		// Selects only rows whose enabled and shop_visible columns are 0, that have an addon code,
		// and whose addon_type equals the current character code.
		String where = "enabled = 0 and shop_visible = 0 and addon_code is not null and addon_type = ?";
		// Sorting by addon_index fixes the list order, and each button tag refers to a position in
		// that order.
		Cursor c = db.query(table_name, columns, where, new String[]{select_situation}, null, null, "addon_index");
		c.moveToFirst();
		List<PurchaseItem> list = new ArrayList<PurchaseItem>();
		while(c.isAfterLast() == false) {
			PurchaseItem item = new PurchaseItem();
			//タイトル
			String title = c.getString(c.getColumnIndex(getString(R.string.tb_title)));
			item.title = title;
			//説明
			String description = c.getString(c.getColumnIndex(getString(R.string.tb_description)));
			item.description = description;
			//音声ファイル
			String voice = c.getString(c.getColumnIndex("voice_name"));
			item.voice_name = voice;
			//アイコン
			if (app.equals("love_a")) {
				item.icon = "love_a_shop_icon_" + select_situation;
			} else if (app.equals("love_b")) {
				item.icon = "kinenbi_shop_icon";
			} else {//そのほかのアプリ
				String name =c.getString(c.getColumnIndex("icon"));
				if (name != null) {
					name = name.replace(".png", "");
				}
				item.icon = name;
			}
			//コード
			String addon_code = c.getString(c.getColumnIndex("addon_code"));
			item.addon_code = addon_code;
			//インデックス
			int index = c.getInt(c.getColumnIndex("addon_index"));
			item.index = index;
			//価格
			String price = A_Data.loadStringData(this, "addon_price_" + item.addon_code);
			item.price = price;
			//ＯＮ、ＯＦＦ
			boolean flg = A_Data.loadBooleanData(this, "addon_purchase_" + item.addon_code, false);
			item.enabled = flg;
			//タイプ（一度だけの課金や、ツイートなど）
			int purchase_type = c.getInt(c.getColumnIndex("purchase_type"));
			item.type = purchase_type;
			//アプリのＵＲＬ
			String eventurl = c.getString(c.getColumnIndex("app_url"));
			item.app = eventurl;
			
			//ボタン
			item.listener = buy_click_listener;
			//試聴ボタン
			item.preview_listener = preview_click_listener;
			//コイン
			item.coin_listener = coin_click_listener;
			try {
				// item.coin is set only when the saved JSON has an entry for this addon code.
				if (coin_price != null) {
					if (coin_price.has(item.addon_code)) {
						item.coin = coin_price.getInt(item.addon_code);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			list.add(item);
			c.moveToNext();
		}
		// Cursor and database are closed before the adapter is built, because the items already
		// hold all the values the list needs.
		c.close();
		db.close();
		//adapterを作り直し
		adapter = new PurchaseAdapter(this, 0, list);
		listView.setAdapter(adapter);
	}

	private void makelistView(){
		listView = (ListView)findViewById(R.id.purchase_view);
		listView.setScrollingCacheEnabled(false);
		listView.setCacheColorHint(0);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setClickable(true);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setSoundEffectsEnabled(false);
		listView.setItemsCanFocus(true);
		listView.setSelected(true);
		// Tapping a row plays its voice and marks the row checked only if the item is unlocked.
		// Passing true for mode registers this activity for completion callbacks.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PurchaseItem item = (PurchaseItem)listView.getItemAtPosition(position);
				//未購入なら音は鳴らさない
				if (item.enabled) {
					speak_voice(item.voice_name, true, 0, 0, true);
					listView.setItemChecked(position, true);
				}
			}
		});
		get_collection_data();
	}
	
	/**
	 * Leaving through the return or buy button skips the pause, so BGM keeps playing into the next
	 * screen. The flag is then cleared so later pauses act normally.
	 */
	public void onPause() {
		super.onPause();
		//戻る画面遷移で一時停止した場合は処理をしない
		if (!is_finish) {
			// -------------------
			// BGMをポーズ
			// -------------------
			BGM_Controller.pause_bgm();
			// -------------------
			// ボイスをポーズ
			// -------------------
			g_voice_player.stop();
		}
		is_finish = false;
		remove_banner_ad();
	}

	public void onResume() {
		super.onResume();
		BGM_Controller.start_bgm();
	}
	
	/**
	 * 戻るボタンが押された
	 * @param v
	 */
	public void on_click_menu_return(View v) {
        // Setting the flag first means the pause that follows finish() does not pause BGM again.
        // The voice is stopped here directly.
        is_finish = true;
        g_voice_player.stop();
        TextView front = (TextView)this.findViewById(R.id.front);
		front.setBackgroundColor(0xffffffff);
        // The reverse fade, from clear to white, has this activity as its listener, so
        // onAnimationEnd closes the screen once the screen is fully white.
        AlphaAnimation animation_front = new AlphaAnimation(0f, 1f);
		animation_front.setDuration(1000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(this);
		front.startAnimation(animation_front);
	}
	
	/**
	 * Only the return fade registers this listener, because the onStart fade passes null, so
	 * finish() is reached only through the return button.
	 */
	public void onAnimationEnd(Animation animation) {
		finish();
	}

	public void onAnimationRepeat(Animation animation) {}
	public void onAnimationStart(Animation animation) {}

	/**
	 * 音声を鳴らす
	 */
	public void speak_voice(String name, boolean mode, int delay_time, int tag, boolean is_start) {
		try {
			/*
	         * 音声ファイルの設定
	         */
	        String app = A_Data.get_app_code(this);
			String code = A_Data.get_chara_code(this);
	        // For example, app "love_a", character "a" and name "v1" give
	        // <filesDir>/love_a_a/sample/v1.mp3.
	        String voice_path = getFilesDir().getPath() + "/" + app + "_" + code + "/sample/";
	        if(A_File.returnFile(voice_path+name+".mp3")){
	            FileInputStream fis = new FileInputStream(voice_path+name+".mp3");
	            try {
	            	g_voice_player.reset();
	            	g_voice_player.setDataSource(fis.getFD());
	            	g_voice_player.prepare();
	            } finally {
	            	// The stream is closed only after prepare has read the descriptor, and the
	            	// finally block closes it even if prepare throws.
	            	fis.close();
	            }
	        } else {
		        int ResourceID = this.getResources().getIdentifier(name, "raw", this.getPackageName());	        
		        Uri uri = Uri.parse("android.resource://"
		                               + this.getPackageName() +
		                               "/" + ResourceID);	        
		        g_voice_player.reset();
		        g_voice_player.setDataSource(this, uri);
		        g_voice_player.prepare();
	        }
	        /*
	         * 音声のボリューム設定
	         */
	        g_voice_player.seekTo(0);
	        g_voice_player.setVolume(1.0f, 1.0f);
	        g_voice_player.setLooping(false);
	        g_voice_player.setTag(tag);
	        g_voice_player.setDelayTime(delay_time);
	        //完了通知を受け取るかどうか
	        if (mode) {
	            g_voice_player.setListener(this);
	        } else {
	            g_voice_player.setListener(null);
	        }
	        if (is_start) {
				g_voice_player.start();
			}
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

	/**
	 * Completion is received but ignored.
	 */
	public void onCustomCompletion(int tag) {}
	
	/**
	 * 画面を更新する
	 */
	public void refresh() {
		//リストを再更新
		for (int i = 0; i < listView.getCount(); i++) {
			PurchaseItem item = (PurchaseItem)listView.getItemAtPosition(i);
			//ＯＮ、ＯＦＦ
			boolean flg = A_Data.loadBooleanData(this, "addon_purchase_" + item.addon_code, false);
			item.enabled = flg;
			//価格
			String price = A_Data.loadStringData(this, "addon_price_" + item.addon_code);
			item.price = price;
		}
		listView.invalidateViews();
	}
	
	/**
	 * ボイス試聴ボタンが押された
	 */
	View.OnClickListener preview_click_listener = new View.OnClickListener() {
		public void onClick(View v) {
			on_preview_click(v);
		}	
	};
	/**
	 * Preview plays whether or not the item is unlocked, and passes false for mode, so no
	 * completion callback is registered.
	 */
	public void on_preview_click(View v) {
		int tag = Integer.parseInt(v.getTag().toString());
		PurchaseItem item = (PurchaseItem)listView.getItemAtPosition(tag);
		MyLog.show(this, "tag" + tag + "  " + item.voice_name);
        speak_voice(item.voice_name, false, 0, 0, true);
	}
	
	/**
	 * 購入ボタンが押された
	 */
	View.OnClickListener buy_click_listener = new View.OnClickListener() {
		public void onClick(View v) {
			on_item_click(v);
		}	
	};
	/**
	 * Sets is_finish first, so leaving for a purchase, share or store screen does not pause the
	 * BGM.
	 */
	public void on_item_click(View v) {
		is_finish = true;
		int tag = Integer.parseInt(v.getTag().toString());
		PurchaseItem item = (PurchaseItem)listView.getItemAtPosition(tag);
	
		/*	追加タイプ
		 * 	0: アプリ内課金
			1: ツイート
			2: レビュー
			100: 共同制作アプリ
		*/
		if (item.type == 0) {
			on_app_purchase(item.addon_code);//アプリ内アイテムショップに移動
		} else if (item.type == 1) {
			tweet_alert(item.addon_code);
		} else if (item.type == 2) {
			review_alert(item.addon_code);
		} else if (item.type == 100) {
			app_colabo(item.index, item.app);
		}
	}
	
	/**
	 * ツイートダイアログを出す
	 */
	private void tweet_alert(final String addon_code) {
		String app = A_Data.get_app_code(this);
		String code = A_Data.get_chara_code(this);
		MyLog.show(this, "twitter_addon_share_title_" + app + "_" + code);
		int title = getResources().getIdentifier("twitter_addon_share_title_" + app + "_" + code, "string", getPackageName());
		int message = getResources().getIdentifier("twitter_addon_share_description_" + app + "_" + code, "string", getPackageName());
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(this).setCancelable(false).setTitle(title).setMessage(message).setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				dialog.dismiss();
				goto_tweet(addon_code);
			}
		}).setNegativeButton(getString(R.string.cancel), null);
		AlertDialog alert = alert_builder.create();
		A_Util.set_dialog_center(this, alert);
		alert.show();
	}
	/**
	* ツイートする
	*/
	public void goto_tweet(String addon_code) {
		String app = A_Data.get_app_code(this);
		String code = A_Data.get_chara_code(this);
		int message = getResources().getIdentifier("twitter_addon_share_message_" + app + "_" + code, "string", getPackageName());
		// The unlock is saved before the share screen opens, so it does not depend on whether the
		// share is actually sent.
		A_Data.saveBooleanData(this, "addon_purchase_" + addon_code, true);
		Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
		intent.putExtra(Intent.EXTRA_TEXT, getString(message)); 
		intent.setType("text/plain");
		startActivity(intent);
		refresh();
	}
	
	/**
	 * 共同制作アプリを開く
	 */
	public void app_colabo(int addon_index, final String app) {
		//ダイアログは出さない
		goto_app(app);
	}
	private void goto_app(String app) {
		// The URL comes from the row's app_url column and is opened by whatever app handles
		// ACTION_VIEW for it.
		Uri uri = Uri.parse(app);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}
	
	/**
	 * レビューダイアログを出す
	 */
	private void review_alert(final String addon_code) {
		String app = A_Data.get_app_code(this);
		String code = A_Data.get_chara_code(this);
		int title = getResources().getIdentifier("review_addon_share_title_" + app + "_" + code, "string", getPackageName());
		int message = getResources().getIdentifier("review_addon_share_description_" + app + "_" + code, "string", getPackageName());
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(this).setCancelable(false).setTitle(title).setMessage(message).setPositiveButton(getString(R.string.review_send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				dialog.dismiss();
				goto_review(addon_code);
			}
		}).setNegativeButton(getString(R.string.cancel), null);
		AlertDialog alert = alert_builder.create();
		A_Util.set_dialog_center(this, alert);
		alert.show();	
	}
	
	/**
	* Google Play
	*/
	public void goto_review(String addon_code) {
		// As with sharing, the unlock is saved before the store page opens, whether or not a
		// review is written.
		A_Data.saveBooleanData(this, "addon_purchase_" + addon_code, true);
		//レビュー画面へ
		Uri uri = Uri.parse("market://details?id=com.lannotro.asgard.lovetun");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		startActivity(intent);
		refresh();
	}
	
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	    
	/**
	 * コインボタンが押された
	 */
	View.OnClickListener coin_click_listener = new View.OnClickListener() {
		public void onClick(View v) {
        	on_click_coin(v);
		}
	};
    /**
     * Compares the item's coin cost with the saved balance. If the balance is too low, a
     * NoCoinView covering the whole screen is added. Otherwise a confirmation dialog is shown, and
     * confirming it deducts the cost, saves the unlock and refreshes the list.
     */
    private void on_click_coin(View v) {
    	int tag = Integer.parseInt(v.getTag().toString());
		final PurchaseItem item = (PurchaseItem)listView.getItemAtPosition(tag);
    	final int coin = item.coin;
    	// The balance is read once at click time, and the dialog callback uses this captured
    	// value.
    	final int all_pt = A_Data.loadIntDataGB(this, "coins", 0);
    	if (coin > all_pt) {
    		//コインが足りなければ不足画面を表示
            NoCoinView no_coin = new NoCoinView(this);
            no_coin.init(this, coin);
            no_coin.setCoin(all_pt);
            addContentView(no_coin, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
    	} else {
    		//交換するか選択
    		AlertDialog.Builder alert_builder = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.shop_coin_info).setMessage(String.format(getString(R.string.shop_coin_message), coin)).setPositiveButton(getString(R.string.shop_exchange), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int position) {
    				dialog.dismiss();
    				int rest_coin = all_pt - coin;
    				// With a balance of 50 and a cost of 30, 20 is saved. The clamp to 0 covers a
    				// result below zero.
    				if (rest_coin < 0) {
    					rest_coin = 0;
    				}
    				A_Data.saveIntDataGB(PurchaseView.this, "coins", rest_coin);
					A_Data.saveBooleanData(PurchaseView.this, "addon_purchase_" + item.addon_code, true);//購入完了
					refresh();//更新
					//購入後にダイアログを出す
					coin_purchased();
    			}
    		}).setNegativeButton(getString(R.string.shop_close), null);
    		AlertDialog alert = alert_builder.create();
    		A_Util.set_dialog_center(this, alert);
    		alert.show();
    	}
    }
    /**
     * コイン交換後に購入完了ダイアログ
     */
    private void coin_purchased() {
    	// Reads the balance again after it is saved, so the banner shows the new value.
    	int all_pt = A_Data.loadIntDataGB(this, "coins", 0);
    	movie.setCoin(""+all_pt);
    	AlertDialog.Builder alert_builder = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.info_head).setMessage(R.string.coin_purchased).setNegativeButton(getString(R.string.shop_close), null);
		AlertDialog alert = alert_builder.create();
		A_Util.set_dialog_center(this, alert);
		alert.show();
    }

}
