/*
 * Lets the user choose one of two characters. The header is sized to the screen width, and each
 * onResume loads the icon and name images for slots 0 and 1 by resource name. Choosing a slot
 * initializes that character's data and closes the screen. The return button closes without
 * setting is_finish, so the BGM is paused only on that path.
 */
package com.lannotro.asgard.lovetun;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SelectCharaView extends Activity
	{
	/**
	 * Set only when a character is chosen, so the pause after that choice leaves the BGM playing.
	 * It is never cleared.
	 */
	private boolean is_finish = false;
	
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_chara_layout);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        //スクリーンON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //ヘッダ画像を指定端末のサイズに合わせてリサイズ
        ImageView header = (ImageView)this.findViewById(R.id.header_image);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)header.getLayoutParams();
        float per = 0.209375f;
        layoutParams.width = A_Util.getHardwareSize(this).x;
        // For example, a width of 1080 gives (int)(1080 * 0.209375) = 226 pixels of height.
        layoutParams.height = (int)((float)layoutParams.width * per);
        header.setLayoutParams(layoutParams);
    }
	
	public void onStart()
	{
		super.onStart();
	}
	
	/**
	 * 戻るボタンが押された
	 * @param v
	 */
	public void on_click_menu_return(View v) {
        this.finish();
	}
	
	public void onPause() {
		super.onPause();
		if (!is_finish) {
			// -------------------
			// BGMをポーズ
			// -------------------
			BGM_Controller.pause_bgm();
		}
	}

	public void onResume() {
		super.onResume();
		
		ImageView select_head_icon_0 = (ImageView)this.findViewById(R.id.select_head_icon_0);
		select_head_icon_0.setImageResource(getResources().getIdentifier("love_a_album_chara_icon_a", "drawable", getPackageName()));
		ImageView select_head_title_0 = (ImageView)this.findViewById(R.id.select_head_title_0);
		select_head_title_0.setImageResource(getResources().getIdentifier("love_a_album_chara_name_a", "drawable", getPackageName()));
		
		ImageView select_head_icon_1 = (ImageView)this.findViewById(R.id.select_head_icon_1);
		select_head_icon_1.setImageResource(getResources().getIdentifier("love_a_album_chara_icon_b", "drawable", getPackageName()));
		ImageView select_head_title_1 = (ImageView)this.findViewById(R.id.select_head_title_1);
		select_head_title_1.setImageResource(getResources().getIdentifier("love_a_album_chara_name_b", "drawable", getPackageName()));

		BGM_Controller.start_bgm();
	}
	
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	

	/**
	 * キャラを選択する
	 * @param v
	 */
	public void on_click_select_chara(View v) {
		is_finish = true;
	    // The tag maps 0 to "a" and 1 to "b". Any other number is outside the array and throws,
	    // and a tag that is not a number fails in parseInt.
	    int tag = Integer.parseInt(v.getTag().toString());
	    String code[] = {"a", "b"};
	    //選択したキャラのデータを初期化
	    A_Data.init_chara_data(this, code[tag]);
	    this.finish();
	}

}
