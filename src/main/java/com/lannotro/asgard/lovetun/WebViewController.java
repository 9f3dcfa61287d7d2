package com.lannotro.asgard.lovetun;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The data-transfer page of the app's server in a WebView. The user signs in there; the page's
 * backup and restore links, carrying myid and myhash, start KZBackupController or
 * KZRestoreController, and this screen closes. Other links stay in the WebView.
 */
public class WebViewController extends Activity {
	private static final String TRANSFER_URL = "https://app-server.example/lovetunapp/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web_view = new WebView(this);
		setContentView(web_view);
		web_view.getSettings().setJavaScriptEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return open_controller(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				save_cookie(url);
			}
		});
		web_view.loadUrl(TRANSFER_URL);
	}

	/**
	 * Keeps the page's cookie in "local"; KZRestoreController sends it with the restore-complete
	 * request.
	 */
	private void save_cookie(String url) {
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) {
			A_Data.saveString(this, Constants.COOKIE, cookie);
		}
	}

	/**
	 * True when url is the page's backup or restore link: the matching controller is started with
	 * the link's myid and myhash.
	 */
	private boolean open_controller(String url) {
		if (!url.startsWith(TRANSFER_URL)) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String myid = uri.getQueryParameter("myid");
		String myhash = uri.getQueryParameter("myhash");
		String path = uri.getPath().replaceFirst("/$", "");
		Class<?> controller;
		if (path.equals("/lovetunapp/backup")) {
			controller = KZBackupController.class;
		} else if (path.equals("/lovetunapp/restore")) {
			controller = KZRestoreController.class;
		} else {
			return false;
		}
		if (myid == null || myhash == null) {
			return false;
		}
		save_cookie(url);
		Intent intent = new Intent(this, controller);
		intent.putExtra("myid", myid);
		intent.putExtra("myhash", myhash);
		startActivity(intent);
		finish();
		return true;
	}
}
