/*
 * Runs an AndEngine activity that switches between a title scene and a main scene, plays character
 * voice clips from downloaded files or bundled raw resources, and lays Android views over the
 * render surface: a fade overlay, a download progress bar, a translation caption, ad views and a
 * bottom frame. Scenes and other senders reach the UI through local broadcasts with action
 * "kinenbi_activity", which are handled only between onResume and onPause. When a clip finishes,
 * onCustomCompletion receives a numeric tag that picks the next step, such as chaining sample
 * clips or checking collection completion. Accelerometer readings are thinned, filtered and
 * projected onto gravity, so a shake plays a voice in the main scene. Voice packs are listed from
 * the SQLite addon table, checked for missing files, downloaded and then selected; g_is_not_pause
 * marks exits to the app's own screens so that onPause leaves sound alone.
 */
package com.lannotro.asgard.lovetun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;

import jp.co.voyagegroup.android.fluct.jar.FluctView;

import net.nend.android.NendAdView;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;

/**
 * Implements A_OnCompletionListener to receive onCustomCompletion from the voice player,
 * AnimationListener for the end of the delayed overlay fade, and SensorEventListener for the
 * accelerometer.
 */
public class KinenbiActivity extends MultiSceneActivity implements
		A_OnCompletionListener, Animation.AnimationListener,
		SensorEventListener {

	/**
	 * Set in onCreate and used as the Context inside runnables, dialog builders and data calls;
	 * being static, it holds the most recently created instance.
	 */
	public static Activity g_activity = null;

	/**
	 * The title scene built by onCreateScene; later scene changes create new scenes without
	 * updating this field.
	 */
	private KinenbiTitleScene g_scene;

	/** センサーマネージャ */
	private SensorManager g_sensor_manager = null;
	/** センサー */
	private Sensor g_sensor = null;
	/**
	 * Counts accelerometer events ignored after a main scene starts; once it reaches
	 * DEF_SENSOR_SKIP_MAX (16), events are processed. s_binetsu_main_scene resets it to 0.
	 */
	private int g_sensor_first = 0;

	/**
	 * Threshold on the absolute gravity-direction component of linear acceleration (m/s² for the
	 * accelerometer) above which a shake plays a voice.
	 */
	private final int DEF_MAGNITUDE = 2;
	private final int DEF_SENSOR_SKIP_MAX = 16;

	/**
	 * Static, so every instance shares the last value written by onCreateEngineOptions.
	 */
	public static int camera_width;

	public static int camera_height;

	public Camera mCamera = null;
	public float g_height = 50.0f;;

	/**
	 * The single player for character voices; the activity is its listener only when a completion
	 * step is wanted, and onResume can continue a clip that onPause paused.
	 */
	private A_CustomPlayer g_voice_player = new A_CustomPlayer();

	/**
	 * True while the activity is being left for one of the app's own screens, so onPause skips
	 * pausing BGM and voice; onResume and a detected shake set it back to false.
	 */
	private boolean g_is_not_pause = false;

	/**
	 * Queue of sample clip names consumed one at a time in onCustomCompletion under tag 1000.
	 */
	private ArrayList<String> sample_array = new ArrayList<String>();
	/**
	 * Filled together by check_file: each URL to fetch and its target folder, which is null for a
	 * voice file and the sample folder for a sample clip; the URL count also scales the progress
	 * bar.
	 */
	private ArrayList<String> url_list = new ArrayList<String>();
	private ArrayList<String> path_list = new ArrayList<String>();

	/**
	 * Full pixel width of the progress bar taken from the layout, captured in onCreate before the
	 * bar is collapsed.
	 */
	private int progress_width = 0;

	/**
	 * Filled together by get_addon_index, so the addon_index and addon_code of one pack share a
	 * position; update_purchase, check_file and open_all_voice walk both lists in step.
	 */
	ArrayList<Integer> g_addon_arr = new ArrayList<Integer>();

	ArrayList<String> g_code_arr = new ArrayList<String>();

	@Override
	public EngineOptions onCreateEngineOptions() {
		// Sizes the camera to the point returned by A_Util.getDisplaySize and gives
		// RatioResolutionPolicy the same size, so the scene keeps that aspect ratio.
		DisplayMetrics mMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService("window");
		Display disp = wm.getDefaultDisplay();
		disp.getMetrics(mMetrics);
		float density = mMetrics.density;

		Point point = A_Util.getDisplaySize(this);
		camera_width = point.x;
		camera_height = point.y;
		mCamera = new Camera(0, 0, camera_width, camera_height);
		// 初期化パラメータ
		EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(
						camera_width, camera_height), mCamera);
		engineOptions.getAudioOptions().setNeedsSound(true);

		return engineOptions;
	}

	@Override
	protected Scene onCreateScene() {
		// ResourceUtilの用意。
		ResourceUtil.getInstance(this).resetAllTexture();
		// The first scene is also recorded in the scene array, so backToInitial and the size
		// checks in onPause count it.
		g_scene = new KinenbiTitleScene(this);
		getSceneArray().add(g_scene);
		return g_scene;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fades the front overlay out to reveal the scene, unless the download progress panel is
		// showing.
		start_animation();
	}

	/**
	 * Returns the measured height of the bottom frame, or 0 when the layout has no such view;
	 * before the first layout pass the measured height is 0 as well.
	 */
	public float get_height() {
		View frame_layout = (View) findViewById(R.id.bottom_frame);
		if (frame_layout != null) {
			return frame_layout.getMeasuredHeight();
		} else {
			return 0;
		}
	}

	@Override
	protected int getLayoutID() {
		// @formatter:off
		return R.layout.title_layout;
		// @formatter:on
	}

	@Override
	protected int getRenderSurfaceViewID() {
		// @formatter:off
		return R.id.renderview;
		// @formatter:on
	}

	@Override
	public void appendScene(KeyListenScene scene) {
		getSceneArray().add(scene);
	}

	@Override
	public void backToInitial() {
		// Only empties the scene array; the running scene itself is not changed here.
		getSceneArray().clear();
	}

	@Override
	public void refreshRunningScene(KeyListenScene scene) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returns false without handing the event to the superclass, so the activity's default key
		// handling, including the back key, does not run.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published first, so any code run from here on can use the static reference.
		g_activity = this;

		// A missing or empty character code is replaced by initialising character data with "a",
		// the code that check_complete also hard-codes.
		String code = A_Data.get_chara_code(this);
		if (code == null || code.equals("")) {
			A_Data.init_chara_data(this, "a");
		}

		A_DB.setDatabase(this);

		// ③画面のスリープ停止
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// ④「BGMと効果音両方の音量を変える」ための設定
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Records the designed width of the progress bar, then collapses it to 0 so that download
		// progress grows it from empty.
		ImageView graph_bar = (ImageView) findViewById(R.id.graph);

		LinearLayout.LayoutParams graph_bar_param = (LinearLayout.LayoutParams) graph_bar
				.getLayoutParams();
		progress_width = graph_bar_param.width;
		graph_bar_param.width = 0;
		graph_bar.setLayoutParams(graph_bar_param);
		init_sensor();

		// The caption's bottom margin is 22/128 of the hardware width: for 1080 px that is 1080 ×
		// 0.171875 = 185.6, truncated to 185.
		float per = (float) 22 / 128;
		View translation_layout = findViewById(R.id.translation);

		RelativeLayout.LayoutParams translation_param = (RelativeLayout.LayoutParams) translation_layout
				.getLayoutParams();

		translation_param.bottomMargin = (int) (A_Util
				.getHardwareSize(KinenbiActivity.this).x * per);

		translation_layout.setLayoutParams(translation_param);
	}

	@Override
	public void onPause() {
		// The sensor and the broadcast receiver are released first, so no shake or command reaches
		// the paused activity; local broadcasts sent in the meantime are not delivered here.
		super.onPause();
		if (g_sensor_manager != null) {
			g_sensor_manager.unregisterListener(this);
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mCommandRecivier);
		mRenderSurfaceView.onPause();

		// Calls onPauseGame, which stops mEngine, unless the game already reports itself paused.
		if (!isGamePaused()) {
			onPauseGame();
		}

		// Empties the scene list only when it holds more than one scene; a single recorded scene
		// is kept.
		if (getSceneArray() != null) {
			if (getSceneArray().size() > 1) {
				getSceneArray().clear();
			}
		}
		try {
			getResourceUtil().resetAllTexture();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the user leaves for another app (g_is_not_pause false), BGM pauses and a playing
		// voice pauses too; in the main scene the scene's voice is also stopped and the caption
		// cleared, so no stale text shows on return.
		if (!g_is_not_pause) {
			/** BGM停止 */
			BGM_Controller.pause_bgm();
			if (g_voice_player.isPlaying()) {
				/** 遷移ボタンによる実行ではない場合はボイスもストップ */
				g_voice_player.pause();
				/** メインシーンにいる場合 */
				if (getEngine().getScene() != null) {
					if (getEngine().getScene().getClass().getSimpleName()
							.equals("KinenbiMainScene")) {
						KinenbiMainScene scene = (KinenbiMainScene) getEngine()
								.getScene();
						scene.stop_voice();
						init_transration();
					}
				}
			}
		}
		// Ads are hidden on every pause, and set_ad picks one again in onResume.
		remove_ad();
		System.gc();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered for the same action string that stop_voice and onCustomCompletion put on
		// their intents.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mCommandRecivier,
				new IntentFilter("kinenbi_activity"));
		mRenderSurfaceView.onResume();
		onResumeGame();
		BGM_Controller.start_bgm();
		// Cleared on return, so a later pause caused by leaving the app pauses sound again.
		g_is_not_pause = false;

		// goto_tweet sets this flag before opening the share sheet, so the first resume after
		// sharing shows the follow prompt once and clears it.
		if (A_Data.loadBooleanData(this, "now_follow", false)) {
			A_Data.saveBooleanData(this, "now_follow", false);
			follow_twietter();
		}

		// Re-marks the free pack flag on every resume, and unlocks pack 1 when A_Util reports that
		// the named package is installed.
		A_Data.saveBooleanData(this, "addon_purchase_b_a_"
				+ 0 + "_free", true);
		// 指定アプリを所持している場合、追加パックを開封済みにする
		if (A_Util.check_and_write_addon_flg(this, "jp.sugarapps.situationkareshi")) {
			A_Data.saveBooleanData(this, "addon_purchase_b_a_"
					+ 0 + "_" + 1, true);
		}
		g_sensor_manager.registerListener(this, g_sensor,
				SensorManager.SENSOR_DELAY_NORMAL);


		set_ad(true);
		// Resumes the voice only when the player reports a position above 0, as it does after the
		// pause in onPause.
		if (g_voice_player.getCurrentPosition() > 0) {
			g_voice_player.start();
		}
	}

	/**
	 * Maps the "command" extra to a UI action and ignores missing or unknown commands;
	 * "transration" also reads a "text" extra for the caption. LocalBroadcastManager delivers on
	 * the main thread, so these view calls may touch views directly.
	 */
	private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String command = intent.getStringExtra("command");
				if (command != null) {
					if (command.equals("transration")) {
						String text = intent.getStringExtra("text");
						transration_appear(text);
					} else if (command.equals("init_transration")) {
						init_transration();
					} else if (command.equals("web_disappear")) {
						web_disappear();
					} else if (command.equals("web_appear")) {
						web_appear();
					} else if (command.equals("setting_activity")) {
						s_setting_activity();
					} else if (command.equals("bgm_start")) {
						bgm_start("bgm", true);
					} else if (command.equals("bgm_stop")) {
						bgm_stop();
					} else if (command.equals("show_picker")) {
						show_picker();
					}
				}
			}
		}
	};

	/** エンジンを停止する */
	@Override
	public synchronized void onPauseGame() {
		// Stops the engine rather than only pausing it; onResume calls onResumeGame to bring it
		// back.
		mEngine.stop();
	}

	/************ 画面遷移関連 ***********************/

	/**
	 * フロントエンドを消す
	 */
	public void s_disappear_frontend() {
		// Fades the front overlay in over 1 s and makes it clickable so that it takes touches
		// during a transition; start_animation fades it out again.
		runOnUiThread(new Runnable() {
			public void run() {
				// アニメーション設定
				TextView front = (TextView) findViewById(R.id.front);
				front.setClickable(true);

				AlphaAnimation animation_front = new AlphaAnimation(0, 1);
				animation_front.setDuration(1000);
				animation_front.setFillAfter(true);
				animation_front.setAnimationListener(null);
				front.startAnimation(animation_front);
			}
		});
	}

	/**
	 * 選択画面へ
	 */
	public void s_select_scene(int tag) {
		// Stops music and voice and sets g_is_not_pause before finishing, so onPause does not act
		// on the sound that was already stopped.
		bgm_stop();
		stop_voice();
		g_is_not_pause = true;
		Intent it = new Intent(this, TitleView.class);
		startActivity(it);
		finish();
	}

	/**
	 * タイトル画面へ
	 */
	public void s_binetsu_title_scene() {
		// Rebuilds the title scene: clears a multi-scene list, stops BGM, resets textures, then
		// sets and records the new scene and fades the overlay out.
		if (getSceneArray() != null) {
			if (getSceneArray().size() > 1) {
				getSceneArray().clear();
			}
		}
		bgm_stop();
		ResourceUtil.getInstance(this).resetAllTexture();
		KinenbiTitleScene scene = new KinenbiTitleScene(this);
		getEngine().setScene(scene);
		appendScene(scene);
		start_animation();
	}

	/**
	 * メイン画面へ
	 */
	public void s_binetsu_main_scene() {
		if (getSceneArray() != null) {
			if (getSceneArray().size() > 1) {
				getSceneArray().clear();
			}
		}
		// Restarts the 16-event sensor warm-up for the new main scene, so readings taken during
		// the transition do not trigger a voice.
		g_sensor_first = 0;
		bgm_stop();
		ResourceUtil.getInstance(this).resetAllTexture();
		KinenbiMainScene scene = new KinenbiMainScene(this);
		getEngine().setScene(scene);
		appendScene(scene);
		start_animation();
	}

	/**
	 * Unlike s_select_scene, this keeps the activity alive; g_is_not_pause stays true until
	 * onResume clears it, so BGM keeps playing behind the sub-screen. The three methods below
	 * follow the same pattern.
	 */
	public void s_purchase_activity() {
		g_is_not_pause = true;
		Intent it = new Intent(this, PurchaseView.class);
		startActivity(it);
	}

	public void s_album_activity() {
		g_is_not_pause = true;
		Intent it = new Intent(this, CollectionView.class);
		startActivity(it);
	}

	public void s_official_activity() {
		g_is_not_pause = true;
		Intent it = new Intent(this, OfficialView.class);
		startActivity(it);
	}

	public void s_setting_activity() {
		g_is_not_pause = true;
		Intent it = new Intent(this, SettingView.class);
		startActivity(it);
	}

	/************ 音声関連 ******************/
	/**
	 * BGMスタート
	 */
	public void bgm_start(String bgm_name, boolean is_first) {
		// Plays the named BGM at the saved volume (default 0.2), and only when the BGM switch is
		// on (default on).
		float vol = A_Data.loadFloatData(this, "bgm_volume", 0.2f);
		if (A_Data.loadBooleanData(this, "bgm_on_off", true)) {
			BGM_Controller.set_player(this, bgm_name, vol, true);
		}
	}

	public void bgm_stop() {
		BGM_Controller.stop_bgm();
	}

	/**
	 * Plays from the character folder at the saved voice volume (default 1.0) without looping;
	 * returns false if loading failed.
	 */
	public boolean speak_voice(final String name, final boolean is_listener,
			final int wait_time, final int tag, final boolean is_start) {
		float voice_vol = A_Data.loadFloatData(this, "voice_volume", 1.0f);
		return speak_voice(g_voice_player, name, is_listener, wait_time,
				tag, is_start, voice_vol, false);
	}

	private boolean speak_voice(A_CustomPlayer player, final String name,
			final boolean is_listener, final int wait_time, final int tag,
			final boolean is_start, float volume, boolean is_loop) {
		// is_rootがfalseの場合はキャラ別フォルダからファイルを取得する
		return speak_voice(player, name, is_listener, wait_time, tag, is_start,
				volume, is_loop, false);
	}

	// is_rootがtrueの場合はfilesディレクトリ直下からファイルを取得する
	private boolean speak_voice(A_CustomPlayer player, final String name,
			final boolean is_listener, final int wait_time, final int tag,
			final boolean is_start, float volume, boolean is_loop,
			boolean is_root) {
		// Each playback request restarts the sensor throttle, so the next processed shake event
		// comes at least four events later.
		g_sensor_count = 0;

		boolean is_loaded = true;
		try {
			String code = A_Data.get_chara_code(g_activity);
			// Looks first for <filesDir>/love_b/<character code>/<name>.mp3, e.g.
			// filesDir/love_b/a/kinenbi_check01.mp3 for code "a"; when that file is absent, the
			// name is resolved as a raw resource of this package.
			String folder = getFilesDir().getPath() + "/love_b/" + code + "/";
			if (is_root) {
				folder = getFilesDir().getPath() + "/";
			}

			if (A_File.returnFile(folder + name + ".mp3")) {
				FileInputStream fis = new FileInputStream(folder + name
						+ ".mp3");

				// The stream is closed in finally; MediaPlayer allows the descriptor to be closed
				// once setDataSource has returned.
				try {
					player.reset();
					player.setDataSource(fis.getFD());
					player.prepare();
				} finally {
					fis.close();
				}
			} else {
				int res_id = getResources().getIdentifier(name, "raw", getPackageName());
				Uri data = Uri.parse("android.resource://" + getPackageName()
						+ "/" + res_id);

				player.reset();
				player.setDataSource(this, data);
				player.prepare();
			}

			// Settings are applied after prepare; when the listener is set, the stored tag selects
			// the branch in onCustomCompletion.
			player.seekTo(0);
			player.setVolume(volume, volume);
			player.setLooping(is_loop);
			player.setTag(tag);
			player.setDelayTime(wait_time);
			// Only with is_listener does completion call back into onCustomCompletion; otherwise
			// the listener is cleared, so an earlier chain cannot continue.
			if (is_listener) {
				player.setListener(this);
			} else {
				player.setListener(null);
			}

			if (is_start) {
				player.start();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			is_loaded = false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			is_loaded = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			is_loaded = false;
		} catch (IOException e) {
			e.printStackTrace();
			is_loaded = false;
		}
		return is_loaded;
	}

	/**
	 * Clears the caption through the local broadcast, then stops the player and drops its
	 * listener, so no completion step runs for the stopped clip.
	 */
	public void stop_voice() {
		Intent intent = new Intent("kinenbi_activity");
		intent.putExtra("command", "init_transration");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		g_voice_player.stop();
		g_voice_player.setListener(null);
	}

	public void pause_voice() {
		g_voice_player.pause();
	}

	// カスタムコンプリートメソッド
	public void onCustomCompletion(int tag) {
		// Unknown tags do nothing.
		switch (tag) {

		// 起動回数とツイートカウンタを更新する
		case 100:
			// Counts completions of tag-100 clips. The review prompt appears only when the count
			// is exactly 5. The share prompt appears whenever the second counter reaches 10;
			// tweet_alert resets it to 0, and goto_tweet sets it to -50, so 60 more completions
			// are then needed.
			int counter = A_Data.loadIntData(this, "wakeup_counter", 0);
			counter++;
			A_Data.saveIntData(this, "wakeup_counter", counter);
			int twitter_counter = A_Data.loadIntData(this, "twitter_counter", 0);
			twitter_counter++;
			A_Data.saveIntData(this, "twitter_counter", twitter_counter);
			if (counter == 5) {
				// アラート出す
				review_alert();
			}
			if (twitter_counter >= 10) {
				// アラート出す
				tweet_alert();
			}
			break;

		// サンプル音声を順に再生する
		case 1000:
			// Chains the remaining samples: with [02, 03, 04] left, it plays 02 and leaves [03,
			// 04], then plays 03 and leaves [04]; the last clip plays with tag 1001 and a 500
			// delay and is not removed.
			if (sample_array.size() > 1) {
				speak_voice(sample_array.get(0), true, 100, 1000, true);
				sample_array.remove(0);
			} else {
				speak_voice(sample_array.get(0), true, 500, 1001, true);
			}
			break;
		case 1001:
			// Expects the title scene to be running when the last sample ends; it moves on to the
			// main scene and clears the caption.
			KinenbiTitleScene scene = (KinenbiTitleScene) getEngine().getScene();
			scene.start_binetsu_main();
			Intent intent = new Intent("kinenbi_activity");
			intent.putExtra("command", "init_transration");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			break;
		// メインシーンの音声再生終了時
		case 2000:
			// End of a main-scene clip: stop the scene's voice, clear the caption, then check
			// whether every voice is now unlocked.
			KinenbiMainScene court_scene = (KinenbiMainScene) getEngine()
					.getScene();
			court_scene.stop_voice();
			Intent trans_intent = new Intent("kinenbi_activity");
			trans_intent.putExtra("command", "init_transration");
			LocalBroadcastManager.getInstance(this).sendBroadcast(trans_intent);
			check_complete();
			break;
		default:
			break;
		}

	}

	public void check_complete() {
		// Runs until the completion flag for character "a" is set. It counts the voices of that
		// character, joined with the addon table and leaving out addon 8, whose boolean flag is
		// still false; a count of zero marks completion and grants the reward.
		if (!A_Data.loadBooleanData(this, "complete_" + "a")) {

			A_DB.check_db(this);

			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

			Cursor c = db
					.rawQuery(
							"select voice from voice_collection_"
									+ "a"
									+ "  as vc inner join addon on addon.addon_index = vc.addon_index  where addon.addon_index <> 8 ",
							null);
			c.moveToFirst();
			int count = 0;
			while (!c.isAfterLast()) {
				String voice = c.getString(0);
				// Each voice name is also its own boolean preference key; false, the default,
				// means not yet unlocked.
				if (!A_Data.loadBooleanData(g_activity, voice, false)) {
					count++;
				}
				c.moveToNext();
			}
			c.close();
			db.close();
			if (count == 0) {
				A_Data.saveBooleanData(this, "complete_" + "a", true);
				show_complete_message();
			}
		}
	}

	private void show_complete_message() {
		// Grants the completion pack flag, refreshes the purchased column, unlocks the voice of
		// addon 8 (the one excluded from the count) and shows the completion alert.
		A_Data.saveBooleanData(this, "addon_purchase_b_a_"
				+ "comp" + "_" + 0, true);
		update_purchase();

		String voice_name = A_DB.return_sql_result(this, "voice_collection_" + "a", "voice",
				"addon_index = 8; ");
		A_Data.saveBooleanData(this, voice_name,
				true);
		A_Util.tiny_alert(this,
				getString(R.string.love_b_complete_title),
				getString(R.string.love_b_complete_description));
	}

	public void speak_sample_voice() {
		// Starts the four-clip sample chain: the first clip plays at once with tag 1000 and is
		// removed, leaving three for onCustomCompletion.
		sample_array.clear();
		sample_array.add("kinenbi_check01");
		sample_array.add("kinenbi_check02");
		sample_array.add("kinenbi_check03");
		sample_array.add("kinenbi_check04");
		speak_voice(sample_array.get(0), true, 100, 1000, true);
		sample_array.remove(0);
	}

	public void download_alert(final String title) {
		// Tag 0 means the finished download switches no voice pack.
		download_alert(title, 0);
	}

	public void download_alert(final String title, final int tag) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// With no active network only an error alert is shown; otherwise the user confirms
				// in a non-cancelable dialog before download_start runs with the given tag.
				ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo nInfo = cm.getActiveNetworkInfo();
				if (nInfo == null) {
					A_Util.tiny_alert(g_activity,
							getString(R.string.dl_network_error_title),
							getString(R.string.dl_network_error));
				} else {

					// 通信状態＝WIFIか否かの判断が必要であればここに処理を追記する

					AlertDialog.Builder alert_builder = new AlertDialog.Builder(
							g_activity).setTitle(title)
							.setMessage(R.string.download_description)
							.setCancelable(false)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											download_start(tag);
										}
									})
							.setNegativeButton(R.string.no, null);
					alert_builder.show();
				}
			}

		});
	}

	/**
	 * Replaces both parallel lists with one row per addon_index of the given addon_type, which is
	 * the character code at every call site here.
	 */
	private void get_addon_index(String addon_type) {
		g_addon_arr.clear();
		g_code_arr.clear();

		A_DB.check_db(this);

		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

		Cursor c = db.query("addon", new String[] { "addon_index", "addon_code"}, "addon_type = " + "'" + addon_type + "' group by addon_index ", null, null, null, "addon_type");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			g_addon_arr.add(c.getInt(0));
			g_code_arr.add(c.getString(1));
			c.moveToNext();
		}
		c.close();
		db.close();
	}

	public boolean check_file() {
		// Rebuilds url_list and path_list and returns true when at least one file is missing.
		// Voice files are checked under filesDir/love_b/<code>/ for packs that are purchased or
		// have no addon code; sample clips with a data_url in the addon table are checked under
		// filesDir/love_b_<code>/sample/.
		url_list.clear();
		path_list.clear();

		A_DB.check_db(this);
		String code = A_Data.get_chara_code(this);

		get_addon_index(code);
		// update_purchase has to follow get_addon_index, since it reads the lists just filled.
		update_purchase();

		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();

		for (int i = 0; i < g_addon_arr.size(); i++) {
			int addon_index = g_addon_arr.get(i);
			String addon_code = g_code_arr.get(i);
			boolean flg = A_Data.loadBooleanData(this, "addon_purchase_" + addon_code, false);
			if (flg || (addon_code == null || addon_code.equals(""))) {
				Cursor c = db.query("voice_collection_" + code, new String[] {"voice", "data_url", "base_face", "touch" }, "addon_index = " + addon_index + " and addon_type ='"+ code + "'",
						null, null, null, "addon_type");
				c.moveToFirst();
				while (!c.isAfterLast()) {
					MyLog.show(this, g_addon_arr.size() + " code" + code);
					String folder = getFilesDir().getPath() + "/love_b/" + code + "/";
					if (!A_File.returnFile(folder + c.getString(0)+ ".mp3")) {
						url_list.add(c.getString(1));
						MyLog.show(this, c.getString(1));
						// A null path goes with each voice URL; both lists are appended together,
						// so they stay the same length.
						path_list.add(null);
					}
					c.moveToNext();
				}
				c.close();
			}
		}
		Cursor sample = db.query("addon", new String[] { "voice_name", "data_url" }, "data_url" + " is not null and addon_type ='"
								+ code + "'", null, null, null, "addon_type");
		sample.moveToFirst();
		while (!sample.isAfterLast()) {
			String folder = getFilesDir().getPath() + "/love_b_"+ code + "/sample/";
			if (!A_File.returnFile(folder + sample.getString(0)+ ".mp3")) {
				url_list.add(sample.getString(1));
				path_list.add(folder);
			}
			sample.moveToNext();
		}
		sample.close();

		db.close();

		return url_list.size() > 0;
	}

	public void update_purchase() {
		// Writes the purchase flag into the addon table with inverted numbers: purchased = 0 when
		// the preference flag is true and 1 when it is false. Only codes currently held in
		// g_code_arr are updated.
		for (int i = 0; i < g_addon_arr.size(); i++) {
			String addon_code = g_code_arr.get(i);
			boolean flg = A_Data.loadBooleanData(this, "addon_purchase_" + addon_code, false);

			A_DB.execute_sql(this, "update addon set purchased = "+ (flg ? 0 : 1) + " where addon_code is not null and addon_code = '"+ addon_code + "';");
		}
	}

	private void download_start(int tag) {
		// Remembered for downlaod_finish, which switches to this picker position after a
		// successful download.
		g_download_position = tag;

		TextView progress = (TextView) findViewById(R.id.progress_text);
		progress.setText("0/" + url_list.size());

		TextView front = (TextView) findViewById(R.id.front);
		front.setBackgroundColor(Color.argb(192, 0, 0, 0));
		front.setClickable(true);

		AlphaAnimation animation_front = new AlphaAnimation(0, 1);
		animation_front.setDuration(500);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(null);
		front.startAnimation(animation_front);

		View progress_layout = findViewById(R.id.progress);
		progress_layout.setVisibility(View.VISIBLE);

		try {
			// The callback is looked up by name through reflection, so renaming downlaod_finish or
			// changing its int parameter makes getMethod throw, and no download starts.
			Method finish = KinenbiActivity.class.getMethod("downlaod_finish",
					int.class);
			// Downloads into temp.zip under filesDir; the helper receives both lists and reports
			// back through the method passed in.
			new A_DownloadAssist(this, finish, url_list, path_list,
					getFilesDir() + "/temp.zip", true, "ZIP_PASSWORD_PLACEHOLDER");

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Callback from the download helper. Values 0 and above report progress; -300 and -200 (a file
	 * that could not be unpacked) mean an error and -100 means done.
	 */
	public void downlaod_finish(final int no) {
		// 進捗表示
		if (no > -1) {
			// View changes are posted to the UI thread. With progress_width 300 and 4 URLs, each
			// step is 300/4 = 75 px, so no = 2 gives a 150 px bar and the text "3/4".
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ImageView graph_bar = (ImageView) findViewById(R.id.graph);
					LinearLayout.LayoutParams graph_bar_param = (LinearLayout.LayoutParams) graph_bar
							.getLayoutParams();
					graph_bar_param.width = no
							* (progress_width / url_list.size());
					graph_bar.setLayoutParams(graph_bar_param);

					TextView progress = (TextView) findViewById(R.id.progress_text);
					progress.setText((no + 1) + "/" + url_list.size());

				}
			});

		}

		// Error and done cases show an alert or the final count, then fade the overlay out after 2
		// s; unlike the progress update, they run on the caller's thread.
		switch (no) {
		// エラー
		case -300:
			A_Util.tiny_alert(this,
					getString(R.string.dl_connection_error_title),
					getString(R.string.dl_connection_error));
			start_delay_animation();
			break;
		case -200:
			A_Util.tiny_alert(this,
					getString(R.string.dl_connection_error_title),
					getString(R.string.dl_error));
			start_delay_animation();
			break;
		// 完了
		case -100:
			TextView progress = (TextView) findViewById(R.id.progress_text);
			progress.setText(url_list.size() + "/" + url_list.size());
			start_delay_animation();
			// Position 0, which the one-argument download_alert also passes, leaves the mode
			// unchanged; a later picker position selects its total_index.
			if (g_download_position > 0) {
				change_mode(g_total_index.get(g_download_position));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fades the front overlay from opaque to clear over 1 s and makes it unclickable; this is
	 * skipped while the progress panel is visible, so a running download stays covered.
	 */
	public void start_animation() {
		runOnUiThread(new Runnable() {
			public void run() {

				View proress_layout = findViewById(R.id.progress);
				if (proress_layout.getVisibility() != View.VISIBLE) {
					TextView front = (TextView) findViewById(R.id.front);
					front.setClickable(false);
					AlphaAnimation animation_front = new AlphaAnimation(1, 0);

					animation_front.setDuration(1000);
					animation_front.setFillAfter(true);
					animation_front.setAnimationListener(null);
					front.startAnimation(animation_front);
				}
			}
		});
	}

	// 2秒の遅延を設定して消す
	public void start_delay_animation() {
		// Waits 2 s, then fades from half to zero opacity over 1 s; this activity is the listener,
		// so onAnimationEnd then hides the progress panel and restores the white background.
		TextView front = (TextView) findViewById(R.id.front);

		AlphaAnimation animation_front = new AlphaAnimation(0.5f, 0f);
		front.setClickable(false);
		animation_front.setStartOffset(2000);
		animation_front.setDuration(1000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(this);
		front.startAnimation(animation_front);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Undoes the changes from download_start: the progress panel is hidden and the overlay
		// goes back to white for later fades.
		findViewById(R.id.progress).setVisibility(View.INVISIBLE);
		TextView front = (TextView) findViewById(R.id.front);
		front.setBackgroundColor(Color.WHITE);
		front.setClickable(false);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	public void review_alert() {

		// A non-cancelable prompt centred by A_Util; the positive button opens the review URL from
		// resources.
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(R.string.review_title)
				.setMessage(R.string.review)
				// マーケットへリンク
				.setPositiveButton(getString(R.string.review_go),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								goto_review();
							}
						}).setNegativeButton(getString(R.string.review_no), null);

		AlertDialog alert = alert_builder.create();
		A_Util.set_dialog_center(this, alert);
		alert.show();

	}

	private void goto_review() {
		String url = this.getString(R.string.google_japan_url);
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	/** ツイート促すダイアログ */
	private void tweet_alert() {
		// Resets the share counter as soon as the prompt shows, whatever the user picks, so it
		// returns after 10 more counted completions.
		A_Data.saveIntData(this, "twitter_counter", 0);
		int title = R.string.tweet_alert_love_b;
		int message = R.string.tweet_alert_message_love_b;
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(title)
				.setMessage(message)
				// OKボタン
				.setPositiveButton(getString(R.string.send),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								goto_tweet();
							}
						}).setNegativeButton(getString(R.string.cancel), null);

		AlertDialog alert = alert_builder.create();
		A_Util.set_dialog_center(this, alert);
		alert.show();
	}

	public void goto_tweet() {
		// Pushes the counter to -50 after sharing and arms the follow prompt for the next
		// onResume.
		A_Data.saveIntData(this, "twitter_counter", -50);
		A_Data.saveBooleanData(this, "now_follow", true);

		String message = getString(R.string.tweet_share_message_love_b);

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		shareIntent.setType("text/plain");
		startActivity(shareIntent);
	}

	private void follow_twietter() {
		// A dialog with a title only; the positive button opens the URL held in a string resource.
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle(R.string.tweet_follow)
				.setMessage(null)
				// OKボタン
				.setPositiveButton(getString(R.string.follow),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								goto_follow();
							}
						}).setNegativeButton(getString(R.string.cancel), null);

		AlertDialog alert = alert_builder.create();
		A_Util.set_dialog_center(this, alert);
		alert.show();
	}

	private void goto_follow() {
		String url = this.getString(R.string.twitter_url);
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/******************************************************
	 * 翻訳テキスト
	 ******************************************************/

	// 翻訳テキストの消去
	public void init_transration() {
		// Clears and hides the caption; it is reached both directly and through the
		// init_transration broadcast.
		View v = findViewById(R.id.translation);
		((TextView) v.findViewById(R.id.transration_text)).setText("");
		v.setVisibility(View.INVISIBLE);
	}

	// 翻訳テキストの表示
	public void transration_appear(final String text) {
		// The caption setting defaults to on only when the tb_serifu resource equals "serifu_en";
		// when it is off, the caption view is left as it is.
		boolean trans_flg = A_Data.loadBooleanData(KinenbiActivity.this, "translation",
				getString(R.string.tb_serifu).equals("serifu_en"));
		if (trans_flg) {
			View v = findViewById(R.id.translation);
			v.setVisibility(View.VISIBLE);
			TextView textview = (TextView) v
					.findViewById(R.id.transration_text);

			AlphaAnimation animation = new AlphaAnimation(0, 1);
			animation.setDuration(300);
			textview.startAnimation(animation);
			textview.setText(text);
		}
	}

	/******************************************************
	 * センサー関連
	 * 
	 ******************************************************/

	private void init_sensor() {
		// センサーマネージャを取得する
		g_sensor_manager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// 加速度センサーを取得する
		g_sensor = g_sensor_manager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private int g_sensor_count = 0;

	@Override
	public void onSensorChanged(SensorEvent event) {
		// After the 16-event warm-up, only every fourth event reaches action_sensor_event: the
		// counter goes 0→1→2→3, and the event that finds it at 3 is processed and resets it.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (g_sensor_first < DEF_SENSOR_SKIP_MAX) {
				g_sensor_first++;
			} else {
				if (g_sensor_count < 3) {
					g_sensor_count++;
				} else {
					action_sensor_event(event);
					g_sensor_count = 0;
				}
			}
		}
	}

	/**
	 * Running low-pass estimate of gravity per axis, kept between events; it starts at zero, so
	 * the first processed readings count mostly as linear motion.
	 */
	private float[] currentOrientationValues = { 0.0f, 0.0f, 0.0f };
	private float[] currentAccelerationValues = { 0.0f, 0.0f, 0.0f };

	private void action_sensor_event(SensorEvent event) {
		// Low-pass filter with factor 0.1: a reading of 10 on an axis whose estimate is 0 moves
		// the estimate to 1.0 and leaves 9.0 as linear acceleration.
		currentOrientationValues[0] = event.values[0] * 0.1f
				+ currentOrientationValues[0] * (1.0f - 0.1f);
		currentOrientationValues[1] = event.values[1] * 0.1f
				+ currentOrientationValues[1] * (1.0f - 0.1f);
		currentOrientationValues[2] = event.values[2] * 0.1f
				+ currentOrientationValues[2] * (1.0f - 0.1f);
		// 加速度(重力を含む) - 重力グラフ = 線形加速度
		currentAccelerationValues[0] = event.values[0]
				- currentOrientationValues[0];
		currentAccelerationValues[1] = event.values[1]
				- currentOrientationValues[1];
		currentAccelerationValues[2] = event.values[2]
				- currentOrientationValues[2];

		double grav = gravityDirectionMagnitudeForMotion(
				currentAccelerationValues[0], currentAccelerationValues[1],
				currentAccelerationValues[2], currentOrientationValues[0],
				currentOrientationValues[1], currentOrientationValues[2]);

		// 有効な項目なら効果音を出す
		validateGravityDirectionMagnitude(grav);
	}

	// 線形加速度の重力方向成分を求める
	private double gravityDirectionMagnitudeForMotion(double ax, double ay,
			double az, double gx, double gy, double gz) {
		// Projects the linear acceleration onto the gravity estimate as |a|·cos θ, i.e. the dot
		// product divided by |g|. For a = (0,0,3) and g = (0,0,9.8) this gives 3 × 29.4 / 29.4 =
		// 3.0, which exceeds DEF_MAGNITUDE.
		double la_grav = Math.sqrt(Math.pow(ax, 2) + Math.pow(ay, 2)
				+ Math.pow(az, 2)); // 線形加速度の大きさ
		double inner = (ax * gx + ay * gy + az * gz); // 内積の計算
		double gravity = la_grav
				* (inner / (Math.sqrt((Math.pow(ax, 2) + Math.pow(ay, 2) + Math
						.pow(az, 2)) * (Math.pow(gx, 2) + Math.pow(gy, 2) + Math
						.pow(gz, 2))))); // 線形加速度の重力方向成分
		// Rounds to two decimals; a zero vector makes the ratio NaN, Math.round(NaN) is 0, and the
		// result is then 0.0.
		double gravity_r = Math.round(gravity * 100) / 100.0; // 小数点以下2桁に丸める
		return gravity_r;
	}

	private void validateGravityDirectionMagnitude(double g) {
		// Acts only while the running scene's class name starts with KinenbiMainScene; an |g|
		// above 2 asks the scene for voice 4 and clears g_is_not_pause.
		Scene current_scene = getEngine().getScene();
		if (current_scene == null) {
			return;
		}

		if (!current_scene.getClass().getSimpleName().startsWith("KinenbiMainScene")) {
			return;
		}

		KinenbiMainScene scene = (KinenbiMainScene) getEngine().getScene();
		if (scene == null) {
			return;
		}

		if (Math.abs(g) > DEF_MAGNITUDE) {
			g_is_not_pause = false;
			scene.speak_voice(4);
		}
	}

	/********************************************************
	 * メニュー関連
	 ********************************************************/

	// 各種メニュー画面へ飛ぶ処理
	public void click_menu(View v) {
		// Layout click handler: the view's tag is parsed as an integer, and a non-numeric tag
		// makes parseInt throw NumberFormatException.
		int tag = Integer.parseInt(v.getTag().toString());
		select_menu(tag);
	}

	public boolean select_menu(int tag) {
		// Returns false only for tags outside 0–3. Tags 2 and 3 set and clear the same entries:
		// the voices of addons 3 and 8 for the current character and the two comp purchase flags.
		boolean result = true;
		switch (tag) {
		// 全部ONにする
		case 0:
			open_all_voice(true);
			break;
		// 全部OFFにする
		case 1:
			open_all_voice(false);
			break;
		// デバッグメニュー
		case 2:
			String voice_name_0 = A_DB.return_sql_result(this,
					"voice_collection_" + A_Data.get_chara_code(this), "voice",
					"addon_index = 3; ");
			A_Data.saveBooleanData(this, voice_name_0, true);

			String voice_name_1 = A_DB.return_sql_result(this,
					"voice_collection_" + A_Data.get_chara_code(this), "voice",
					"addon_index = 8; ");
			A_Data.saveBooleanData(this, voice_name_1, true);

			String item_code = A_Data.get_chara_code(this) + "_comp_";

			A_Data.saveBooleanData(this, "addon_purchase_a_"
					+ item_code + 0, true);
			A_Data.saveBooleanData(this, "addon_purchase_a_"
					+ item_code + 1, true);
			break;
		// デバッグメニュー
		case 3:
			String voice_name_b = A_DB.return_sql_result(this,
					"voice_collection_" + A_Data.get_chara_code(this), "voice",
					"addon_index = 3; ");
			A_Data.saveBooleanData(this, voice_name_b, false);

			String voice_name_c = A_DB.return_sql_result(this,
					"voice_collection_" + A_Data.get_chara_code(this), "voice",
					"addon_index = 8; ");
			A_Data.saveBooleanData(this, voice_name_c, false);

			item_code = A_Data.get_chara_code(this) + "_comp_";

			A_Data.saveBooleanData(this, "addon_purchase_a_"
					+ item_code + 0, false);
			A_Data.saveBooleanData(this, "addon_purchase_a_"
					+ item_code + 1, false);
			break;

		default:
			result = false;
			break;
		}
		return result;
	}

	// 音声をOnにするかOffにするか
	public void open_all_voice(boolean visible_flg) {

		// Sets the unlock flag to visible_flg for every voice in packs that are purchased or have
		// no addon code, the same selection check_file uses.
		A_DB.check_db(this);
		String code = A_Data.get_chara_code(this);
		get_addon_index(code);

		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		for (int i = 0; i < g_addon_arr.size(); i++) {
			int addon_index = g_addon_arr.get(i);
			String addon_code = g_code_arr.get(i);
			boolean flg = A_Data.loadBooleanData(this, "addon_purchase_" + addon_code, false);
			if (flg || (addon_code == null || addon_code.equals(""))) {
				Cursor c = db.query("voice_collection_" + code, new String[] { "voice", "data_url", "base_face", "touch" }, "addon_index = " + addon_index + " and addon_type ='"
					+ code + "'", null, null, null, "addon_type");
				c.moveToFirst();
				while (!c.isAfterLast()) {
					A_Data.saveBooleanData(this, c.getString(c.getColumnIndex("voice")), visible_flg);
					c.moveToNext();
				}
				c.close();
			}
		}
		db.close();
	}

	public void show_picker() {
		// Builds the voice pack picker on the UI thread from the enabled addons of the current
		// character, excluding purchase_type 99 and ordered by total_index; the label column name
		// comes from a string resource. Unpurchased packs with a nonzero total_index get the
		// not-purchased suffix, and g_total_index and g_addon_code are refilled in row order, so a
		// dialog position maps onto both lists directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				g_total_index.clear();
				g_addon_code.clear();
				String code = A_Data.get_chara_code(g_activity);
				int selection = A_Data.loadIntData(g_activity, "selected_mode", 0);
				A_DB.check_db(g_activity);
				SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
				Cursor c = db.query("addon", new String[] { getString(R.string.tb_short_title), "total_index",
									"addon_code" }, "purchase_type <> 99" + " and enabled = 0" + " and addon_type ='" + code + "'", null, null, null, "total_index");
				c.moveToFirst();
				String[] items = new String[c.getCount()];

				int count = 0;

				while (!c.isAfterLast()) {
					boolean flg = A_Data.loadBooleanData(g_activity, "addon_purchase_" + c.getString(2), false);

					if (!flg && c.getInt(1) != 0) {
						items[count] = c.getString(0) + getString(R.string.not_purchase);
					} else {
						items[count] = c.getString(0);
					}

					g_total_index.add(c.getInt(1));
					g_addon_code.add(c.getString(2));
					c.moveToNext();
					count++;
				}

				c.close();
				db.close();

				AlertDialog.Builder builder = new AlertDialog.Builder(g_activity);

				// アラートダイアログのタイトルを設定します
				builder.setTitle(KinenbiActivity.this.getString(R.string.kinenbi_voicepack));

				// Preselects the last row whose total_index equals the saved selected_mode,
				// falling back to row 0; e.g. saved 3 with rows [0, 2, 3] selects position 2.
				int pos = 0;
				for (int i = 0; i < g_total_index.size(); i++) {
					int sel = g_total_index.get(i);
					if (sel == selection) {
						pos = i;
					}
				}

				builder.setNegativeButton(KinenbiActivity.this.getString(R.string.cancel), null);

				builder.setSingleChoiceItems(items, pos, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int position) {
						dialog.dismiss();
						select_voicepack(position);
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * Filled per picker row by show_picker; select_voicepack and downlaod_finish pass the chosen
	 * entry to change_mode.
	 */
	private ArrayList<Integer> g_total_index = new ArrayList<Integer>();

	private ArrayList<String> g_addon_code = new ArrayList<String>();

	// The picker position to switch to once its download is done; 0 switches nothing.
	private int g_download_position = 0;

	private void select_voicepack(final int position) {

		// Position 0 switches without any purchase or file check. A purchased pack first downloads
		// its missing files and switches once the download finishes, or switches at once when
		// nothing is missing; an unpurchased pack leads to a prompt to open the purchase screen.
		boolean flg = A_Data.loadBooleanData(KinenbiActivity.this, "addon_purchase_" + g_addon_code.get(position), false);
		// 通常ボイスorフリーパック
		if (position == 0) {
			change_mode(g_total_index.get(position));
		} else if (flg) {
			if (check_file()) {
				download_alert(A_Data.get_title(KinenbiActivity.this), position);
			} else {
				change_mode(g_total_index.get(position));
			}
		} else {

			new AlertDialog.Builder(this)

			.setTitle(R.string.purchase_title)

			.setMessage(R.string.purchase_goto_shop)

			.setCancelable(false)

			.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							s_purchase_activity();
						}
					}

			)
					.setNegativeButton(R.string.no, null)

					.show();
		}
	}

	private void change_mode(int position) {

		Log.v("Comment", "position" + position);
		// Saves the total_index as selected_mode, then casts the running scene so it can refresh;
		// the cast succeeds only while a KinenbiMainScene is running.
		A_Data.saveIntData(this, "selected_mode", position);

		KinenbiMainScene scene = (KinenbiMainScene) getEngine().getScene();
		scene.change_selection();
	}

	/********************** ad用 ************************/
	/** 広告セット、表示 */
	private void set_ad(boolean start) {
		if (start) {
			Random random = new Random();
			// nextInt(100) yields 0–99, so values 76–99 (24%) show the first ad view and 0–75
			// (76%) the other; hiding is left to remove_ad on pause.
			int rnd = random.nextInt(100);
			if (rnd > 75) {
				NendAdView nend = (NendAdView) findViewById(R.id.nend);
				nend.setVisibility(View.VISIBLE);
			} else {
				FluctView fluct = (FluctView) findViewById(R.id.fluct);
				fluct.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 広告を消す */
	private void remove_ad() {
		// Both views are set to GONE, each null-checked in case the layout lacks it.
		NendAdView nend = (NendAdView) findViewById(R.id.nend);
		FluctView fluct = (FluctView) findViewById(R.id.fluct);
		if (nend != null) {
			nend.setVisibility(View.GONE);
		}
		if (fluct != null) {
			fluct.setVisibility(View.GONE);
		}
	}

	public void web_disappear() {
		MyLog.show(this, "disappear");
		// INVISIBLE keeps the frame's space, so get_height still reports its measured height while
		// it is hidden.
		View layout = findViewById(R.id.bottom_frame);
		layout.setVisibility(View.INVISIBLE);
	}

	public void web_appear() {
		View layout = findViewById(R.id.bottom_frame);
		layout.setVisibility(View.VISIBLE);
	}

}
