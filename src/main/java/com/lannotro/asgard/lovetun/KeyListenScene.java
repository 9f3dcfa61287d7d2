package com.lannotro.asgard.lovetun;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import org.andengine.entity.scene.Scene;

/**
 * The activity builds one of these per screen and calls the hooks below; each scene overrides the
 * ones it uses and calls super.
 */
public abstract class KeyListenScene extends Scene {

	private MultiSceneActivity mBaseActivity;

	public KeyListenScene(MultiSceneActivity baseActivity) {
		mBaseActivity = baseActivity;
	}

	public MultiSceneActivity getBaseActivity() {
		return mBaseActivity;
	}

	public abstract void init();

	public abstract void prepareSoundAndMusic();

	public abstract boolean dispatchKeyEvent(KeyEvent e);

	/** A touch zone, or 4 on a shake, asks for a voice. */
	public void speak_voice(Integer tag) {
	}

	/** The scene's voice has ended or is stopped. */
	public void stop_voice() {
	}

	/** The last sample voice has ended: the main scene comes next. */
	public void start_binetsu_main() {
	}

	/** The selected voice pack has changed. */
	public void change_selection() {
	}

	/** Sends the command to the activity's receiver for action, e.g. ("main_activity", "mainScene"). */
	public void Notify(String action, String command) {
		Intent intent = new Intent(action);
		intent.putExtra("command", command);
		LocalBroadcastManager.getInstance(mBaseActivity).sendBroadcast(intent);
	}
}
