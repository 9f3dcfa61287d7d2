/*
 * Plays a splash of three background images by chaining Android alpha animations on a front
 * TextView that covers them. Each animation's end calls onAnimationEnd, which uses g_animation_no
 * to pick and start the next step and then advances it. The overlay clears, holds, covers, and is
 * cleared again after the image behind it is swapped; a random title voice starts with the third
 * image. After the final cover the activity opens TitleView and finishes, and on_click_logo lets a
 * tap jump ahead in the same step counter.
 */
package com.lannotro.asgard.lovetun;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Random;

public class LogoActivity extends Activity implements Animation.AnimationListener {
	public float g_disp_w;
	public float g_disp_h;
	public float r_width = 640;
	public float r_height = 960;
	int g_item_no = 0;
	/**
	 * Step counter read by onAnimationEnd; each handled step increments it once, and any value
	 * from 8 up opens TitleView.
	 */
	int g_animation_no = 0;

	/**
	 * The window is made full screen and kept on, and the volume keys control music. The 1s fade
	 * of the overlay from opaque to clear starts the chain, and its end runs step 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.logo);
		System.gc();
		final TextView front = (TextView) findViewById(R.id.front);
		final AlphaAnimation animation_front = new AlphaAnimation(1, 0);
		animation_front.setDuration(1000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(this);
		front.startAnimation(animation_front);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Alpha 0 to 0 keeps the overlay clear and acts only as a timer, so onAnimationEnd fires after
	 * time ms.
	 */
	private void wait_animation(int time) {
		final TextView front = (TextView) findViewById(R.id.front);
		final AlphaAnimation animation_front = new AlphaAnimation(0, 0);
		animation_front.setDuration(time);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(this);
		front.startAnimation(animation_front);
	}

	/**
	 * Fades the overlay in over 2s and fills after, so the background is covered while the next
	 * step swaps it.
	 */
	private void title_activity() {
		final TextView front = (TextView) findViewById(R.id.front);
		final AlphaAnimation animation_front = new AlphaAnimation(0, 1);
		animation_front.setDuration(2000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(this);
		front.startAnimation(animation_front);
	}

	/**
	 * Fades the overlay out over 2s, revealing the background that was just set.
	 */
	private void disappear_activity() {
		final TextView front = (TextView) findViewById(R.id.front);
		final AlphaAnimation animation_front = new AlphaAnimation(1, 0);
		animation_front.setDuration(2000);
		animation_front.setFillAfter(true);
		animation_front.setAnimationListener(this);
		front.startAnimation(animation_front);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (g_animation_no == 0) {
			wait_animation(1000);
			g_animation_no++;
		} else if (g_animation_no == 1) {
			title_activity();
			g_animation_no++;
		} else if (g_animation_no == 2) {
			((ImageView) findViewById(R.id.background)).setImageResource(R.drawable.splash2_1136);
			disappear_activity();
			g_animation_no++;
		} else if (g_animation_no == 3) {
			wait_animation(3000);
			g_animation_no++;
		} else if (g_animation_no == 4) {
			title_activity();
			g_animation_no++;
		} else if (g_animation_no == 5) {
			// タイトルボイスをランダムに再生
			Random rand = new Random();
			// nextInt(14) returns 0 to 13, and each value has its own case.
			int mode = rand.nextInt(14);
			switch (mode) {
			case 0:
				speak_voice("a_title");
				break;
			case 1:
				speak_voice("b_title");
				break;
			case 2:
				speak_voice("kinenbi_title");
				break;
			case 3:
				speak_voice("amemuchi_title");
				break;
			case 4:
				speak_voice("syoya_a_title");
				break;
			case 5:
				speak_voice("syoya_b_title");
				break;
			case 6:
				speak_voice("love_e_a_title");
				break;
			case 7:
				speak_voice("love_e_b_title");
				break;
			case 8:
				speak_voice("love_e_c_title");
				break;
			case 9:
				speak_voice("love_f_a_title");
				break;
			case 10:
				speak_voice("love_f_b_title");
				break;
			case 11:
				speak_voice("love_g_a_title");
				break;
			case 12:
				speak_voice("love_g_a_title");
				break;
			case 13:
				speak_voice("love_e_d_title");
				break;
			default:
				speak_voice("love_f_b_title");
				break;
			}

			((ImageView) findViewById(R.id.background)).setImageResource(R.drawable.splash3_1136);
			disappear_activity();
			g_animation_no++;

		} else if (g_animation_no == 6) {
			wait_animation(3000);
			g_animation_no++;
		} else if (g_animation_no == 7) {
			title_activity();
			g_animation_no++;
		} else {
			// Final step: clickable is cleared, TitleView is started and this activity finishes.
			final TextView front = (TextView) findViewById(R.id.front);
			front.setClickable(false);
			final Intent intent = new Intent(this, TitleView.class);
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

	public void on_click_logo(View v) {
		final TextView front = (TextView) findViewById(R.id.front);
		front.clearAnimation();
		// A tap skips ahead. During the first image it jumps to the fade-in before splash2, and
		// during the second it jumps to step 5. Any later tap opens TitleView at once, unless
		// clearAnimation, ending the last fade-in, has just opened it.
		if (g_animation_no <= 1) {
			g_animation_no = 2;
			title_activity();
		} else if (g_animation_no <= 4) {
			g_animation_no = 5;
			title_activity();
		} else if (!isFinishing()) {
			final Intent intent = new Intent(this, TitleView.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			finish();
		}

	}

	/**
	 * Looks the name up as a raw resource in this package and plays it once at full volume through
	 * a new MediaPlayer. Any exception during setup is caught and printed, so a sound that fails
	 * to load never stops the splash.
	 */
	private void speak_voice(String str) {

		int res_id = getResources().getIdentifier(str, "raw", getPackageName());
		Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + res_id);
		MediaPlayer mp;
		try {
			mp = new MediaPlayer();

			mp.setDataSource(getApplicationContext(), uri);
			mp.prepare();
			mp.seekTo(0);
			mp.setVolume(1f, 1f);
			mp.setLooping(false);

			mp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void finish() {
		super.finish();
	}
}
