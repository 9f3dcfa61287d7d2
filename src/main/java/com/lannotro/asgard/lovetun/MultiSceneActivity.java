/*
 * Runs every screen of the app inside one AndEngine layout activity: it builds a title or main
 * scene for the app code stored by A_Data, plays voice clips through one shared A_CustomPlayer,
 * and wraps the GL view with an overlay, a translation caption, a download progress bar and banner
 * areas. Other code drives it by sending local broadcasts with action main_activity, which
 * mCommandRecivier maps to methods between onResume and onPause. Voice completions come back
 * through onCustomCompletion by tag, and these chain the sample playback, the usage counters and
 * the completion check. Voice-pack selection runs from show_picker through select_voicepack,
 * check_file, download_start and downlaod_finish, and ends in change_mode, which stores the pack
 * for the current character and refreshes the scene. Accelerometer readings are filtered, and one
 * past a threshold makes a main scene speak.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

import jp.co.imobile.sdkads.android.ImobileSdkAd;

import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdView;
import net.zucks.listener.AdInterstitialListener;
import net.zucks.view.AdBanner;
import net.zucks.view.AdInterstitial;

import org.andengine.engine.Engine;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.SimpleLayoutGameActivity;

import tools.Util;

/**
 * Besides the game activity role, it is the accelerometer listener, the animation listener for
 * start_delay_animation and the A_OnCompletionListener for every voice clip started with mode set
 * to true.
 */
public abstract class MultiSceneActivity extends SimpleLayoutGameActivity implements SensorEventListener, Animation.AnimationListener, A_OnCompletionListener {
	//	カメラの横サイズ
	public static int camera_width;
	//	カメラの縦サイズ
	public static int camera_height;
	//	アクティビティ
	public static Activity g_activity = null;
	//	音声再生プレイヤー
	private A_CustomPlayer g_voice_player = new A_CustomPlayer();
	//	自動的にStopしないフラグ
	private boolean g_is_not_pause = false;
	//	広告機能
	private MovieView movie = null;
	//	音声サンプル
	private ArrayList<String> sample_array = new ArrayList<String>();
	
	//	センサー
	private SensorManager g_sensor_manager = null;
	/**
	 * Looked up in init_sensor, registered in onResume and unregistered in onPause.
	 */
	private Sensor g_sensor = null;
	/**
	 * Counts accelerometer events dropped at the start; mainScene resets it to 0, so the first
	 * DEF_SENSOR_SKIP_MAX (16) readings after entering a main scene are ignored.
	 */
	public int g_sensor_first = 0;
	/**
	 * Threshold in m/s² on the absolute projected motion; only a rounded value strictly above 2
	 * makes speakSensor run.
	 */
	private final int DEF_MAGNITUDE = 2;
	private final int DEF_SENSOR_SKIP_MAX = 16;
	/**
	 * Counts events skipped between processed ones; with the limit of 3, only every fourth event
	 * after the initial skip reaches action_sensor_event, and speak_voice resets it to 0.
	 */
	public int g_sensor_count = 0;
	/**
	 * Low-pass estimate of gravity, moved 10 percent toward each processed reading and starting
	 * from zero.
	 */
	private float[] currentOrientationValues = { 0.0f, 0.0f, 0.0f };
	/**
	 * Raw reading minus the gravity estimate, the part of the reading that comes from motion.
	 */
	private float[] currentAccelerationValues = { 0.0f, 0.0f, 0.0f };
	
	/** リソース管理 */
	private ResourceUtil mResourceUtil;
	/** シーン管理 */
	private ArrayList<KeyListenScene> mSceneArray;
	
	/** インタースティシャル */
	private AdInterstitial mAdInterstitial = null;
	
	/**
	 * 受信したbroadcastからonReceive()が呼ばれる
	 */
	private BroadcastReceiver mCommandRecivier = new BroadcastReceiver() {
		// LocalBroadcastManager delivers on the main thread, so the handlers may touch views
		// directly; an intent without a command extra, or with a command not listed below, does
		// nothing.
		@Override
		// 受信したIntentのcommandを判別して処理を実行
		public void onReceive(Context context, Intent intent) {
			// 受信したIntentを取得
			if (intent != null) {
				// putExtraでつけた名前からデータを取得
				String command = intent.getStringExtra("command");
				if (command != null) {
					if (command.equals("transration")) {
						// Only transration carries a second extra, the caption text to show.
						String text = intent.getStringExtra("text");
						transration_appear(text);
					} else if (command.equals("init_transration")) {
						init_transration();
					} else if (command.equals("web_disappear")) {
						web_disappear();
					} else if(command.equals("web_appear")) {
						web_appear();
					} else if(command.equals("setting_activity")) {
						s_setting_activity();
					} else if(command.equals("bgm_start")) {
						bgm_start("bgm", true);
					} else if(command.equals("bgm_stop")) {
						bgm_stop();
					} else if(command.equals("mainScene")) {
						mainScene();
					} else if(command.equals("titleScene")) {
						titleScene();
					} else if(command.equals("show_picker")) {
						show_picker();
					}
				}
			}
		}
	};
	//	ダウンロードURLと保存先
	private ArrayList<String> url_list = new ArrayList<String>();
	/**
	 * Parallel to url_list: index i holds the target folder for URL i, or null for pack voices,
	 * which check_file adds without a folder.
	 */
	private ArrayList<String> path_list = new ArrayList<String>();
	/**
	 * Full width of the progress graph read from the layout in onCreate; downlaod_finish draws the
	 * bar as a fraction of it.
	 */
	private int progress_width = 0;
	//	追加パッケージのインデックス
	ArrayList<Integer> g_addon_arr = new ArrayList<Integer>();
	//	追加パッケージのコード
	ArrayList<String> g_code_arr = new ArrayList<String>();
	//	インデックス
	private ArrayList<Integer> g_total_index = new ArrayList<Integer>();
	//	追加パッケージのコード
	private ArrayList<String> g_addon_code = new ArrayList<String>();
	// The picker position to switch to once its download is done; 0 switches nothing.
	private int g_download_position = 0;
	
	/**
	 * super.onCreate must run first, because the AndEngine base activity builds the engine and
	 * sets the title_layout content view there; every findViewById below depends on those views
	 * existing.
	 */
	@Override
	// 生成
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		g_activity = this;
		//	キャラクターコードが取得できなかった場合
		String code = A_Data.get_chara_code(this);
		// A missing or empty character code is seeded with a before anything else reads it, since
		// the folder paths and preference keys below concatenate the code.
		if(code == null || code.equals("")) {
			//	デフォルト値をセット
			A_Data.init_chara_data(this, "a");
		}
		//	データベースを設定
		A_DB.setDatabase(this);
		//	画面を消灯させない
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//	音量を変更するキーでなボリュームを変更可能にする
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//	プログレスバーの幅を保持して0にする
		ImageView image = (ImageView) findViewById(R.id.graph);
		// The graph starts empty: its layout width is kept in progress_width and set to 0, and
		// downlaod_finish grows it as files finish.
		LinearLayout.LayoutParams progress_params = (LinearLayout.LayoutParams)image.getLayoutParams();
		progress_width = progress_params.width;
		progress_params.width = 0;
		image.setLayoutParams(progress_params);
		
		//	翻訳テキストの位置
		View translation = findViewById(R.id.translation);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) translation.getLayoutParams();
		// Bottom margin scales 55 units per 320 of hardware width; a 1080-pixel-wide device gives
		// 1080 × 0.171875 = 185.6, truncated to 185.
		float per = 55f / 320f;
		params.bottomMargin = (int) (A_Util.getHardwareSize(this).x * per);
		translation.setLayoutParams(params);
		
		// The movie view spans the display width at a 6.4 to 1 ratio; a 1080-wide display gives a
		// height of 1080 / 6.4 = 168.75, truncated to 168.
		movie = (MovieView) findViewById(R.id.movie_view);
		RelativeLayout.LayoutParams movie_params = (RelativeLayout.LayoutParams) movie.getLayoutParams();
		movie_params.width = Util.getDisplaySize(this).x;
		movie_params.height = (int) ((float)Util.getDisplaySize(this).x / 6.4f);
		movie.setLayoutParams(movie_params);
		movie.init(this);
		movie.SetMenu(false);
		
		//	インタースティシャル広告を表示準備
		show_fluct();
		//	バナー広告のセットアップ
		ImobileSdkAd.registerSpotInline(this, "YOUR_PUBLISHER_ID", "YOUR_MEDIA_ID", "YOUR_SPOT_ID");
		// The same spot is stopped in onPause and remove_banner_ad and started again in onResume.
		ImobileSdkAd.start("YOUR_SPOT_ID");
		// Only looks up the sensor; listening starts in onResume, which registers with
		// g_sensor_manager directly, so this call has to happen before the first onResume.
		init_sensor();
	}
	
	/**
	 * Called by the engine to get the first scene: textures are reset, then the title scene for
	 * the app code is built and recorded in the scene list. An app code outside love_a to love_g
	 * leaves scene null, and null is both recorded and returned.
	 */
	@Override
	protected Scene onCreateScene() {
		ResourceUtil.getInstance(this).resetAllTexture();
		KeyListenScene scene = null;
		String app = A_Data.get_app_code(this);
		if(app.equals("love_a")) {
			scene = new Love_A_TitleScene(this);
		} else if (app.equals("love_b")) {
			scene = new KinenbiTitleScene(this);
		} else if(app.equals("love_c")) {
			scene = new AmeMuchiTitleScene(this);
		} else if(app.equals("love_d")) {
			scene = new Syoya_TitleScene(this);
		} else if(app.equals("love_e")) {
			scene = new Love_E_TitleScene(this);
		} else if(app.equals("love_f")) {
			scene = new Love_F_TitleScene(this);
		} else if(app.equals("love_g")) {
			scene = new Love_G_TitleScene(this);
		}
		getSceneArray().add(scene);
		return scene;
	}

	/**
	 * Plays the character's check clips one after another. The first starts here with tag 1000 and
	 * is removed, and onCustomCompletion plays the rest. With five clips: one plays now and four
	 * remain; each completion plays and drops the next while more than one is left, and the last
	 * plays with tag 1001, which starts the main flow. If no branch matches, the list stays empty
	 * and get(0) throws IndexOutOfBoundsException.
	 */
	public void speak_sample_voice() {
		// Cleared first so clips left over from an earlier run do not join the queue.
		sample_array.clear();
		String app = A_Data.get_app_code(this);
		String code = A_Data.get_chara_code(this);
		if(app.equals("love_a")) {
			if(code.equals("a")) {
				sample_array.add("rev_a_check01");
				sample_array.add("rev_a_check02");
				sample_array.add("rev_a_check03");
				sample_array.add("rev_a_check04");
				sample_array.add("rev_a_check05");
			} else if (code.equals("b")) {
				sample_array.add("rev_b_check01");
				sample_array.add("rev_b_check02");
				sample_array.add("rev_b_check03");
				sample_array.add("rev_b_check04");
				sample_array.add("rev_b_check05");
			}
		} else if(app.equals("love_b")) {
			sample_array.clear();
			sample_array.add("kinenbi_check01");
			sample_array.add("kinenbi_check02");
			sample_array.add("kinenbi_check03");
			sample_array.add("kinenbi_check04");
		} else if(app.equals("love_c")) {
			sample_array.add("amemuchi_check01");
			sample_array.add("amemuchi_check02");
			sample_array.add("amemuchi_check03");
			sample_array.add("amemuchi_check04");
		} else if(app.equals("love_d")) {
			if (code.equals("a")) {
				sample_array.add("syoya_a_check01");
				sample_array.add("syoya_a_check02");
				sample_array.add("syoya_a_check03");
				sample_array.add("syoya_a_check04");
			} else if(code.equals("b")) {
				sample_array.add("syoya_b_check01");
				sample_array.add("syoya_b_check02");
				sample_array.add("syoya_b_check03");
				sample_array.add("syoya_b_check04");
			}
		} else if(app.equals("love_e")) {
			if(code.equals("a")) {
				sample_array.add("love_e_a_check01");
				sample_array.add("love_e_a_check02");
				sample_array.add("love_e_a_check03");
				sample_array.add("love_e_a_check04");
			} else if(code.equals("b")) {
				sample_array.add("love_e_b_check01");
				sample_array.add("love_e_b_check02");
				sample_array.add("love_e_b_check03");
				sample_array.add("love_e_b_check04");
			} else if(code.equals("c")) {
				sample_array.add("love_e_c_check01");
				sample_array.add("love_e_c_check02");
				sample_array.add("love_e_c_check03");
			} else if(code.equals("d")) {
				sample_array.add("love_e_d_check01");
				sample_array.add("love_e_d_check02");
				sample_array.add("love_e_d_check03");
				sample_array.add("love_e_d_check04");
			}
		} else if(app.equals("love_f")) {
			if(code.equals("a")) {
				sample_array.add("love_f_a_check01");
				sample_array.add("love_f_a_check02");
				sample_array.add("love_f_a_check03");
				sample_array.add("love_f_a_check04");
			} else if(code.equals("b")) {
				sample_array.add("love_f_b_check01");
				sample_array.add("love_f_b_check02");
				sample_array.add("love_f_b_check03");
				sample_array.add("love_f_b_check04");
			}
		} else if(app.equals("love_g")) {
			if(code.equals("a")) {
				sample_array.add("love_g_a_check01");
				sample_array.add("love_g_a_check02");
				sample_array.add("love_g_a_check03");
				sample_array.add("love_g_a_check04");
				sample_array.add("love_g_a_check05");
			} else if(code.equals("b")) {
				sample_array.add("love_g_b_check01");
				sample_array.add("love_g_b_check02");
				sample_array.add("love_g_b_check03");
				sample_array.add("love_g_b_check04");
				sample_array.add("love_g_b_check05");
			} else if(code.equals("c")) {
				sample_array.add("love_g_c_check01");
				sample_array.add("love_g_c_check02");
				sample_array.add("love_g_c_check03");
				sample_array.add("love_g_c_check04");
				sample_array.add("love_g_c_check05");
			}
		}
		//	先頭から順に再生
		speak_voice(sample_array.get(0), true, 100, 1000, true);
		// Removing after starting leaves the list holding only clips not yet started, and the
		// completion handler treats index 0 as the next one.
		sample_array.remove(0);
	}
	
	@Override
	protected void onCreateResources() {
		// AndEngine calls this before onCreateScene, so the scene list exists when onCreateScene
		// adds to it.
		mResourceUtil = ResourceUtil.getInstance(this);
		mSceneArray = new ArrayList<KeyListenScene>();
	}

	// ゲームエンジンを生成
	@Override
	public Engine onCreateEngine(EngineOptions pEngineOptions) {
		// Caps the engine's update loop at 20 frames per second.
		return new LimitedFPSEngine(pEngineOptions, 20);
	}
	
	/* 画面サイズ設定 */
	@Override
	public EngineOptions onCreateEngineOptions() {
		// camera_width and camera_height are static and set here, so they hold the values from the
		// last engine options created. The camera leaves out a band of 50 units per 320 of width:
		// a 1080 × 1920 display gives 1920 − (int)(50 × 3.375) = 1920 − 168 = 1752.
		Point point = A_Util.getDisplaySize(this);
		camera_width = point.x;
		camera_height = point.y - (int)(50f * ((float) point.x / (float) 320));
		Camera mCamera = new Camera(0, 0, camera_width, camera_height);
		// RatioResolutionPolicy keeps the camera's aspect ratio when the surface is scaled, and
		// the orientation is fixed to portrait.
		EngineOptions eo = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(camera_width, camera_height), mCamera);
		eo.getAudioOptions().setNeedsSound(true);
		return eo;
	}
	
	public ResourceUtil getResourceUtil() {
		return mResourceUtil;
	}
	
	/**
	 * Null until onCreateResources runs.
	 */
	public ArrayList<KeyListenScene> getSceneArray() {
		return mSceneArray;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Fades the front overlay out each time the activity becomes visible, unless the download
		// progress view is showing.
		start_animation();
	}
	
	/**
	 * 下部フレームの高さを返す
	 */
	public float get_height() {
		// The measured height is 0 before the first layout pass, and the method also returns 0
		// when the layout has no bottom_frame.
		View bottom_frame = findViewById(R.id.bottom_frame);
		return (bottom_frame != null) ? bottom_frame.getMeasuredHeight() : 0;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.title_layout;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.renderview;
	}
	
	
	public void appendScene(KeyListenScene scene) {
		getSceneArray().add(scene);
	}
	
	/**
	 * Empties the recorded scenes without touching the scene the engine is showing.
	 */
	public void backToInitial() {
		getSceneArray().clear();
	}
	
	public void refreshRunningScene(KeyListenScene scene) {
	}

	// 停止
	@Override
	synchronized public void onPauseGame() {
		// Stops only the engine's update thread; onPause pauses the render view and the audio
		// separately.
		mEngine.stop();
	}
	
	/**
	 * フロントをフェードインして画面を覆う
	 */
	public void s_disappear_frontend() {
		// Posted to the UI thread so it can be called from any thread. Making the overlay
		// clickable lets it take the touches while it covers the screen, and fillAfter keeps it
		// fully opaque once the second has passed.
		runOnUiThread(new Runnable() {
			public void run() {
				TextView front = (TextView) findViewById(R.id.front);
				front.setClickable(true);
				AlphaAnimation animation_front = new AlphaAnimation(0.0f, 1.0f);
				//	1秒間のアニメーション
				animation_front.setDuration(1000);
				animation_front.setFillAfter(true);
				animation_front.setAnimationListener(null);
				front.startAnimation(animation_front);
			}
		});
	}
	/**
	 * キーイベントは処理しない
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Returns false without calling super, so the activity never passes key events on to its
		// views or to onKeyDown.
		return false;
	}

	/* バナー広告 */
	public void set_banner_ad(boolean flg) {
		// true is used for main scenes: the movie view is hidden and an ad fills bottom_frame.
		// false is used for title scenes and swaps the two back.
		View bottom_frame = findViewById(R.id.bottom_frame);
		
		if (flg) {
			movie.setVisibility(View.GONE);
			bottom_frame.setVisibility(View.VISIBLE);
			Random rand = new Random();
			//	30%の確率でインモバイルを表示、それ以外はfluct
			if(rand.nextInt(100) < 30) {
				// nextInt(100) returns 0 to 99, so the values 0 to 29, 30 out of 100, choose this
				// branch.
				ImobileSdkAd.showAd(this, "YOUR_SPOT_ID", (ViewGroup) bottom_frame, true);
			} else {
				// In the other branch the AdBanner view is only made visible; nothing else is
				// called on it.
				AdBanner ad = (AdBanner)findViewById(R.id.fluct);
				ad.setVisibility(View.VISIBLE);
			}	
		} else {
			bottom_frame.setVisibility(View.GONE);
			movie.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Views missing from the layout are skipped by the null checks.
	 */
	public void remove_banner_ad() {
		NendAdView nend = (NendAdView) findViewById(R.id.nend);
		AdBanner fluct = (AdBanner) findViewById(R.id.fluct);
		if(nend != null) nend.setVisibility(View.GONE);
		if(fluct != null) fluct.setVisibility(View.GONE);
		ImobileSdkAd.stop("YOUR_SPOT_ID");
	}

	/**
	 * アクティビティがpauseした時
	 */
	@Override
	protected void onPause() {
		// BroadcastReceiverを解除
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommandRecivier);
		// The receiver removed just above stays off until onResume, so commands broadcast while
		// paused, such as the init_transration from stop_voice, are not delivered. The GL view
		// pauses before the engine stops.
		mRenderSurfaceView.onPause();
		// isGamePaused keeps an engine that is already paused from being stopped a second time.
		if (!isGamePaused()) {
			onPauseGame();
		}
		
		// 古いシーンを消す
		if (getSceneArray() != null && getSceneArray().size() > 1) {
			// A single scene is kept; more than one means stale scenes from earlier transitions,
			// and the list is emptied. Textures are reset either way, and any exception is printed
			// and ignored so the pause can finish.
			getSceneArray().clear();
		}
		try {
			getResourceUtil().resetAllTexture();
		} catch (Exception e) {
			e.printStackTrace();
		}
		remove_banner_ad();
		ImobileSdkAd.stop("YOUR_SPOT_ID");
		// Null only if init_sensor has not run.
		if(g_sensor_manager != null) g_sensor_manager.unregisterListener(this);
		// Audio is handled before super.onPause; pauseScene uses g_is_not_pause to decide whether
		// the main scene's voice is stopped or only paused.
		pauseScene();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Listening restarts at normal rate on every resume; g_sensor_first is not reset here, so
		// the 16-event skip applies only after mainScene.
		g_sensor_manager.registerListener(this, g_sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		// The banner layout follows the scene's class name: a name ending in TitleScene shows the
		// movie view and any other scene shows an ad; with no scene yet, the layout stays as it
		// is.
		Scene scene = getEngine().getScene();
		if(scene != null) {
			if(scene.getClass().getSimpleName().endsWith("TitleScene")) {
				set_banner_ad(false);
			} else {
				set_banner_ad(true);
			}
		}
		if (movie != null) movie.refreshCoin();
		ImobileSdkAd.start("YOUR_SPOT_ID");
		// Only a player whose current position is above 0 is started again, which covers a clip
		// that pauseScene paused.
		if (g_voice_player.getCurrentPosition() > 0) {
			g_voice_player.start();
		}
		
		// BroadcastReceiverを登録
		LocalBroadcastManager.getInstance(this).registerReceiver(mCommandRecivier, new IntentFilter("main_activity"));
		// The GL view and the engine resume only after the receiver is back, the reverse of the
		// order in onPause.
		mRenderSurfaceView.onResume();
		onResumeGame();
		//	BGMの再開
		BGM_Controller.start_bgm();
		// Cleared on every resume, so a flag set before opening another screen covers only that
		// one pause.
		g_is_not_pause = false;
		//	フォローがtrueだった場合
		if(A_Data.loadBooleanData(this, "now_follow", false)) {
			// goto_tweet sets now_follow before opening the share sheet; clearing it first means
			// the follow dialog shows once, on the first resume after sharing.
			A_Data.saveBooleanData(this, "now_follow", false);
			followTwitter();
		}
		// For love_a, a title scene re-applies its selection. The other listed apps store their
		// free add-on flags as true on every resume, and check_file and show_picker read those
		// flags as purchased.
		String app = A_Data.get_app_code(this);
		if(app.equals("love_a")) {
			if(scene != null && scene.getClass().getSimpleName().endsWith("TitleScene")) {
				Love_A_TitleScene title = (Love_A_TitleScene) scene;
				title.select_situation();
			}
		} else if (app.equals("love_b")) {
			A_Data.saveBooleanData(this, "addon_purchase_b_a_free", true);
		} else if (app.equals("love_e")) {
			A_Data.saveBooleanData(this, "addon_purchase_e_a_1_free", true);
			A_Data.saveBooleanData(this, "addon_purchase_e_b_1_free", true);
			A_Data.saveBooleanData(this, "addon_purchase_e_c_1_free", true);
			A_Data.saveBooleanData(this, "addon_purchase_e_d_free_0", true);
		} else if (app.equals("love_g")) {
			A_Data.saveBooleanData(this, "addon_purchase_g_a_1_free", true);
			A_Data.saveBooleanData(this, "addon_purchase_g_b_1_free", true);
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		ImobileSdkAd.activityDestory();
		super.onDestroy();
	}

	private void init_sensor() {
		Log.v("Comment", "SensorStart");
		g_sensor_manager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// getDefaultSensor returns null when the device has no accelerometer.
		g_sensor = g_sensor_manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// After each mainScene, the first 16 events only raise g_sensor_first. After that, three
		// events are counted and the fourth is processed, then the count restarts. Events 17, 18
		// and 19 are skipped and event 20 is the first one processed.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if(g_sensor_first < DEF_SENSOR_SKIP_MAX) {
				g_sensor_first++;
			} else if(g_sensor_count < 3) {
				g_sensor_count++;
			} else {
				action_sensor_event(event);
				g_sensor_count = 0;
			}
		}
	}
	
	private void action_sensor_event(SensorEvent event) {
		// Exponential smoothing with factor 0.1: gravity = 0.1 × reading + 0.9 × previous. From
		// the zero start with a steady z reading of 9.8, the estimate is 0.98 after one processed
		// event and 1.862 after two.
		currentOrientationValues[0] = event.values[0] * 0.1f + currentOrientationValues[0] * (1.0f - 0.1f);
		currentOrientationValues[1] = event.values[1] * 0.1f + currentOrientationValues[1] * (1.0f - 0.1f);
		currentOrientationValues[2] = event.values[2] * 0.1f + currentOrientationValues[2] * (1.0f - 0.1f);
 
		// Subtracting the gravity estimate leaves the motion part of the reading.
		currentAccelerationValues[0] = event.values[0] - currentOrientationValues[0];
		currentAccelerationValues[1] = event.values[1] - currentOrientationValues[1];
		currentAccelerationValues[2] = event.values[2] - currentOrientationValues[2];
 
		// The signed length of the motion along the gravity direction decides;
		// validateGravityDirectionMagnitude compares only its absolute value.
		double mGravityDirectionMagnitude = gravityDirectionMagnitudeForMotion(
				currentAccelerationValues[0], currentAccelerationValues[1],
				currentAccelerationValues[2], currentOrientationValues[0],
				currentOrientationValues[1], currentOrientationValues[2]);
		validateGravityDirectionMagnitude(mGravityDirectionMagnitude);
	}
	
	//ベクトル解析(絶対値)
	private double gravityDirectionMagnitudeForMotion(double x, double y, double z, //加速度ベクトル（行動）
			double gx, double gy, double gz//重力ベクトル
	) {
		// 加速度
		double magnitude = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2)
				+ Math.pow(z, 2));
 
		//内積
		double tmp = x * gx + y * gy + z * gz;
		// 内積/|a||b| cosθを求める
		double gravityVectorLength = Math.sqrt(
				Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2))
				* Math.sqrt(Math.pow(gx, 2) + Math.pow(gy, 2) + Math.pow(gz, 2));
 
		// magnitude × cosT equals the dot product divided by the gravity length. Motion (0, 0, 3)
		// with gravity (0, 0, 9.8) gives cosT = 29.4 / 29.4 = 1 and a result of 3.0. A zero-length
		// vector makes 0 / 0 = NaN, and Math.round of NaN is 0, so the result is 0.0.
		double cosT = tmp / gravityVectorLength;
		// 小数第2位で丸める
		double gravityDirectionMagnitude = Math.round(magnitude * cosT * 100) / 100.0;
		// Rounding happens before the threshold test: 2.004 becomes Math.round(200.4) / 100.0 =
		// 2.0, which is not above 2 and so does not trigger.
		return gravityDirectionMagnitude;
	}
	
	private void validateGravityDirectionMagnitude(double magnitude) {
		// The comparison is strict, so exactly 2.0 in either direction does nothing.
		if (Math.abs(magnitude) > DEF_MAGNITUDE) {
			speakSensor();
		}
	}

	protected void speakSensor() {
		// Only a scene whose class name ends in MainScene reacts, by having its speak_voice called
		// with 4; while any other scene is shown, shaking does nothing.
		Scene object = getEngine().getScene();
		if(object != null && object.getClass().getSimpleName().endsWith("MainScene")) {
			KeyListenScene scene = (KeyListenScene) getEngine().getScene();
			if(scene != null) {
				// Cleared so that a pause during this clip makes pauseScene stop the scene's
				// voice.
				g_is_not_pause = false;
				scene.speak_voice(4);
			}
		}
	}
	/**
	 * 下部フレームを隠す
	 */
	public void web_disappear() {
		// INVISIBLE keeps the frame's space in the layout, unlike the GONE that set_banner_ad
		// uses.
		findViewById(R.id.bottom_frame).setVisibility(View.INVISIBLE);
	}
	public void web_appear() {
		findViewById(R.id.bottom_frame).setVisibility(View.VISIBLE);
	}
	/*
	 * nend
	 * nendのインタースティシャル広告を初期化
	 */
	public void set_nend_interstitial() {
		// The ad is loaded here and shown from the completion listener once loading succeeds; the
		// listed failure statuses only log, and any other status does nothing.
		NendAdInterstitial.loadAd(getApplicationContext(), "YOUR_NEND_API_KEY", 0);
		NendAdInterstitial.setListener(new NendAdInterstitial.OnCompletionListener() {
			@Override
			public void onCompletion(NendAdInterstitial.NendAdInterstitialStatusCode status) {
				switch(status) {
					case SUCCESS:
						//	広告取得成功時
						//広告を表示
						NendAdInterstitial.showAd(MultiSceneActivity.this);
						break;
					case INVALID_RESPONSE_TYPE:
						//	広告の取得に失敗しました。指定した広告タイプの広告が返ってきていません。
						Log.v("Comment", "不明な広告タイプ");
						break;
					case FAILED_AD_REQUEST:
						//	レスポンスがエラーの状態になった場合
						Log.v("Comment", "広告取得失敗");
						break;
					case FAILED_AD_INCOMPLETE:
						//	クライアント内部でエラーが発生した場合
						Log.v("Comment", "広告取得未完了");
						break;
					case FAILED_AD_DOWNLOAD:
						//	広告の画像情報ダウンロードに失敗した場合
						Log.v("Comment", "広告画像取得失敗");
						break;
				}
			}
			
		});
	}

	/**
	 * fluctのインタースティシャル広告を表示
	 */
	public void show_fluct() {
		// The interstitial is shown as soon as it loads, and onCreate calls this method once per
		// activity creation. A display failure starts another load, which leads back to
		// onReceiveAd and another show.
		mAdInterstitial = new AdInterstitial(this, "YOUR_FRAME_ID", new AdInterstitialListener() {
			public void onReceiveAd() {
				//	広告読み込み完了時
				mAdInterstitial.show();
			}
			public void onCancelDisplayRate() {
				//	ユーザが広告を見ることをキャンセルした際に発生します。
			}
			public void onCloseAd() {
				//	広告終了時
			}
			public void onLoadFailure(Exception e) {
				//	広告読み込み失敗時
			}
			public void onShowAd() {
				//	広告表示時
			}
			public void onTapAd() {
				//	広告タッチ時
			}
			public void onShowFailure(Exception e) {
				//	表示エラー時、次の広告を読み込む
				mAdInterstitial.load();
			}
		});
		mAdInterstitial.load();
	}
	
	/**
	 * 翻訳テキストを初期化して隠す
	 */
	public void init_transration() {
		// Empties the caption before hiding it, so no old text is left in the view.
		View v = findViewById(R.id.translation);
		//	テキスト設定
		TextView textview = (TextView) v.findViewById(R.id.transration_text);
		textview.setText("");
		v.setVisibility(View.INVISIBLE);
	}
	public void transration_appear(String text) {
		// With no stored translation setting, the default is true only when the tb_serifu string
		// resource equals serifu_en, so the default depends on which value the active resources
		// supply.
		boolean trans_flg = A_Data.loadBooleanData(this, "translation", getString(R.string.tb_serifu)
				.equals("serifu_en"));
		// When the setting is off, the caption view is left as it was.
		if(trans_flg) {
			View v = findViewById(R.id.translation);
			v.setVisibility(View.VISIBLE);
			//	テキスト設定
			TextView textview = (TextView) v.findViewById(R.id.transration_text);
			//	アニメーションを設定
			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			//	0.3秒間のアニメーション
			animation.setDuration(300);
			textview.startAnimation(animation);
			textview.setText(text);
		}
	}
	
	/**
	 * Posted to the UI thread so any thread can call it. Fading to 0 with fillAfter leaves the
	 * overlay transparent, and making it non-clickable lets touches reach the views beneath.
	 */
	public void start_animation() {
		runOnUiThread(new Runnable() {
			public void run() {
				View view = findViewById(R.id.progress);
				if(view.getVisibility() != View.VISIBLE) {
					TextView front = (TextView) findViewById(R.id.front);
					front.setClickable(false);
					AlphaAnimation animation_front = new AlphaAnimation(1.0f, 0.0f);
					//	1秒間のアニメーション
					animation_front.setDuration(1000);
					animation_front.setFillAfter(true);
					animation_front.setAnimationListener(null);
					front.startAnimation(animation_front);
				}
			}
		});
	}
	/**
	 * Used when a download ends: after a 2-second offset the overlay fades from half opacity to
	 * clear over 1 second, and then onAnimationEnd hides the progress view and makes the
	 * background white again after download_start darkened it. Unlike start_animation, it is not
	 * posted to the UI thread.
	 */
	public void start_delay_animation() {
		TextView front = (TextView) findViewById(R.id.front);
		AlphaAnimation animation_front = new AlphaAnimation(0.5f, 0.0f);
		front.setClickable(false);
		animation_front.setStartOffset(2000);
		animation_front.setDuration(1000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(this);
		front.startAnimation(animation_front);
	}
	/**
	 * start_delay_animation is the one animation here that sets this activity as its listener; the
	 * overlay animations elsewhere pass null.
	 */
	public void onAnimationEnd(Animation animation) {
		findViewById(R.id.progress).setVisibility(View.INVISIBLE);
		TextView front = (TextView) findViewById(R.id.front);
		front.setBackgroundColor(Color.WHITE);
		front.setClickable(false);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
	
	
	
	/*
	 * BGM関連のメソッド
	 */
	public void bgm_start(String str, boolean loop) {
		// Volume defaults to 0.2 and the on/off switch defaults to on; when the switch is off,
		// nothing starts and any BGM already playing is left alone.
		float vol = A_Data.loadFloatData(this, "bgm_volume", 0.2f);
		if(A_Data.loadBooleanData(this, "bgm_on_off", true)) {
			BGM_Controller.set_player(this, str, vol, true);
		}
	}
	public void bgm_stop() {
		BGM_Controller.stop_bgm();
	}
	/*
	 * 音声再生
	 */
	public boolean speak_voice(String str, boolean mode, int delay_time, int tag, boolean start) {
		// Voice volume defaults to 1.0; clips started through this overload never loop and are
		// looked up in the character folder, not the files root.
		float voice_vol = A_Data.loadFloatData(this, "voice_volume", 1.0f);
		return speak_voice(g_voice_player, str, mode, delay_time, tag, start, voice_vol, false);
	}
	private boolean speak_voice(A_CustomPlayer player, String str, boolean mode, int delay_time, int tag, boolean start, float volume, boolean loop) {
		return speak_voice(player, str, mode, delay_time, tag, start, volume, loop, false);
	}
	/**
	 * Looks first for files/<app>/<code>/<str>.mp3, or files/<str>.mp3 when root_folder is set,
	 * and otherwise uses the raw resource named str. The player is reset before each new source,
	 * so a clip still playing is cut off. On success the clip is rewound and given its volume,
	 * looping, tag and delay, and it starts only if start is true; any of the four caught
	 * exceptions makes the result false.
	 */
	private boolean speak_voice(A_CustomPlayer player, String str, boolean mode, int delay_time, int tag, boolean start, float volume, boolean loop, boolean root_folder) {
		boolean flg = true;
		// After any clip starts, three more accelerometer events are skipped before the next one
		// is processed.
		g_sensor_count = 0;
		try {
			String code = A_Data.get_chara_code(this);
			String app = A_Data.get_app_code(this);
			A_Data.loadIntData(this, "selected_mode_" + A_Data.get_chara_code(this), 0);
			String folder = getFilesDir().getPath() + "/" + app + "/" + code + "/";
			if(root_folder) folder = getFilesDir().getPath() + "/";
			if(A_File.returnFile(folder + str + ".mp3")) {
				FileInputStream fis = new FileInputStream(folder + str + ".mp3");
				try {
					player.reset();
					player.setDataSource(fis.getFD());
					player.prepare();
				} finally {
					// The player does not need the stream once setDataSource has returned, so it
					// is closed after prepare, or after its failure.
					fis.close();
				}
			} else {
				// getIdentifier returns 0 when no raw resource has that name, and the URI then
				// ends in /0.
				int res = getResources().getIdentifier(str, "raw", getPackageName());
				Uri uri =  Uri.parse("android.resource://" + getPackageName() + "/" + res);
				player.reset();
				player.setDataSource(this, uri);
				player.prepare();
			}
			
			player.seekTo(0);
			player.setVolume(volume, volume);
			player.setLooping(loop);
			player.setTag(tag);
			player.setDelayTime(delay_time);
			// With mode true this activity becomes the completion listener, so onCustomCompletion
			// receives the tag; with false, any listener left by the previous clip is cleared.
			if(mode) {
				player.setListener(this);
			} else {
				player.setListener(null);
			}
			if(start) player.start();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			flg = false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			flg = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			flg = false;
		} catch (IOException e) {
			e.printStackTrace();
			flg = false;
		}
		return flg;
	}
	/**
	 * 音声ファイルをストップさせる
	 */
	public void stop_voice() {
		// The caption reset goes through a broadcast, so init_transration runs only while the
		// receiver is registered. Clearing the listener after stopping means no tag from this clip
		// reaches onCustomCompletion afterwards.
		Intent intent = new Intent("main_activity");
		intent.putExtra("command", "init_transration");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		g_voice_player.stop();
		g_voice_player.setListener(null);
	}
	/**
	 * 音声ファイルをポーズさせる
	 */
	public void pause_voice() {
		// Keeps the playback position, so the position check in onResume starts the clip again.
		g_voice_player.pause();
	}
	/**
	 * Receives the tag given to speak_voice when a clip started with mode true finishes.
	 */
	@Override
	public void onCustomCompletion(int tag) {
		KeyListenScene scene;
		Intent intent;
		switch(tag) {
		case 100:
			//	起動回数とツイート用カウンタを加算
			int count = A_Data.loadIntData(this, "wakeup_counter", 0);
			// The fifth tag-100 completion makes count 5 and shows the review request; count keeps
			// rising after that, so the request appears once. twitter_counter reaches 10 after ten
			// such completions and tweet_alert resets it to 0, while goto_tweet sets it to -50, so
			// sixty more pass before the next prompt.
			count++;
			A_Data.saveIntData(this, "wakeup_counter", count);
			int twitter_counter = A_Data.loadIntData(this, "twitter_counter", 0);
			twitter_counter++;
			A_Data.saveIntData(this, "twitter_counter", twitter_counter);
			if(count == 5) {
				review_alert();
			}
			if(twitter_counter >= 10) {
				tweet_alert();
			}
			break;
		case 1000:
			//	自動再生用
			if(sample_array.size() > 1) {
				// With more than one clip left, the head is played and dropped and the tag stays
				// 1000. With one left, it is played with tag 1001 and a delay of 500 instead of
				// 100, which ends the chain.
				speak_voice(sample_array.get(0), true, 100, 1000, true);
				sample_array.remove(0);
			} else {
				speak_voice(sample_array.get(0), true, 500, 1001, true);
			}
			break;
		case 1001:
			//	サンプル再生後にメインを開始
			Scene main_scene = getEngine().getScene();
			// Runs after the last sample clip; the caption is cleared through the broadcast, so it
			// is handled like any other init_transration command.
			scene = (KeyListenScene) main_scene;
			scene.start_binetsu_main();
			intent = new Intent("main_activity");
			intent.putExtra("command", "init_transration");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			break;
		case 2000:
			//	コンプリート判定
			scene = (KeyListenScene) getEngine().getScene();
			// The scene's voice is stopped and the caption cleared before check_complete, which
			// may show a completion alert.
			scene.stop_voice();
			intent = new Intent("main_activity");
			intent.putExtra("command", "init_transration");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			
			check_complete();
			break;
		}
	}
	/**
	 * アプリがpauseする時のオーディオ制御
	 */
	protected void pauseScene() {
		// BGM pauses in every case. A playing voice is paused, and unless g_is_not_pause was set
		// for another screen of this app, a main scene's voice is also stopped and the caption
		// hidden; if no voice is playing, only the BGM changes.
		BGM_Controller.pause_bgm();
		if (g_voice_player.isPlaying()) {
			g_voice_player.pause();
			if(!g_is_not_pause) {
				if(getEngine().getScene() != null) {
					if(getEngine().getScene().getClass().getSimpleName().endsWith("MainScene")) {
						KeyListenScene scene = (KeyListenScene) getEngine().getScene();
						scene.stop_voice();
						init_transration();
					}
				}
			}
		}
	}
	
	
	/*
	 * シーン関連メソッド
	 */
	
	private void titleScene() {
		// Same rule for stale scenes as in onPause: a list with one entry is kept, and the new
		// title scene is added after it.
		if (getSceneArray() != null && getSceneArray().size() > 1) {
			getSceneArray().clear();
		}
		KeyListenScene scene = null;
		// BGM stops and the textures are reset before the new scene is constructed.
		bgm_stop();
		ResourceUtil.getInstance(this).resetAllTexture();
		String app = A_Data.get_app_code(this);
		if(app.equals("love_a")) {
			scene = new Love_A_TitleScene(this);
		} else if (app.equals("love_b")) {
			scene = new KinenbiTitleScene(this);
		} else if(app.equals("love_c")) {
			scene = new AmeMuchiTitleScene(this);
		} else if(app.equals("love_d")) {
			scene = new Syoya_TitleScene(this);
		} else if(app.equals("love_e")) {
			scene = new Love_E_TitleScene(this);
		} else if(app.equals("love_f")) {
			scene = new Love_F_TitleScene(this);
		} else if(app.equals("love_g")) {
			scene = new Love_G_TitleScene(this);
		}
		// setScene changes what the engine shows, and appendScene only records the scene. The
		// overlay then fades out and the movie view replaces the ad.
		getEngine().setScene(scene);
		appendScene(scene);
		start_animation();
		set_banner_ad(false);
	}
	
	private void mainScene() {
		// remove old scene
		if (getSceneArray() != null && getSceneArray().size() > 1) {
			getSceneArray().clear();
		}
		KeyListenScene scene = null;
		// Resetting g_sensor_first makes the sensor skip 16 events again, so shaking does nothing
		// right after entering the main scene.
		g_sensor_first = 0;
		bgm_stop();
		ResourceUtil.getInstance(this).resetAllTexture();
		String app = A_Data.get_app_code(this);
		if(app.equals("love_a")) {
			scene = new Love_A_MainScene(this);
		} else if (app.equals("love_b")) {
			scene = new KinenbiMainScene(this);
		} else if(app.equals("love_c")) {
			scene = new AmeMuchiMainScene(this);
		} else if(app.equals("love_d")) {
			scene = new Syoya_MainScene(this);
		} else if(app.equals("love_e")) {
			scene = new Love_E_MainScene(this);
		} else if(app.equals("love_f")) {
			scene = new Love_F_MainScene(this);
		} else if(app.equals("love_g")) {
			scene = new Love_G_MainScene(this);
		}
		//	シーンを生成
		getEngine().setScene(scene);
		appendScene(scene);
		start_animation();
		set_banner_ad(true);
	}
	/*
	 * 画面遷移リスナ
	 */
	public void s_select_scene(int index) {
		//	BGMと音声を停止
		bgm_stop();
		// g_is_not_pause is set after stop_voice and before the new activity starts, so the pause
		// that follows only pauses the audio.
		stop_voice();
		g_is_not_pause = true;
		Intent intent = new Intent(this, TitleView.class);
		startActivity(intent);
		// finish ends this activity after TitleView starts, so going back from there does not
		// return here.
		finish();
	}
	
	public void s_purchase_activity() {
		// Set before starting the other screen so that pauseScene only pauses the current voice
		// instead of stopping the scene's voice; onResume clears it. The album, official and
		// setting screens below do the same.
		g_is_not_pause = true;
		Intent intent = new Intent(this, PurchaseView.class);
		startActivity(intent);
	}
	public void s_album_activity() {
		//	コレクション画面表示
		g_is_not_pause = true;
		Intent intent = new Intent(this, CollectionView.class);
		startActivity(intent);
	}
	public void s_official_activity() {
		g_is_not_pause = true;
		Intent intent = new Intent(this, OfficialView.class);
		startActivity(intent);
	}
	public void s_setting_activity() {
		g_is_not_pause = true;
		Intent intent = new Intent(this, SettingView.class);
		startActivity(intent);
	}
	
	/*
	 * 各種アラート
	 */
	/**
	 * Twitterへのリンク表示
	 */
	protected void followTwitter() {
		// Shown on the first resume after sharing. The positive button opens the twitter_url
		// string with ACTION_VIEW, and the negative one only closes the dialog; back and outside
		// taps cannot cancel it.
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(this).setCancelable(false)
				.setTitle(R.string.tweet_follow).setMessage(null)
				.setPositiveButton(getString(R.string.follow), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						dialog.dismiss();
						goto_follow();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null);
		AlertDialog alert = alert_builder.create();
		A_Util.set_dialog_center(this, alert);
		alert.show();
	}
	private void goto_follow() {
		String str = getString(R.string.twitter_url);
    	Uri uri = Uri.parse(str);
    	Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
    	startActivity(i);
	}
	/**
	 * レビュー書いてもらえないか
	 */
	public void review_alert() {
		// Shown from onCustomCompletion when wakeup_counter reaches exactly 5. Declining is not
		// stored, and setCancelable(false) means only the two buttons close the dialog.
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(this).setCancelable(false)
				.setTitle(R.string.review_title).setMessage(R.string.review)
				.setPositiveButton(getString(R.string.review_go), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						dialog.dismiss();
						//	レビューの表示
						goto_review();
					}
				})
				.setNegativeButton(getString(R.string.review_no), null);
		AlertDialog alert = alert_builder.create();
		A_Util.set_dialog_center(this, alert);
		alert.show();
	}
	private void goto_review() {
		String str = getString(R.string.google_japan_url);
    	Uri uri = Uri.parse(str);
    	Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
    	startActivity(i);
	}
	/**
	 * ツイートをさせる
	 */
	private void tweet_alert() {
		// The counter is reset before the dialog appears, so declining still waits ten more
		// tag-100 completions.
		A_Data.saveIntData(this, "twitter_counter", 0);
		String app = A_Data.get_app_code(this);
		int title = -1;
		int message = -1;
		if(app.equals("love_a")) {
			title = R.string.tweet_alert_love_a;
			message = R.string.tweet_alert_message_love_a;
		} else if(app.equals("love_b")) {
			title = R.string.tweet_alert_love_b;
			message = R.string.tweet_alert_message_love_b;
		} else if(app.equals("love_c")) {
			title = R.string.tweet_alert_love_c;
			message = R.string.tweet_alert_message_love_c;
		} else if(app.equals("love_d")) {
			title = R.string.tweet_alert_love_d;
			message = R.string.tweet_alert_message_love_d;
		} else if (app.equals("love_e")) {
			title = R.string.tweet_alert_love_e;
			message = R.string.tweet_alert_message_love_e;
		} else if (app.equals("love_f")) {
			title = R.string.tweet_alert_love_f;
			message = R.string.tweet_alert_message_love_f;
		} else if (app.equals("love_g")) {
			title = R.string.tweet_alert_love_g;
			message = R.string.tweet_alert_message_love_g;
		}
		
		AlertDialog.Builder alert_builder = new AlertDialog.Builder(this).setCancelable(false)
				.setTitle(title).setMessage(message)
				.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						dialog.dismiss();
						//	ツイーターを起動
						goto_tweet();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null);
		AlertDialog alert = alert_builder.create();
		A_Util.set_dialog_center(this, alert);
		alert.show();
		
	}
	public void goto_tweet() {
		// -50 puts the next tweet prompt 60 completions away (from -50 up to 10); now_follow makes
		// the next onResume offer the follow dialog.
		A_Data.saveIntData(this, "twitter_counter", -50);
		A_Data.saveBooleanData(this, "now_follow", true);
		String app = A_Data.get_app_code(this);
		int message = -1;
		if(app.equals("love_a")) {
			message = R.string.tweet_share_message_love_a;
		} else if(app.equals("love_b")) {
			message = R.string.tweet_share_message_love_b;
		} else if(app.equals("love_c")) {
			message = R.string.tweet_share_message_love_c;
		} else if(app.equals("love_d")) {
			message = R.string.tweet_share_message_love_d_a;
		} else if(app.equals("love_e")) {
			message = R.string.tweet_share_message_love_e_a;
		} else if(app.equals("love_f")) {
			message = R.string.tweet_share_message_love_f_a;
		} else if(app.equals("love_g")) {
			message = R.string.tweet_share_message_love_g_a;
		}
		// テキストを共有
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// Shared through ACTION_SEND as plain text, so the user chooses the target app.
		intent.putExtra(Intent.EXTRA_TEXT, getString(message) );
		intent.setType("text/plain");
		startActivity(intent);
	}
	/**
	 * Tag 0 means no pack is switched when the download ends.
	 */
	public void download_alert(String title) {	//	ダウンロードの説明
		download_alert(title, 0);
	}
	/**
	 * Runs on the UI thread so any thread can call it. With no active network, only an error alert
	 * shows; otherwise the confirmation leads to download_start with the tag, which
	 * downlaod_finish later uses to pick the pack to switch to.
	 */
	public void download_alert(final String title, final int tag) {	//	ダウンロードの説明
		runOnUiThread(new Runnable() {
			public void run() {
				//	接続がない場合はエラー
				ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
				if(activeNetworkInfo == null) {
					//	接続エラーを表示
					A_Util.tiny_alert(MultiSceneActivity.this, getString(R.string.dl_network_error_title), getString(R.string.dl_network_error));
				} else {
					new AlertDialog.Builder(MultiSceneActivity.this)
					.setTitle(title)
					.setMessage(R.string.download_description)
					.setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							download_start(tag);
						}
					})
					.setNegativeButton(R.string.no, null)
					.show();
				}
			}
		});
	}
	/**
	 * Fills the two parallel lists with one row per addon_index of the given add-on type; the
	 * group by clause is carried inside the selection string. Both lists are cleared first, and an
	 * empty result leaves them empty because isAfterLast is true at once.
	 */
	private void get_addon_index(String addon_type) {
		g_addon_arr.clear();
		g_code_arr.clear();
		A_DB.check_db(this);
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		Cursor c = db.query("addon", new String[] { "addon_index", "addon_code" }, "addon_type = '" + addon_type + "' group by addon_index ", null, null, null, "addon_type");
		c.moveToFirst();
		while (!c.isAfterLast()) {
			g_addon_arr.add(c.getInt(0));
			g_code_arr.add(c.getString(1));
			c.moveToNext();
		}
		c.close();
		db.close();
	}
	
	/**
	 * Collects the files still to download into url_list and path_list, and returns whether there
	 * are any. Pack voices count when their add-on is purchased or has no code, and a voice is
	 * missing when files/<app>/<code>/<voice>.mp3 does not exist. Samples are checked under
	 * files/<app>_<code>/sample/ whatever the purchase state. Two purchased packs with 3 and 0
	 * missing voices plus one missing sample give 4 URLs and true.
	 */
	public boolean check_file() {
		// Cleared first so the lists hold only this check's results, which download_start passes
		// to A_DownloadAssist.
		url_list.clear();
		path_list.clear();
		A_DB.check_db(this);
		String code = A_Data.get_chara_code(this);
		String app = A_Data.get_app_code(this);
		// The add-on type is the character code, so every list built here belongs to the current
		// character.
		get_addon_index(code);
		//	課金状況を反映
		update_purchase();
		SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
		//	購入されているコードより引っ張ってくる
		for(int i = 0; i < g_addon_arr.size(); i++) {
			int addon_index = g_addon_arr.get(i);
			String addon_code = g_code_arr.get(i);
			boolean flg = A_Data.loadBooleanData(this, "addon_purchase_" + addon_code, false);
			// An add-on with a null or empty code is treated as free and is always included.
			if (flg || addon_code == null || addon_code.equals("")) {
				Cursor c = db.query("voice_collection_" + code, new String[] { "voice", "data_url",
						"base_face", "touch" }, "addon_index = " + addon_index + " and addon_type ='" + code + "'", null, null,
						null, "addon_type");
				c.moveToFirst();
				while (!c.isAfterLast()) {
					// データフォルダ内から音声を参照
					String folder = getFilesDir().getPath() + "/" + app + "/" + code + "/";
					if (!A_File.returnFile(folder + c.getString(0) + ".mp3")) {
						url_list.add(c.getString(1));
						MyLog.show(this, c.getString(1));
						// null marks a pack voice, for which no folder is passed; the samples
						// below get their folder.
						path_list.add(null);
					}
					c.moveToNext();
				}
				c.close();
			}
		}
		//	サンプルは全部にプラスする
		Cursor sample = db.query("addon", new String[] { "voice_name", "data_url" }, "data_url is not null and addon_type ='" + code + "'", null, null, null, "addon_type");
		sample.moveToFirst();
		while (!sample.isAfterLast()) {
			// データフォルダ内から音声を参照
			String folder = getFilesDir().getPath() + "/" + app + "_" + code + "/sample/";
			if (!A_File.returnFile(folder + sample.getString(0) + ".mp3")) {
				url_list.add(sample.getString(1));
				path_list.add(folder);
			}
			sample.moveToNext();
		}
		sample.close();
		db.close();
		// true means at least one file is missing, which select_voicepack turns into the download
		// prompt.
		return url_list.size() > 0;
	}
	/**
	 * 課金状況を反映させる
	 */
	public void update_purchase() {
		// Uses the codes left in g_code_arr by the latest get_addon_index call; before any such
		// call the list is empty and nothing is written. Each code's purchased column becomes 0
		// when its addon_purchase_ flag is true and 1 otherwise.
		for(int i = 0; i < g_addon_arr.size(); i++) {
			String addon_code = g_code_arr.get(i);
			boolean flg = A_Data.loadBooleanData(this, "addon_purchase_" + addon_code, false);
			A_DB.execute_sql(this, "update addon set purchased = " + ((flg) ? 0 : 1) + " where addon_code is not null and addon_code = '" + addon_code + "';");
		}
	}

	/**
	 * Stores the tag for downlaod_finish, darkens the screen and blocks touches with the overlay,
	 * shows the progress view and passes the lists from check_file to A_DownloadAssist, so
	 * check_file has to run first.
	 */
	private void download_start(int tag)	{
		g_download_position = tag;
		//	ダウンロードの画面表示要処理
		TextView text = (TextView) findViewById(R.id.progress_text);
		// Starts at 0 of the total, and downlaod_finish moves it forward.
		text.setText("0/" + url_list.size());
		//	アニメーションを設定
		TextView front = (TextView) findViewById(R.id.front);
		front.setBackgroundColor(Color.argb(192, 0, 0, 0));
		front.setClickable(true);
		AlphaAnimation animation_front = new AlphaAnimation(0.0f, 1.0f);
		//	0.5秒間のアニメーション
		animation_front.setDuration(500);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(null);
		front.startAnimation(animation_front);
		
		View view = findViewById(R.id.progress);
		view.setVisibility(View.VISIBLE);
		try {
			// The callback is found by reflection under the exact name downlaod_finish, so the
			// method must stay public with that name and one int parameter; otherwise
			// NoSuchMethodException is printed and A_DownloadAssist is never created.
			Method method = MultiSceneActivity.class.getMethod("downlaod_finish", int.class);
			new A_DownloadAssist(this, method, url_list, path_list, getFilesDir() + "/temp.zip", true, "YOUR_ZIP_PASSWORD" );
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Callback for the download helper. Values 0 and above are the index of the finished file.
	 * -300 means a connection error, -200 a file that could not be unpacked and -100 means
	 * everything is done; other negative values are ignored.
	 */
	public void downlaod_finish(final int no) {
		// Posted to the UI thread so any calling thread works. The step width is divided first:
		// with progress_width 600 and 7 files each step is 85, so index 6 draws 510 pixels while
		// the text reads 7/7.
		if(no > -1) {
			runOnUiThread(new Runnable() {
				public void run() {
					ImageView image = (ImageView) findViewById(R.id.graph);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)image.getLayoutParams();
					params.width = no * (progress_width / url_list.size());
					image.setLayoutParams(params);
					TextView text = (TextView) findViewById(R.id.progress_text);
					text.setText((no + 1) + "/" + url_list.size());
				}
			});
		}

		// -300 and -200 show an alert, -100 sets the text to total of total, and all three fade
		// the overlay out through start_delay_animation.
		switch(no) {
		case -300:	//	接続エラー
			A_Util.tiny_alert(this, getString(R.string.dl_connection_error_title) , getString(R.string.dl_connection_error));
			start_delay_animation();
			break;
		case -200:	//	解凍エラー
			A_Util.tiny_alert(this, getString(R.string.dl_connection_error_title) , getString(R.string.dl_error));
			start_delay_animation();
			break;
		case -100:
			//	ダウンロード完了
			TextView text = (TextView) findViewById(R.id.progress_text);
			text.setText(url_list.size() + "/" + url_list.size());
			// g_total_index is read with the saved picker position, so it must still hold the rows
			// from the show_picker call that started this download.
			start_delay_animation();
			// The pack picked before the download is switched to now that its files are here.
			if (g_download_position > 0) change_mode(g_total_index.get(g_download_position));
			break;
		}
	}
	/**
	 * 音声パックを選択するピッカーを表示する
	 */
	public void show_picker() {
		// The app code is read before posting, and the database work and dialog run on the UI
		// thread. g_total_index and g_addon_code are rebuilt in step with the items array, so one
		// dialog position indexes all three.
		final String app = A_Data.get_app_code(this);
		runOnUiThread(new Runnable() {
			public void run() {
				g_total_index.clear();
				g_addon_code.clear();
				String code = A_Data.get_chara_code(g_activity);
				// The saved selection is a total_index value, not a list position; the loop below
				// maps it back to a position.
				int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(g_activity), 0);
				A_DB.check_db(g_activity);
				SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
				// Rows whose purchase_type is 99, or whose enabled is not 0, are left out. The
				// label column is named by the tb_short_title string resource, and rows come in
				// total_index order.
				Cursor c = db.query("addon", new String[] { getString(R.string.tb_short_title), "total_index", "addon_code"}, "purchase_type <> 99 and enabled = 0 and addon_type ='" + code + "'", null, null, null, "total_index");
				c.moveToFirst();
				String[] items = new String[c.getCount()];
				int count = 0;
				while(!c.isAfterLast()) {
					boolean flg = A_Data.loadBooleanData(g_activity, "addon_purchase_" + c.getString(2), false);
					// The not-purchased suffix is added only when the flag is false and
					// total_index is not 0, so the total_index 0 entry always reads as available.
					if(!flg && c.getInt(1) != 0) {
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
        		// love_a gets no title, and each other listed app gets its own pack title.
        		if(!app.equals("love_a")) {
            		if(app.equals("love_b")) {
                		builder.setTitle(getString(R.string.kinenbi_voicepack));
                	} else if(app.equals("love_c")) {
                		builder.setTitle(getString(R.string.amemuchi_voicepack));
                	} else if(app.equals("love_d")) {
                		builder.setTitle(getString(R.string.syoya_voicepack));
                	} else if(app.equals("love_e")) {
                		builder.setTitle(getString(R.string.love_e_voicepack));
                	} else if(app.equals("love_f")) {
                		builder.setTitle(getString(R.string.love_f_voicepack));
                	} else if(app.equals("love_g")) {
                		builder.setTitle(getString(R.string.love_g_voicepack));
                	}
        		}
        		// Defaults to the first row, and if the saved total_index appears more than once
        		// the last match wins; a saved 5 with rows 0, 2 and 5 gives position 2.
        		int pos = 0;
        		for(int i = 0; i < g_total_index.size(); i++) {
        			int sel = g_total_index.get(i);
        			if(sel == selection) pos = i;
        		}
        		builder.setNegativeButton(getString(R.string.cancel), null);
        		builder.setSingleChoiceItems(items , pos, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int position) {
            			// Choosing a row closes the dialog at once and passes the position, which
            			// select_voicepack looks up in the lists built above.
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
	 * 音声パックを選択してダウンロードさせる
	 * @param position
	 */
	private void select_voicepack(int position) {
		//	選択した中から
		boolean flg = A_Data.loadBooleanData(this, "addon_purchase_" + g_addon_code.get(position), false);
		// Position 0 is switched to without any purchase or file check. For a purchased pack,
		// check_file looks at every purchased pack of the character, so a missing file in any of
		// them brings up the download prompt, and the switch waits for the download; otherwise the
		// switch happens at once. Any other pack offers the purchase screen.
		if(position == 0) {
			change_mode(g_total_index.get(position));
		} else if (flg) {
			//	未ダウンロードのファイルがあるか確認
			if (check_file()) {
				download_alert(A_Data.get_title(this), position);
			} else {
				//	そのままインデックスを書き換え
				change_mode(g_total_index.get(position));
			}
		}
		else {	//	未購入の時
			// The listener's position parameter here is the dialog button, not the picker row.
			new AlertDialog.Builder(this).setTitle(R.string.purchase_title).setMessage(R.string.purchase_goto_shop)
			.setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int position) {
					//	購入画面へ
					s_purchase_activity();
				}
			}).setNegativeButton(R.string.no, null).show();
		}
	}
	/**
	 * 音声パックを書き換えるメソッド
	 * @param position
	 */
	private void change_mode(int position) {
		// Stores the total_index value under selected_mode_<code>, the key that every
		// check_complete method reads, then casts the current scene to KeyListenScene and tells it
		// to refresh.
		A_Data.saveIntData(this, "selected_mode_" + A_Data.get_chara_code(this), position);
		KeyListenScene scene = (KeyListenScene) getEngine().getScene();
		scene.change_selection();
	}
	

/*
 * コンプリート判定関連メソッド
 */
	

	/**
	 * 条件が達成できたかチェックするメソッド
	 * 
	 * */
	public void check_complete() {
		// Reached from tag 2000. Each per-app check skips its work when its reward flag is already
		// stored, counts the voices whose own flag is still false, and gives the reward when that
		// count is 0; an unlisted app code checks nothing.
		String app = A_Data.get_app_code(this);
		if(app.equals("love_a")) {
			check_complete_a();
		} else if(app.equals("love_b")) {
			check_complete_b();
		} else if(app.equals("love_c")) {
			check_complete_c();
		} else if(app.equals("love_d")) {
			check_complete_d();
		} else if(app.equals("love_e")) {
			check_complete_e();
		} else if(app.equals("love_f")) {
			check_complete_f();
		} else if(app.equals("love_g")) {
			check_complet_g();
		}
	}
	/**
	 * For love_a the check is per selected mode: the key includes the selection, so selection 2
	 * for character b gives addon_purchase_a_b_comp_2, the same key that show_complete_message_a
	 * stores.
	 */
	private void check_complete_a() {
		//	コンプリート判定
		//	表情
		int selection = A_Data.loadIntData(this, "selected_mode_" + A_Data.get_chara_code(this), 0);
		// チェック済かどうか
		String item_code = "a_" + A_Data.get_chara_code(this) + "_comp_" + selection;
		if (!A_Data.loadBooleanData(this, "addon_purchase_" + item_code, false)) {
			A_DB.check_db(this);
			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
			// Counts voices of the selected face across this character's add-ons except the reward
			// add-on itself; the explicit is null test keeps rows with no add-on code, which <>
			// alone would drop under SQL null rules.
			Cursor c = db.rawQuery("select voice from voice_collection_" + A_Data.get_chara_code(this) + " as vc inner join addon on addon.addon_index = vc.addon_index  where addon.addon_type = '" + A_Data.get_chara_code(this) + "' and face = " + selection + " and (addon_code <> '" + item_code
					+ "' or addon_code is null) ", null);
			c.moveToFirst();
			int count = 0;
			while (!c.isAfterLast()) {
				// 未取得の音声を数える
				String voice = c.getString(0);
				if (!A_Data.loadBooleanData(this, voice, false)) {
					count++;
				}
				c.moveToNext();
			}
			c.close();
			db.close();
			// An empty query result also leaves count at 0, which gives the reward as well.
			if (count == 0) {
				show_complete_message_a();
			}
		}
	}

	private void check_complete_b() {
		// love_b has a single reward; addon_index 8 is left out of the count because that is the
		// voice show_complete_message_b unlocks.
		if (!A_Data.loadBooleanData(this, "addon_purchase_b_a_comp_0", false)) {
			A_DB.check_db(this);
			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
			Cursor c = db.rawQuery("select voice from voice_collection_a  as vc inner join addon on addon.addon_index = vc.addon_index  where addon.addon_index <> 8 ", null);
			c.moveToFirst();
			int count = 0;
			while (!c.isAfterLast()) {
				// 未取得の音声を数える
				String voice = c.getString(0);
				if (!A_Data.loadBooleanData(g_activity, voice, false)) {
					count++;
				}
				c.moveToNext();
			}
			c.close();
			db.close();
			if (count == 0) {
				show_complete_message_b();
			}
		}
	}
	
	private void check_complete_c() {
		//	動作モードを確認
		int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(this), 0);
		String check_code = "c_a_comp_0";
		String check_face = "ame";
		// Selections above 4 belong to the second set: selection 6 checks face muchi against
		// c_a_comp_1, and selection 3 checks face ame against c_a_comp_0.
		if (selection > 4) {
			check_face = "muchi";
			check_code = "c_a_comp_1";
		}
		if (!A_Data.loadBooleanData(this, "addon_purchase_" + check_code)) {
			A_DB.check_db(this);
			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
			Cursor c = db.rawQuery("select voice from voice_collection_a  as vc inner join addon on addon.addon_index = vc.addon_index  where addon.purchase_type <> 99 and vc.face = '" + check_face + "'"
					, null);
			c.moveToFirst();
			int count = 0;
			while (!c.isAfterLast()) {
				// 未取得の音声を数える
				String voice = c.getString(0);
				if (!A_Data.loadBooleanData(g_activity, voice, false)) {
					count++;
				}
				c.moveToNext();
			}
			c.close();
			db.close();
			if (count == 0) {
				show_complete_message_c();
			}
		}
	}
	
	private void check_complete_d() {
		String code = A_Data.get_chara_code(this);
		// love_d keeps one reward per character under addon_purchase_d_<code>_comp and counts
		// every voice from add-ons whose purchase_type is not 99.
		if (!A_Data.loadBooleanData(this, "addon_purchase_d_" + code + "_comp")) {
			A_DB.check_db(this);
			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
			Cursor c = db.rawQuery("select voice from voice_collection_" + code + " as vc inner join addon on addon.addon_index = vc.addon_index  where addon.purchase_type <> 99 "
					, null);
			c.moveToFirst();
			int count = 0;
			while (!c.isAfterLast()) {
				// 未取得の音声を数える
				String voice = c.getString(0);
				if (!A_Data.loadBooleanData(g_activity, voice, false)) {
					count++;
				}
				c.moveToNext();
			}
			c.close();
			db.close();
			if (count == 0) {
				show_complete_message_d();
			}
		}
	}
	
	private void check_complete_e() {
		String code = A_Data.get_chara_code(this);
		String addon_code = "e_" + code + "_comp_0";
		//	動作モードを確認
		int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(this), 0);
		
		int mode = 0;
		// Split in the same way as love_c: a selection above 4 uses base_face 1 and the _comp_1
		// key, otherwise base_face 0 and _comp_0.
		if (selection > 4) {
			addon_code = "e_" + code + "_comp_1";
			mode = 1;
		}
		if (!A_Data.loadBooleanData(this, "addon_purchase_" + addon_code)) {
			A_DB.check_db(this);
			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
			Cursor c = db.rawQuery("select voice from voice_collection_" + code + " as vc inner join addon on addon.addon_index = vc.addon_index  where addon.purchase_type <> 99 and vc.base_face = " + mode
					, null);
			c.moveToFirst();
			int count = 0;
			while (!c.isAfterLast()) {
				// 未取得の音声を数える
				String voice = c.getString(0);
				if (!A_Data.loadBooleanData(g_activity, voice, false)) {
					count++;
				}
				c.moveToNext();
			}
			c.close();
			db.close();
			if (count == 0) {
				show_complete_message_e();
			}
		}
	}
	
	private void check_complete_f() {
		String code = A_Data.get_chara_code(this);
		// Same scheme as love_d, one reward per character under addon_purchase_f_<code>_comp.
		if (!A_Data.loadBooleanData(this, "addon_purchase_f_" + code + "_comp")) {
			A_DB.check_db(this);
			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
			Cursor c = db.rawQuery("select voice from voice_collection_" + code + " as vc inner join addon on addon.addon_index = vc.addon_index  where addon.purchase_type <> 99 "
					, null);
			c.moveToFirst();
			int count = 0;
			while (!c.isAfterLast()) {
				// 未取得の音声を数える
				String voice = c.getString(0);
				if (!A_Data.loadBooleanData(g_activity, voice, false)) {
					count++;
				}
				c.moveToNext();
			}
			c.close();
			db.close();
			if (count == 0) {
				show_complete_message_f();
			}
		}
	}
	
	private void check_complet_g() {
		String code = A_Data.get_chara_code(this);
		String addon_code = "g_" + code + "_comp_0";
		//	動作モードを確認
		int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(this), 0);
		
		int mode = 0;
		// Same split as love_e: a selection above 4 uses base_face 1 and the _comp_1 key.
		if (selection > 4) {
			addon_code = "g_" + code + "_comp_1";
			mode = 1;
		}
		if (!A_Data.loadBooleanData(this, "addon_purchase_" + addon_code)) {
			A_DB.check_db(this);
			SQLiteDatabase db = A_DB.mDbHelper.getWritableDatabase();
			Cursor c = db.rawQuery("select voice from voice_collection_" + code + " as vc inner join addon on addon.addon_index = vc.addon_index  where addon.purchase_type <> 99 and vc.base_face = " + mode
					, null);
			c.moveToFirst();
			int count = 0;
			while (!c.isAfterLast()) {
				// 未取得の音声を数える
				String voice = c.getString(0);
				if (!A_Data.loadBooleanData(g_activity, voice, false)) {
					count++;
				}
				c.moveToNext();
			}
			c.close();
			db.close();
			if (count == 0) {
				show_complete_message_g();
			}
		}
	}
	
	/**
	 * Stores the reward flag, brings the purchased column up to date, then unlocks the reward
	 * voice: addon_index 3 for selection 0 and addon_index 8 for any other selection.
	 */
	private void show_complete_message_a() {
		int selection = A_Data.loadIntData(this, "selected_mode_" + A_Data.get_chara_code(this), 0);
		String item_code = A_Data.get_chara_code(this) + "_comp_" + selection;
		A_Data.saveBooleanData(this, "addon_purchase_a_" + item_code, true);
		update_purchase();
		// チェック完了が出来た
		if (selection == 0) {
			String voice_name = A_DB.return_sql_result(this, "voice_collection_" + A_Data.get_chara_code(this), "voice", "addon_index = 3; ");
			A_Data.saveBooleanData(this, voice_name, true);
			A_Util.tiny_alert(this, getString(R.string.love_a_complete_title_0), getString(R.string.love_a_complete_description));
		} else {
			String voice_name = A_DB.return_sql_result(this, "voice_collection_" + A_Data.get_chara_code(this), "voice", "addon_index = 8; ");
			A_Data.saveBooleanData(this, voice_name, true);
			A_Util.tiny_alert(this, getString(R.string.love_a_complete_title_1), getString(R.string.love_a_complete_description));
		}
	}
	
	private void show_complete_message_b() {
		// Checked again here, so a repeated call neither unlocks the voice twice nor shows the
		// alert twice.
		if (!A_Data.loadBooleanData(this, "addon_purchase_b_a_comp_0", false)) {
			A_Data.saveBooleanData(this, "addon_purchase_b_a_comp_0", true);
			update_purchase();
			String voice_name = A_DB.return_sql_result(this, "voice_collection_a", "voice", "addon_index = 8; ");
			A_Data.saveBooleanData(this, voice_name, true);
			A_Util.tiny_alert(this, getString(R.string.love_b_complete_title), getString(R.string.love_b_complete_description));
		}
	}
	
	private void show_complete_message_c() {
		int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(this), 0);
		// モードごとの特典音声とタイトル
		String check_sql = "addon_index = 4; ";
		String check_code = "c_a_comp_0";
		String title = getString(R.string.love_c_complete_title_ame);

		// A mode above 4 changes the flag key, the reward voice (addon_index 9 instead of 4) and
		// the title together.
		if (selection > 4) {
			check_code = "c_a_comp_1";
			check_sql = "addon_index = 9; ";
			title = getString(R.string.love_c_complete_title_muchi);
		}
		A_Data.saveBooleanData(this, "addon_purchase_" + check_code, true);
		update_purchase();
		String voice_name = A_DB.return_sql_result(this, "voice_collection_a", "voice", check_sql);
		A_Data. saveBooleanData(this, voice_name, true);
		
		A_Util.tiny_alert(this, title, getString(R.string.love_c_complete_description));
	}
	
	private void show_complete_message_d() {
		String code = A_Data.get_chara_code(this);
		// The title resource is looked up by the name love_d_complete_title_<code>; getIdentifier
		// gives 0 when no such string exists, and getString then throws
		// Resources.NotFoundException.
		String title = getString(getResources().getIdentifier("love_d_complete_title_" + code, "string", getPackageName()));
		A_Data.saveBooleanData(this, "addon_purchase_d_" + code + "_comp", true);
		update_purchase();
		String voice_name = A_DB.return_sql_result(this, "voice_collection_" + code, "voice", "addon_index = 8 ");
		A_Data.saveBooleanData(this, voice_name, true);
		
		A_Util.tiny_alert(this, title, getString(R.string.love_d_complete_description));
	}
	
	private void show_complete_message_e() {
		//	コード
		String code = A_Data.get_chara_code(this);
		//	課金コード	
		String addon_code = "e_" + code + "_comp_0";
		//	動作モードを確認
		int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(this), 0);
		
		// The mode is worked out from the saved selection in the same way as in check_complete_e,
		// so the flag key, reward voice and title number match what was checked.
		int mode = 0;
		if (selection > 4) {
			addon_code = "e_" + code + "_comp_1";
			mode = 1;
		}
		A_Data.saveBooleanData(this, "addon_purchase_" + addon_code, true);
		update_purchase();
		String voice_name = "";
		if(mode == 0) {
			voice_name = A_DB.return_sql_result(this, "voice_collection_" + code, "voice", "addon_index = 4 ");
		} else {
			voice_name = A_DB.return_sql_result(this, "voice_collection_" + code, "voice", "addon_index = 9 ");
		}
		String title = getString(getResources().getIdentifier("love_e_complete_title_" + mode, "string", getPackageName()));
		A_Data.saveBooleanData(this, voice_name, true);
		A_Util.tiny_alert(this, title, getString(R.string.love_e_complete_description));
	}
	
	private void show_complete_message_f() {
		String code = A_Data.get_chara_code(this);
		// Looked up by name in the same way as love_d, with the character code in the title name
		// and addon_index 8 as the reward voice.
		String title = getString(getResources().getIdentifier("love_f_complete_title_" + code, "string", getPackageName()));
		A_Data.saveBooleanData(this, "addon_purchase_f_" + code + "_comp", true);
		update_purchase();
		String voice_name = A_DB.return_sql_result(this, "voice_collection_" + code, "voice", "addon_index = 8 "); 
		A_Data.saveBooleanData(this, voice_name, true);
		
		A_Util.tiny_alert(this, title, getString(R.string.love_f_complete_description));
	}
	
	private void show_complete_message_g() {
		String code = A_Data.get_chara_code(this);
		//	課金用コード
		String addon_code = "g_" + code + "_comp_0";
		//	動作モードを確認
		int selection = A_Data.loadIntData(g_activity, "selected_mode_" + A_Data.get_chara_code(this), 0);
		
		// Mirrors show_complete_message_e: a selection above 4 picks the _comp_1 key, the
		// addon_index 9 voice and title 1.
		int mode = 0;
		if (selection > 4) {
			addon_code = "g_" + code + "_comp_1";
			mode = 1;
		}
		
		A_Data.saveBooleanData(this, "addon_purchase_" + addon_code, true);
		update_purchase();
		String voice_name = "";
		if(mode == 0) {
			voice_name = A_DB.return_sql_result(this, "voice_collection_" + code, "voice", "addon_index = 4 ");
		} else {
			voice_name = A_DB.return_sql_result(this, "voice_collection_" + code, "voice", "addon_index = 9 ");
		}
		String title = getString(getResources().getIdentifier("love_g_complete_title_" + mode, "string", getPackageName()));
		A_Data.saveBooleanData(this, voice_name, true);
		A_Util.tiny_alert(this, title, getString(R.string.love_g_complete_description));
	}
}
