/*
 * Downloads a list of relative file paths one after another on a background thread, trying three
 * base addresses in turn for each, and can unzip each download. The constructor stores every
 * parameter and starts the thread itself, so there is no separate start call. Progress travels
 * from the worker thread through a Handler and then, by reflection, to the supplied method on the
 * supplied object, always as one int: the file's index after each success, or a negative status
 * that ends the run. Every file is written to the same destination path, which is removed after
 * unzipping and on any failure.
 */
package com.lannotro.asgard.lovetun;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

// --------------------------------------------------------
// [A_DownloadAssist]
// サーバーのファイルをダウンロードし、ZIPファイルなら解凍する
// --------------------------------------------------------
public class A_DownloadAssist implements Runnable
{
    /**
     * When true, a download that failed on all three addresses is reported as -400 instead of
     * -300.
     */
    private boolean g_zip_cancel = false;           // Zipのキャンセル
    private Context p_context;                      // コンテキスト
    /**
     * Paths that are appended to each base address; each success sends that entry's index, counted
     * from 0.
     */
    private ArrayList<String> p_srcURL;             // URL
    /**
     * One local path shared by every download, so each file overwrites the one before it unless
     * that one was unzipped and deleted first.
     */
    private String p_dstFile;                       // 保存ファイル名
    private boolean p_zipmode;                      // ZIPファイルの解凍 YES=解凍あり
    /**
     * Invoked reflectively on p_object with a single int argument, so its parameter has to accept
     * an int.
     */
    private Method p_method;                        // 報告用関数
    private Object p_object;                        // 報告用クラス
    /**
     * Indexed in step with p_srcURL when unzipping; a null entry extracts into the app's files
     * directory keeping the zip's folders, a path extracts into that folder without them.
     */
    private ArrayList<String> p_pathDir;            // 解凍フォルダ
    private String p_password;                      // ZIPファイルのパスワード

    // --------------------------------------------------------
    // [A_DownloadAssist]
    // コンストラクタ
    // --------------------------------------------------------
    public A_DownloadAssist(Object obj, Method method, ArrayList<String> srcURL, ArrayList<String> pathDir, String dstFile, boolean zipmode, String password) {
        // インスタンス変数設定
        p_object=obj;
        // obj has to be a Context, since it supplies the files directory, or this cast throws
        // ClassCastException; it is also the object p_method is invoked on.
        p_context=(Context)obj;
        p_srcURL=srcURL;
        p_pathDir=pathDir;
        p_dstFile=dstFile;
        p_zipmode=zipmode;
        p_method=method;
        p_password=password;

        // スレッドを作成して実行する
        Thread thread = new Thread(this);
        // Started last so the worker sees every field already set; the handler field is
        // initialized before this constructor body runs, so it exists before the first message is
        // sent.
        thread.start();
    }

    // --------------------------------------------------------
    // [run]
    // ダウンロードと解凍を実行する
    // --------------------------------------------------------
    public void run() {
        // cnt is the current index and also the success code sent for that file; -100 is sent only
        // after every file has succeeded.
        int cnt;
        String[] dn;
        boolean flg;

        // ドメイン名の設定
        dn = new String[3];
        dn[0] = "http://apps.example/";
        dn[1] = "http://mirror01.apps.example/";
        dn[2] = "http://mirror02.apps.example/";

        // ファイルを順番に処理する
        for (cnt=0; cnt<p_srcURL.size(); cnt++) {
            // ファイルをダウンロードする
            A_WebClient http = new A_WebClient();
            // A new client is made for each file; get returning false moves on to the next base
            // address, in index order.
            flg = http.get(dn[0] + p_srcURL.get(cnt), p_dstFile);

            // 最初のドメインでうまくいかなかったら他でダウンロードを試す
            if (!flg) {
                flg = http.get(dn[1] + p_srcURL.get(cnt), p_dstFile);
                if (!flg) {
                    flg = http.get(dn[2] + p_srcURL.get(cnt), p_dstFile);
                }
            }

            // flg is true once any of the three attempts has succeeded.
            if (flg) {
                // Zipファイルの場合は解凍をする
                if (p_zipmode) {
                    // Any ZipException from opening, the password or extraction sends -200,
                    // deletes the download and ends the whole run, so later files are not
                    // processed.
                    try {
                        ZipFile zip = new ZipFile(p_dstFile);
                        // The password is applied only to encrypted archives; for plain ones
                        // p_password is ignored.
                        if (zip.isEncrypted()) {
                            zip.setPassword(p_password);
                        }
                        if (p_pathDir.get(cnt)==null) {
                            // Extracts with the archive's own folder structure under the files
                            // directory.
                            zip.extractAll(p_context.getFilesDir().getPath() + "/");
                        } else {
                            // フォルダなければ作成
                            File d = new File(p_pathDir.get(cnt));
                            // A missing target folder is created, along with any missing parents,
                            // before extraction.
                            if (!d.exists()) {
                                d.mkdirs();
                            }

                            // ZIPファイルのファイルヘッダー一覧を取得
                            List file = zip.getFileHeaders();

                            // 全てのファイルをフォルダ構成なしで解凍
                            FileHeader fileheader;
                            File filename;
                            // Only the last path element of each entry is kept, so "img/a.png" is
                            // written as "a.png" directly in the target folder, and entries
                            // sharing a base name land on the same path.
                            for (int i = 0; i < file.size(); i++) {
                                // Zipヘッダー情報を取得
                                fileheader = (FileHeader) file.get(i);

                                // 解凍ファイル名を取得
                                filename = new File(fileheader.getFileName());

                                // ファイル展開
                                zip.extractFile(fileheader.getFileName(), p_pathDir.get(cnt), null, filename.getName());
                            }
                        }
                        // ダウンロードしたZipファイルを削除
                        A_File.deleteFile(new File(p_dstFile));
                    } catch (ZipException e) {
                        // エラー処理
                        e.printStackTrace();
                        // 失敗の場合にはメッセージを送る
                        handler.sendEmptyMessage(-200);
                        // ダウンロードしたZipファイルを削除
                        A_File.deleteFile(new File(p_dstFile));
                        // 解凍は失敗
                        return;
                    }

                    // メッセージを送る
                    handler.sendEmptyMessage(cnt);
                } else {
                    // メッセージを送る
                    handler.sendEmptyMessage(cnt);
                }
            } else {
                // Reached when all three addresses failed: -400 or -300 is sent, any partial file
                // is deleted and the run stops without the final -100.
                if (g_zip_cancel) {
                    // メッセージを送る
                    handler.sendEmptyMessage(-400);
                    // ダウンロードしたZipファイルを削除
                    A_File.deleteFile(new File(p_dstFile));
                } else {
                    // ネットワークエラーの場合に失敗を報告
                    // メッセージを送る
                    handler.sendEmptyMessage(-300);
                    // ダウンロードしたZipファイルを削除
                    A_File.deleteFile(new File(p_dstFile));
                }
                // ダウンロードは失敗
                return;
            }
        }

        // 成功終了
        // メッセージを送る
        handler.sendEmptyMessage(-100);
    }

    // -------------------------------------------------------
    // ### 内部で使用するメソッド
    // -------------------------------------------------------
    // --------------------------------------------------------
    // [handleMessage]
    // 別Threadからのメッセージを処理する
    // --------------------------------------------------------
    private Handler handler = new Handler() {
        // The handler comes from the no-argument Handler constructor, so it posts to the Looper of
        // the thread that builds this object, and send_progress runs there rather than on the
        // worker.
        @Override
        public void handleMessage(Message msg) {
            // 送信情報を送る
            send_progress(msg.what);
        }
    };

    // --------------------------------------------------------
    // [send_progress]
    // 送信情報を送る
    // --------------------------------------------------------
    private void send_progress(int no) {
        // 引き渡し
        try {
            // 引数を設定する
            p_method.invoke(p_object, no);
        } catch (IllegalArgumentException e) {
            // A failure of the reflective call is printed and swallowed, so a mismatched method or
            // a throwing callback only loses that one message.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
