/*
 * Settings screen that picks a layout by app code, scales the header image to the screen width,
 * and loads saved preferences through A_Data into its widgets: BGM on/off, BGM and voice volume,
 * translation and repeat count. Each widget change is written straight back through A_Data, and
 * BGM changes also go to BGM_Controller. Downloaded add-on folders can be removed by choosing a
 * row of the addon_category table in two dialogs. A white overlay fades out in onStart, and
 * onAnimationEnd uses animation_tag to either restart the fade or open MultiSceneActivity.
 */
package com.lannotro.asgard.lovetun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;

public class SettingView extends Activity implements Animation.AnimationListener {

	/**
	 * Filled together with g_addon_type, one entry per addon_category row in category_index order,
	 * so the same index refers to the same row in both lists.
	 */
	private ArrayList<String> g_category = new ArrayList<String>();
	private ArrayList<String> g_addon_type = new ArrayList<String>();
	/**
	 * Index of the category to delete. It starts at the clamped saved selection when the picker
	 * opens, changes on each tap, and is read by the Remove button.
	 */
	private int g_remove_target = 0;

	/**
	 * onAnimationEnd reads this: 1 hides the progress view and starts the fade to white, any other
	 * value opens MultiSceneActivity; start_animation sets it back to 0.
	 */
	private int animation_tag = 0;// フェードの状態を示すフラグ tag 0はフェードイン

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Header height as a fraction of its width: a 720 px wide screen gives a header 150 px
		// high, or 112 px with the love_f ratio.
		float per = 0.209375F;// デフォルトをaアプリに

		String app = A_Data.get_app_code(this);
		if (app.equals("love_a")) {
			this.setContentView(R.layout.setting_layout);
		} else if (app.equals("love_b")) {
			this.setContentView(R.layout.kinenbi_setting_layout);
		} else if (app.equals("love_c")) {
			this.setContentView(R.layout.amemuchi_setting_layout);
		} else if (app.equals("love_d")) {
			this.setContentView(R.layout.syoya_setting_layout);
		} else if (app.equals("love_e")) {
			this.setContentView(R.layout.love_e_setting_layout);
		} else if (app.equals("love_f")) {
			this.setContentView(R.layout.love_f_setting_layout);
			per = 0.15625F;// f用
		} else if (app.equals("love_g")) {
			// love_g reuses the love_a layout and keeps the default ratio.
			this.setContentView(R.layout.setting_layout);
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	

		/**
		 * ヘッダーイメージに端末の大きさに合わせて高さ幅を指定
		 */
		ImageView header = (ImageView) findViewById(R.id.header_image);
		// The cast needs the header's parent to be a RelativeLayout in every layout chosen above.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) header.getLayoutParams();
		params.width = A_Util.getHardwareSize(this).x;
		params.height = (int) (params.width * per);
		header.setLayoutParams(params);

		get_addon_cateogory();

		get_button();// ボタンの状態をセットし追加

		set_repeat_count();
	}

	/**
	 * メイン画面に戻る
	 * 
	 * @param v
	 */
	public void on_click_menu_return(View v) {
		finish();
	}

	/**
	 * ボタンを配置していく
	 */
	private void get_button() {

		// bgm
		ToggleButton bgm = (ToggleButton) findViewById(R.id.bgm_button);
		boolean bgm_flg = A_Data.loadBooleanData(this, "bgm_on_off", true);// 初期値はオン
		bgm.setChecked(bgm_flg);

		SeekBar bgm_vol_bar = (SeekBar) findViewById(R.id.bgm_seek);
		// The listener is attached before setProgress below, so loading a saved volume that
		// differs from the bar's position also pushes it to BGM_Controller and saves it again.
		bgm_vol_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is scaled by 0.01, so a position of 35 becomes volume 0.35.
				BGM_Controller.bgm_volume(((float) progress * 0.01F));
				A_Data.saveFloatData(SettingView.this, "bgm_volume", (float) progress * 0.01F);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		if (bgm_flg) {
			bgm_vol_bar.setEnabled(true);
			// setAlpha exists only from API 11, so older devices skip the dimming and rely on the
			// disabled state alone.
			if (Build.VERSION.SDK_INT > 10) {
				bgm_vol_bar.setAlpha(1.0F);
			}
		} else {
			bgm_vol_bar.setEnabled(false);
			if (Build.VERSION.SDK_INT > 10) {
				bgm_vol_bar.setAlpha(0.5F);
			}
		}

		float bgm_vol = A_Data.loadFloatData(this, "bgm_volume", 0.2F);
		// The float is truncated to an int, so the default 0.2 becomes position 20.
		bgm_vol_bar.setProgress((int) (bgm_vol * 100));

		SeekBar voice_vol_bar = (SeekBar) findViewById(R.id.voice_seek);
		float voice_vol = A_Data.loadFloatData(this, "voice_volume", 1.0F);
		voice_vol_bar.setProgress((int) (voice_vol * 100));
		// Attached after setProgress, so loading the saved voice volume does not write it back.
		voice_vol_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				A_Data.saveFloatData(SettingView.this, "voice_volume", (float) progress * 0.01F);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// translationボタン
		ToggleButton trans = (ToggleButton) findViewById(R.id.trans_button);
		trans.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				ToggleButton trans = (ToggleButton) v;
				// Runs after the toggle has flipped, so isChecked is the new state.
				A_Data.saveBooleanData(SettingView.this, "translation", trans.isChecked());
			}
		});

		// When nothing is saved, translation defaults to on only if the tb_serifu string resource
		// equals "serifu_en".
		boolean trans_flg = A_Data.loadBooleanData(this, "translation", getString(R.string.tb_serifu).equals("serifu_en") ? true : false);
		trans.setChecked(trans_flg);

	}

	/**
	 * ループの数を選択
	 * 
	 * @param v
	 */
	public void on_click_repeat(View v) {
		this.show_repeat();
	}

	/**
	 * BGMのボタンの挙動
	 * 
	 * @param v
	 */
	public void on_off_bgm(View v) {
		ToggleButton bt = (ToggleButton) v;
		SeekBar bgm_vol_bar = (SeekBar) findViewById(R.id.bgm_seek);
		// Switching on restarts playback at the saved volume; switching off stops playback. The
		// saved volume is kept in both cases.
		if (bt.isChecked()) {
			A_Data.saveBooleanData(this, "bgm_on_off", true);

			float vol = A_Data.loadFloatData(this, "bgm_volume", 0.2F);
			BGM_Controller.set_player(this, "bgm", vol, true);
			bgm_vol_bar.setEnabled(true);
		} else {
			A_Data.saveBooleanData(this, "bgm_on_off", false);
			BGM_Controller.stop_bgm();
			bgm_vol_bar.setEnabled(false);
		}
	}

	/**
	 * 追加コンテンツのカテゴリーを取得
	 */
	private void get_addon_cateogory() {

		// check_db runs before mDbHelper is used.
		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

		Cursor c = db.rawQuery("select * from addon_category order by category_index;", null);

		// On an empty table isAfterLast is already true, so the loop adds nothing.
		c.moveToFirst();
		while (!c.isAfterLast()) {

			// The category column name comes from a string resource, so resources decide which
			// column is read.
			int category_idx = c.getColumnIndex(getString(R.string.tb_cateogry));
			String category = c.getString(category_idx);
			g_category.add(category);

			int addon_type_idx = c.getColumnIndex("addon_type");
			String addon_type = c.getString(addon_type_idx);
			g_addon_type.add(addon_type);

			c.moveToNext();
		}

		c.close();
		db.close();
	}

	/**
	 * 画面を真っ白にフェードインさせる
	 */
	private void start_animation() {

		animation_tag = 0;

		// 背景
		TextView front = (TextView) findViewById(R.id.front);
		// A clickable overlay catches touches while it fades to opaque white over two seconds;
		// fill-after keeps it white until onAnimationEnd runs.
		front.setClickable(true);
		front.setBackgroundColor(Color.WHITE);

		AlphaAnimation animation_front = new AlphaAnimation(0, 1.0f);
		animation_front.setDuration(2000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(this);
		front.startAnimation(animation_front);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation_tag == 1) {
			findViewById(R.id.progress).setVisibility(View.INVISIBLE);
			start_animation();
		} else {
			Intent intent = new Intent(SettingView.this, MultiSceneActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onStart() {
		// Runs each time the screen becomes visible.
		super.onStart();

		// 白い背景をフェードアウトする
		TextView front = (TextView) findViewById(R.id.front);
		front.setBackgroundColor(Color.WHITE);
		AlphaAnimation animation_front = new AlphaAnimation(1.0f, 0);
		animation_front.setDuration(2000);
		animation_front.setFillAfter(true);
		// With no listener, this fade-out never reaches onAnimationEnd, so it cannot start a
		// screen change.
		animation_front.setAnimationListener(null);
		front.startAnimation(animation_front);
	}

	/**
	 * 不要なボイスを削除する処理
	 * 
	 * @param v
	 */
	public void remove_voice(View v) {
		String message = getString(R.string.remove_description_0) + "\n";
		message += getString(R.string.remove_description_1);
		// Not cancellable, so the back key leaves it open; its only button opens the category
		// picker.
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(this)
				.setTitle(R.string.remove_title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(	R.string.review_go,
									(new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											show_picker();

										}
									}));

		AlertDialog alert = alert_builder.create();
		alert.show();
	}

	/**
	 * 削除するカテゴリの選択ダイアログを表示する
	 */
	public void show_picker() {

		// The saved selection is stored per character code and used as the initial delete target.
		int selection = A_Data.loadIntData(this, "selected_mode_" + A_Data.get_chara_code(this), 0);

		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		// 選択肢を構築
		Cursor c = db.query("addon_category", new String[] { getString(R.string.tb_cateogry), "addon_type" }, null, null, null, null, "category_index");

		c.moveToFirst();
		// Both arrays are sized to the row count. Columns follow the projection: 0 is the
		// displayed name, 1 is the addon_type.
		String[] item = new String[c.getCount()];
		String[] type = new String[c.getCount()];
		int count = 0;
		while (!c.isAfterLast()) {
			item[count] = c.getString(0);// 表示するカテゴリ名
			type[count] = c.getString(1);// addon_type
			c.moveToNext();
			count++;
		}
		c.close();
		db.close();
		final String types[] = type;
		final String items[] = item;

		// 現在の選択状況
		g_remove_target = (selection >= 0 && selection < items.length) ? selection : 0;

		AlertDialog.Builder builder = new AlertDialog.Builder(SettingView.this);
		builder.setTitle(getString(R.string.remove_picker_title));
		builder.setPositiveButton(getString(R.string.remove), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				// A single index picks both the folder suffix and the name shown in the completion
				// notice. An empty category table lists nothing to remove.
				if (g_remove_target < items.length) {
					remove_start(types[g_remove_target], items[g_remove_target]);
				}

			}
		});

		builder.setNegativeButton(getString(R.string.cancel), null);// なにもおきない
		// Each tap only records the index. Deletion happens only when the Remove button is
		// pressed.
		builder.setSingleChoiceItems(items, selection, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				g_remove_target = which;// 選択値を保存
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 追加コンテンツのフォルダを削除する
	 * 
	 * @param type
	 *            削除するaddon_type
	 * @param title
	 *            完了通知に表示するカテゴリ名
	 */
	private void remove_start(String type, String title) {
		// Two folder layouts are deleted. For app love_a and type voice2, these are
		// files/love_a_voice2 and files/love_a/voice2.
		String folder = getFilesDir().getPath() + "/" + A_Data.get_app_code(this) + "_" + type;
		A_File.deleteFile(new File(folder));

		// アプリのフォルダも削除
		folder = getFilesDir().getPath() + "/" + A_Data.get_app_code(this) + "/" + type;
		A_File.deleteFile(new File(folder));

		// The completion notice is shown after both delete calls, with the category name as its
		// title.
		A_Util.tiny_alert(this, title, getString(R.string.remove_complete));
	}

	/**
	 * 繰り返しの回数指定
	 */
	public void show_repeat() {
		// 選択肢構築

		String items[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.number_layout, items);
		// Defaults to 5 when nothing is saved. The value is also the checked position, so 5 marks
		// the label "5".
		int count = A_Data.loadIntData(this, "repeat_count", 5);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.repeat_picker_title).setSingleChoiceItems(adapter, count, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
				A_Data.saveIntData(SettingView.this, "repeat_count", i);
				// Refreshes the on-screen label from the value just saved.
				set_repeat_count();
			}
		}).create();

		dialog.show();
		// The size is set after show(), giving a full-width window 500 pixels high.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, 500);

	}

	private void set_repeat_count() {
		// Uses the same default of 5 as the picker, so the label and the dialog agree before
		// anything is saved.
		int count = A_Data.loadIntData(this, "repeat_count", 5);

		TextView count_txt = (TextView) findViewById(R.id.repeat_count);
		count_txt.setText("" + count);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Asks the VM for a collection once the activity is destroyed.
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
