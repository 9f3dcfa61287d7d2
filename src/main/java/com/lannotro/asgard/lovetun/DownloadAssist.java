/*
 * Downloads a URL to a file on a background thread while a non-cancelable spinner dialog is shown,
 * then reports back on the thread that built the object. The constructor itself shows the dialog
 * and starts the thread, so no separate start call is needed. obj must be a Context, and the given
 * methods are invoked on it by reflection with no arguments. The worker posts 1 on success or 2 on
 * failure to a Handler. The Handler then dismisses the dialog and either runs the success method,
 * or deletes the partial file, shows a toast and runs the optional error method.
 */
package com.lannotro.asgard.lovetun;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DownloadAssist implements Runnable {
	private ProgressDialog progressDialog;
	private Handler handler;

	private Object p_object;
	private Context p_context;
	private Resources p_res;
	private String p_srcURL;
	private String p_dstFile;
	private Method p_method;
	private Method p_error_method;

	public DownloadAssist(Object obj, Method method, Resources res, String srcURL, String dstFile)
	{
		p_object = obj;
		p_context = (Context)obj;
		p_res = res;
		p_srcURL = srcURL;
		p_dstFile = dstFile;
		p_method = method;
		p_error_method = null;

		// The Handler binds to the constructing thread's Looper, so the constructor must run on a
		// thread that has one. The dialog and callbacks then run on that thread. Message 0 deletes
		// the file and shows an error toast without calling any method.
		handler = new Handler() { public void handleMessage(Message msg) {
				switch(msg.what) {
				case 0: error_progress(); break;
				case 1: normaprogress(); break;
				case 2: networkerror_progress(); break;
				} } };

		startDialog();
	}
	/**
	 * Same as the other constructor, but also keeps an error method to run after a network
	 * failure.
	 */
	public DownloadAssist(Object obj, Method method, Method error_method, Resources res, String srcURL, String dstFile)
	{
		p_object = obj;
		p_context = (Context)obj;
		p_res = res;
		p_srcURL = srcURL;
		p_dstFile = dstFile;
		p_method = method;
		p_error_method = error_method;

		handler = new Handler() { public void handleMessage(Message msg) {
				switch(msg.what) {
				case 0: error_progress(); break;
				case 1: normaprogress(); break;
				case 2: networkerror_progress(); break;
				} } };

		startDialog();
	}

	public void startDialog(){
		//プログレスダイアログを設定する

		progressDialog   = new ProgressDialog(p_context);
		progressDialog.setTitle(R.string.dl_connect);
		progressDialog.setMessage(p_res.getString(R.string.dl_downloading));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();

		Thread thread = new Thread(this);
		thread.start();
	}
	/**
	 * Runs on the worker thread and touches no views. Results go through the Handler because the
	 * dialog and toasts must be handled on the Handler's thread.
	 */
	public void run() {
		boolean flg = getResponseBody(p_srcURL, p_dstFile);
		if(flg)
			handler.sendEmptyMessage(1);
		else	// 何かしらの通信エラーが起きた
			handler.sendEmptyMessage(2);
	}
	private void error_progress()
	{
		A_File.deleteFile(new File(p_dstFile));	// 削除する
		Toast.makeText(p_context, R.string.dl_error, Toast.LENGTH_SHORT).show();
		progressDialog.dismiss();
	}

	/**
	 * The dialog is dismissed before the callback is invoked, so the callback can show new UI.
	 * Reflection errors, including an exception thrown by the callback, are only printed.
	 */
	private void normaprogress()
	{
		progressDialog.dismiss();
		try
		{
			p_method.invoke(p_object);
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * The destination file is deleted before the optional callback runs, so the callback never
	 * sees a partial download.
	 */
	private void networkerror_progress()
	{		// ネットワークエラー
		A_File.deleteFile(new File(p_dstFile));	// 削除する
		Toast.makeText(p_context, R.string.dl_networkerror, Toast.LENGTH_SHORT).show();
		progressDialog.dismiss();
	if(p_error_method != null)
	try
	{
		p_error_method.invoke(p_object);
	}
	catch (IllegalArgumentException e)
	{
		e.printStackTrace();
	}
	catch (IllegalAccessException e)
	{
		e.printStackTrace();
	}
	catch (InvocationTargetException e)
	{
		e.printStackTrace();
	}

	}
	private boolean getResponseBody(String url, String fileDir)
	{
		// ダウンロード用共通ルーチン
			A_WebClient client = new A_WebClient();
			// A false result from the client is reported as a network error.
			boolean flg = client.get(url, fileDir);
			return	flg;
	}
}
