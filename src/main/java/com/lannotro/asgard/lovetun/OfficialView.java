/*
 * Shows the official screen for the current app and character and links out to web pages and an ad
 * list. onCreate picks the layout from the app and character codes, scales the header to the
 * screen width, then sets up the ad SDK, which may close the screen at once. A white overlay fades
 * out on each start; the return tap fades it back in and finishes when that fade ends. The
 * is_finish flag is shared by the exit paths and onPause, so music keeps playing when the screen
 * is left on purpose, and onResume clears it again.
 */
package com.lannotro.asgard.lovetun;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.adcrops.customize.activity.AdcropsCustomizeViewListActivity;
import net.adcrops.sdk.AdcController;
import net.adcrops.sdk.exception.AdcInitNotReachableNextworkExcepsion;
import net.adcrops.sdk.exception.AdcSecurityException;

public class OfficialView extends BaseActivity implements Animation.AnimationListener
{
	/**
	 * Set true by the return tap and the ad-list tap so the next onPause leaves the music running;
	 * onResume resets it.
	 */
	private boolean is_finish = false;
	/**
	 * Built by initAlertDialog during onCreate, so it is already set by the time onDestroy
	 * dismisses it.
	 */
	private AlertDialog alert;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Header height as a fraction of its width; only love_f uses a different ratio below.
		float per = 0.234375f;
		String app = A_Data.get_app_code(this);
		if(app.equals("love_a"))
			setContentView(R.layout.official_layout);
		else if(app.equals("love_b"))
			setContentView(R.layout.kinenbi_official_layout);
		else if(app.equals("love_c"))
			setContentView(R.layout.amemuchi_official_layout);
		else if(app.equals("love_d"))
		{
			// Only character "a" has its own layout here; any other code gets the _b layout.
			if(A_Data.get_chara_code(this).equals("a"))
				setContentView(R.layout.syoya_official_layout_a);
			else
				setContentView(R.layout.syoya_official_layout_b);
		}
		else if(app.equals("love_e"))
		{
			// Codes a, b and c each have a layout; any other code falls through to the _d layout.
			String code = A_Data.get_chara_code(this);
			if(code.equals("a"))
				setContentView(R.layout.love_e_official_layout_a);
			else if(code.equals("b"))
				setContentView(R.layout.love_e_official_layout_b);
			else if(code.equals("c"))
				setContentView(R.layout.love_e_official_layout_c);
			else 
				setContentView(R.layout.love_e_official_layout_d);
		}
		else if(app.equals("love_f"))
		{
			per = 0.15625f;
			if(A_Data.get_chara_code(this).equals("a"))
				setContentView(R.layout.love_f_official_layout_a);
			else
				setContentView(R.layout.love_f_official_layout_b);
		}else if(app.equals("love_g"))
		{
			if(A_Data.get_chara_code(this).equals("a"))
				setContentView(R.layout.love_g_official_layout_a);
			else
				setContentView(R.layout.love_g_official_layout_b);
		}
		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ImageView header = (ImageView)findViewById(R.id.header_image);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)header.getLayoutParams();
		// The header spans the full screen width and keeps the ratio in per, e.g. 1080 px gives
		// 1080 × 0.234375 = 253.125, cut to 253; for love_f, 1080 × 0.15625 = 168.75, cut to 168.
		params.width = A_Util.getHardwareSize(this).x;
		params.height = (int)(params.width*per);
		header.setLayoutParams(params);
		
		// Runs after setContentView because both steps look up views or show a dialog; ad_init may
		// call finish.
		init_situation();
		ad_init();
	}
	private void init_situation()
	{
		// Only love_a swaps the background, by drawable name built from the character code, e.g.
		// code "b" gives love_a_b_official_back.
		String code = A_Data.get_chara_code(this);
		ImageView background = (ImageView)findViewById(R.id.background);
		String app = A_Data.get_app_code(this);
		if(app.equals("love_a"))
			background.setImageResource(getResources().getIdentifier("love_a_"+code+"_official_back", "drawable", getPackageName()));
	}
	public void on_click_menu_return(View v)
	{
		// Set before the fade so the pause that follows finish does not stop the music.
		is_finish = true;
		TextView front = (TextView) findViewById(R.id.front);
		front.setBackgroundColor(0xffffffff);
		// The white overlay goes from clear to opaque over 1 s; fillAfter keeps it opaque, and
		// this listener's onAnimationEnd calls finish.
		AlphaAnimation animation_front =  new AlphaAnimation(0f, 1f);
        animation_front.setDuration(1000);
        animation_front.setFillAfter(true);
        animation_front.setAnimationListener(this);
        front.startAnimation(animation_front);
	}
	public void onAnimationEnd(Animation animation)
	{
		// Only the return fade registers this listener; the fade in onStart passes null, so it
		// never finishes the screen.
		finish();
	}

	public void onAnimationRepeat(Animation animation)
	{
		
	}

	public void onAnimationStart(Animation animation)
	{
		
	}
	public void onStart()
	{
		super.onStart();
		
		TextView front = (TextView) findViewById(R.id.front);
		front.setBackgroundColor(0xffffffff);
		// On every start, including a return from the browser, the overlay fades from opaque white
		// to clear over 1 s.
		AlphaAnimation animation_front =  new AlphaAnimation(1f, 0f);
        animation_front.setDuration(1000);
        animation_front.setFillAfter(true);
        animation_front.setAnimationListener(null);
        front.startAnimation(animation_front);
	}
	public void onPause()
	{
		super.onPause();
		if(!is_finish)
			BGM_Controller.pause_bgm();
		remove_banner_ad();
	}
	public void onResume() 
	{
		super.onResume();
		// Cleared so that a later pause caused by leaving the app does pause the music.
		is_finish = false;
		BGM_Controller.start_bgm();
		set_banner_ad(true);
	}
	public void on_click_web(View v)
	{
		// The tag must hold an integer string; anything else makes parseInt throw
		// NumberFormatException.
		int tag = Integer.parseInt(v.getTag().toString());
		String str = "";
		switch(tag)
		{
		// Tag 0 picks a drama link for each app; apps with characters find the string by name,
		// e.g. love_e with code "c" gives drama_love_e_c_url; an unknown app falls back to
		// drama_amemuchi_url.
		case 0:
			String app = A_Data.get_app_code(this);
			if(app.equals("love_a"))
			{
				String code = A_Data.get_chara_code(this);
				str = getString(getResources().getIdentifier("drama_"+code+"_url", "string",getPackageName()));
			}
			else if(app.equals("love_b"))
				str = getString(R.string.drama_kinenbi_url);
			else if(app.equals("love_c"))
				str = getString(R.string.drama_amemuchi_url);
			else if(app.equals("love_d"))
			{
				String code = A_Data.get_chara_code(this);
				str = getString(getResources().getIdentifier("drama_syoya_"+code+"_url", "string",getPackageName()));
			}
			else if(app.equals("love_e"))
			{
				String code = A_Data.get_chara_code(this);
				str = getString(getResources().getIdentifier("drama_love_e_"+code+"_url", "string",getPackageName()));
			}
			else if(app.equals("love_f"))
			{
				String code = A_Data.get_chara_code(this);
				str = getString(getResources().getIdentifier("drama_love_f_"+code+"_url", "string",getPackageName()));
			}
			else if(app.equals("love_g"))
			{
				String code = A_Data.get_chara_code(this);
				str = getString(getResources().getIdentifier("drama_love_g_"+code+"_url", "string",getPackageName()));
			}
			else
				str = getString(R.string.drama_amemuchi_url);
			break;
		case 1:
			str = getString(R.string.web_url);
			break;
		case 2:
			str = getString(R.string.blog_url);
			break;
		case 3:
			str = getString(R.string.twitter_url);
			break;
		case 4:
			// Tag 4 opens the ad list instead of a link, and tag 6 does nothing; both return
			// before the browser intent.
			on_ad_click(null);
			return;
		case 5:
			str = getString(R.string.help_url);
			break;
		case 6:
			return;
		}
		Uri uri = Uri.parse(str);
		Intent i = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(i);
		// Pauses the music right after the browser intent is sent.
		BGM_Controller.pause_bgm();
	}
	public void on_ad_click(View v)
	{
		// Set even when no ad instance exists, so the next onPause keeps the music going.
		is_finish = true;
		if (AdcController.isInstance()) 
		{
			Intent intent = new Intent(this,AdcropsCustomizeViewListActivity.class);
			startActivity(intent);
		} 
	}
	public void finish()
	{
		super.finish();
	}
	public void onDestroy()
	{
		// The network error dialog may still be showing.
		alert.dismiss();
		super.onDestroy();
		System.gc();
	}
	private void ad_init()
	{
		initAlertDialog();
		try 
		{
			// A security failure is only logged; the isInstance check below decides what happens
			// next.
			AdcController.initialize(this);
		} 
		catch (AdcSecurityException e) 
		{
			e.printStackTrace();
		}

		if (! AdcController.isInstance()) 
		{
			// Without an SDK instance the screen closes right after it is created.
			finish();
		} 
		else 
		{
			initAlertDialog();
			try 
			{
				// If the network cannot be reached, the prebuilt alert gets the network message in
				// place of the security one and is shown.
				AdcController.setActivity(this); 
			} 
			catch (AdcInitNotReachableNextworkExcepsion e) 
			{
				Log.w("AdcropsCustomizeDemo", "AdcViewList AdcInitNotReachableNextworkExcepsion:"+e.getLocalizedMessage());
				alert.setMessage(getResources().getText(R.string.adcrops_list_view_error_dialog_msg_init_network));
				alert.setButton("OK", new DialogInterface.OnClickListener() 
				{ // OKボタンの追加
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				});
				alert.show();
			}
		}
	}
	/**
	 * Builds the shared error dialog with the security message as its default text; both OK
	 * buttons have empty handlers, so a tap only dismisses it.
	 */
	private void initAlertDialog() 
	{
		// AdcViewを開いた進めなかった時のエラーダイアログ
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getResources().getText(R.string.adcrops_list_view_error_dialog_title));
		dialog.setMessage(getResources().getText(R.string.adcrops_list_view_error_dialog_msg_security));
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,	int whichButton) 
			{
			}
		});
		alert = dialog.create();
	}
}
