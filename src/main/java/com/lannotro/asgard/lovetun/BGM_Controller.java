/*
 * Keeps one shared static player for background music. set_player releases any current player,
 * builds a new one with init_player and starts it. The pause, start, stop and volume calls act on
 * that shared player and do nothing while it is null. init_player prefers an mp3 stored under
 * love_a/<chara code>/ in the app's files directory, otherwise a raw resource of the same name.
 */
package com.lannotro.asgard.lovetun;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BGM_Controller {
	
	public static A_CustomPlayer player = null;
	
	public static void set_player(Context context, String bgm, float volume, boolean flg){
		if(player != null){
			stop_bgm();
		}
		
		player = init_player(context, bgm, volume, flg);
		start_bgm();
	}

	public static A_CustomPlayer init_player(Context context, String bgm, float volume, boolean flg) {
		A_CustomPlayer player = new A_CustomPlayer();
		// Loading errors are only printed; the player is returned either way.
		try {
			String tmp_code = A_Data.get_chara_code(context);
			String tmp_folder = context.getFilesDir().getPath() + "/"
					+ "love_a" + "/" + tmp_code + "/";
			//アルバムからの再生用ファイルの確認
			if (A_File.returnFile(tmp_folder + bgm + ".mp3")) {
				FileInputStream fis;
				fis = new FileInputStream(tmp_folder + bgm + ".mp3");
				try {
					player.reset();
					player.setDataSource(fis.getFD());
					player.prepare();
				} finally {
					// The stream is closed in finally, so it closes even when prepare throws.
					fis.close();
				}
			} else {
				int music = context.getResources().getIdentifier(bgm, "raw", context.getPackageName());
				Uri uri =  Uri.parse("android.resource://" + context.getPackageName() + "/" + music);
				player.reset();
				player.setDataSource(context, uri);
				player.prepare();
			}
			player.seekTo(0);
			player.setVolume(volume, volume);
			player.setLooping(flg);
			player.setListener(null);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return player;
	}
	
	public static void pause_bgm(){
		if(player != null){
			if(player.isPlaying()){
				player.pause();
			}
		}
	}
	
	public static void start_bgm(){
		if(player != null){
			player.start();
		}
	}
	
	public static void stop_bgm(){
		if(player != null){
			player.stop();
			player.release();
			// Clearing the reference makes later calls no-ops until set_player runs again.
			player = null;
		}
	}
	
	public static void bgm_volume(float value){
		if(player != null){
			player.setVolume(value, value);
		}
	}
}
