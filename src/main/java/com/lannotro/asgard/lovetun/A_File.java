/*
 * Static helpers for files, mostly in the app's private files directory. They check whether a file
 * exists, rename files, list subfolders or files whose names match prefix and suffix rules, delete
 * matches or whole trees, and copy raw resources, files and bitmaps. Name matching comes from
 * three getFileExtensionFilter overloads, which the listing and removal methods pass to
 * File.listFiles. The copy methods share one pattern, a 4 KB buffer loop followed by flush and
 * close, and catch their exceptions inside, so callers get no error result.
 */
package com.lannotro.asgard.lovetun;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class A_File {

    // ファイルの存在をチェック（あり＝TRUE）
    public static boolean returnFile(String path) {
        // True for files and folders alike; the path is used as given, not relative to the files
        // directory.
        File fl = new File(path);
        return fl.exists();
    }

    // rename
    public static void renameFile(Context context, String before_file_name, String after_file_name) {
        // Both names are relative to the files directory; the target is deleted first so that
        // renameTo can replace it, and neither result is checked, so a missing source still
        // removes the target.
        File file = new File(context.getFilesDir().toString() + "/" + before_file_name);
        File file_back = new File(context.getFilesDir().toString() + "/" + after_file_name);
        file_back.delete();
        file.renameTo(file_back);
    }

    // 引数「exceptList」を除いたフォルダ名を返す
    public static File[] returnFolderName(Context context, String[] exceptList) {
        // Returns the subfolders of the files directory except those named in exceptList, or null
        // rather than an empty array when none remain.
        File[] arrFile,res; int cnt,cnt0;
        File fl = new File(context.getFilesDir().toString());
        arrFile = fl.listFiles();
        ArrayList<File> arr = new ArrayList<File>();

        // -----
        // ディレクトリだけを連結
        // -----
        for (cnt=0;cnt<arrFile.length;cnt++) {
            if (arrFile[cnt].isDirectory()) {
                // リストの除外ファイルを検索
                boolean flg = true;
                for (cnt0=0;cnt0<exceptList.length;cnt0++) {
                    // Strips the files directory prefix to get the bare folder name, e.g.
                    // ".../files/img" becomes "img", which is then compared exactly with each
                    // excluded name.
                    if (arrFile[cnt].getPath().replace(context.getFilesDir() + "/","").equals(exceptList[cnt0])) {
                        flg = false;
                    }
                }
                if (flg) {
                    arr.add(arrFile[cnt]);
                }
            }
        }

        // -----
        // 結果の整理
        // -----
        if (arr.size() > 0) {
            // Copies the list into an array of the exact size.
            res = new File[arr.size()];
            for (cnt=0; cnt<res.length; cnt++) {
                res[cnt] = arr.get(cnt);
            }
        } else {
            res = null;
        }

        return res;
    }

    // 指定文字列で始まるファイルを返す
    public static File[] returnFileName(Context context, String startName) {
        File[] arrFile;
        File fl = new File(context.getFilesDir().toString());
        // Prefix match (mode 0) on names directly inside the files directory, folders included.
        arrFile = fl.listFiles(A_File.getFileExtensionFilter(startName, 0));
        return arrFile;
    }

    // 指定文字列で終わるファイルを返す
    public static File[] returnFileFinishName(Context context, String finishName) {
        File[] arrFile;
        File fl = new File(context.getFilesDir().toString());
        // Suffix match (mode 1); for example ".plist" picks "stage1.plist".
        arrFile = fl.listFiles(A_File.getFileExtensionFilter(finishName, 1));
        return arrFile;
    }

    // 指定した開始文字と終了文字のファイルを返す
    public static File[] returnFileStartFinishName(Context context, String startName, String finishName) {
        File[] arrFile;
        File fl = new File(context.getFilesDir().toString());
        // Both conditions have to hold: "st" and ".png" accept "st01.png" but not "st01.jpg".
        arrFile = fl.listFiles(A_File.getFileExtensionFilter(startName, finishName));
        return arrFile;
    }

    // 指定したフォルダ内で、いずれかの開始文字と終了文字に一致するファイルを返す
    public static File[] returnFileStartMultiFinishName(Context context, String folderName, String[] startNames, String finishName) {
        File fl;
        // An empty folderName means the files directory itself; otherwise the folder is taken
        // relative to it.
        if (folderName.equals("")) {
            fl = new File(context.getFilesDir().toString());
        } else {
            fl = new File(context.getFilesDir().toString() + "/" + folderName);
        }
        File[] arrFile = fl.listFiles(A_File.getFileExtensionFilter(startNames, finishName));
        return arrFile;
    }

    // 指定文字列で始まるファイルを削除
    public static boolean returnRemove(Context context, String startName) {
        File fl = new File(context.getFilesDir().toString());
        // Each match gets a single delete call, so non-empty folders stay; the method returns true
        // whatever happens.
        File arrFile[] = fl.listFiles(A_File.getFileExtensionFilter(startName, 0));
        for (int cnt=0; cnt < arrFile.length; cnt++) {
            arrFile[cnt].delete();
        }
        return true;
    }

    // 指定文字列で終わるファイルを削除
    public static boolean returnRemoveBack(Context context, String finishName) {
        File fl = new File(context.getFilesDir().toString());
        // Same as returnRemove but matching on the suffix; deletions that fail are not reported.
        File arrFile[] = fl.listFiles(A_File.getFileExtensionFilter(finishName, 1));
        for (int cnt=0; cnt < arrFile.length; cnt++) {
            arrFile[cnt].delete();
        }
        return true;
    }

    // 先頭一致か後方一致を指定する
    // 0=先頭一致, 1=末方一致
    public static FilenameFilter getFileExtensionFilter(final  String extension, int mode) {
        final String _extension = extension;    // 条件文字列
        final int _mode = mode;                 // 0=先頭一致, 1=末方一致
        return new FilenameFilter() {
            public boolean accept(File file, String name) {
                boolean ret;

                // Mode 0 tests the start of the name; any other mode value tests the end.
                if (_mode == 0) {
                    // ファイル名 + 拡張子でチェックする
                    ret = name.startsWith(_extension);
                } else {
                    // ファイル名 + 拡張子でチェックする
                    ret = name.endsWith(_extension);
                }

                return ret;
            }
        };
    }

    // 先頭一致かつ末方一致を指定する
    public static FilenameFilter getFileExtensionFilter(final  String extension1, final String extension2) {
        final String _extension1 = extension1;    // 条件文字列
        final String _extension2 = extension2;    // 条件文字列
        return new FilenameFilter() {
            public boolean accept(File file, String name) {
                boolean ret;

                // ファイル名 + 拡張子でチェックする
                if (!name.startsWith(_extension1)) {
                    ret = false;
                } else {
                    ret = name.endsWith(_extension2);
                }

                return ret;
            }
        };
    }

    // 複数の先頭文字のいずれかと末方一致を指定する
    public static FilenameFilter getFileExtensionFilter(final String[] extension1, final String extension2) {
        final String[] _extension1 = extension1;    // 条件文字列
        final String _extension2 = extension2;    // 条件文字列
        return new FilenameFilter() {
            public boolean accept(File file, String name) {
                boolean ret=false;

                // -----
                // 開始名をチェックする
                // -----
                for (int cnt=0; cnt<_extension1.length; cnt++) {
                    ret = name.startsWith(_extension1[cnt]);
                    if (ret) {
                        break;
                    }
                }

                // -----
                // 末方一致を処理する
                // -----
                if (!ret) {
                    // 前方一致でひっかからない場合は処理を終わる
                    ret = false;
                } else {
                    // ファイル名 + 拡張子でチェックする
                    ret = name.endsWith(_extension2);
                }
                return ret;
            }
        };
    }

    // 指定したファイルまたはフォルダ（中身）を削除する
    public static boolean deleteFile(File dirOrFile) {
        // 指定したファイルがディレクトリの場合 => 中身を全て削除する
        if (dirOrFile.isDirectory()) {
            // Children are deleted depth first, because delete on a folder only succeeds once it
            // is empty.
            String[] children = dirOrFile.list();
            for (int cnt = 0; cnt < children.length; cnt++) {
                boolean success = deleteFile(new File(dirOrFile, children[cnt]));

                // The first failure stops the walk and returns false, and whatever was already
                // deleted stays gone.
                if (!success) {
                    return false;
                }
            }
        }

        // Also returns false when the path does not exist.
        return dirOrFile.delete();
    }

    // rawリソースを内部ストレージへコピーする
    public static void copyRawFile(Context context,int resourceId,String copy_file_name) {
        // 入出力用のIO
        InputStream inp = null;
        OutputStream out = null;

        try{
            // バッファ作成
            inp = context.getResources().openRawResource(resourceId);
            // MODE_PRIVATE replaces any existing file of that name in the app's files directory.
            out = context.openFileOutput(copy_file_name, Context.MODE_PRIVATE);

            // バッファ作成
            byte[] buff = new byte[1024*4];
            int size = 0;

            // コピー処理（上のバッファの大きさごとにコピー）
            while( (size=inp.read(buff)) >= 0){
                out.write(buff,0,size);
            }

            // 仕掛品の処理を流し込む
            out.flush();

            // 書き込みの終了
            out.close();
            inp.close();
        }catch(Exception e){
            e.printStackTrace();
            // On an error both streams are closed if they were opened and the trace is printed;
            // the caller gets no result, and a partial output file can remain.
            try{
                if(out!=null)out.close();
                if(inp!=null)inp.close();
            }catch(Exception ex){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same copy as copyRawFile but to any File, and errors are swallowed without being printed.
     */
    public static void copyRawToExtraFile(Context context,int resourceId,File new_file) {
        // 入出力用のIO
        InputStream inp = null;
        FileOutputStream out = null;

        try{
            // バッファ作成
            inp = context.getResources().openRawResource(resourceId);
            out = new FileOutputStream(new_file);

            // バッファ作成
            byte[] buff = new byte[1024*4];
            int size = 0;

            // コピー処理（上のバッファの大きさごとにコピー）
            while( (size=inp.read(buff)) >= 0){
                out.write(buff,0,size);
            }

            // 仕掛品の処理を流し込む
            out.flush();

            // 書き込みの終了
            out.close();
            inp.close();
        }catch(Exception e){

            try{
                if(out!=null)out.close();
                if(inp!=null)inp.close();
            }catch(Exception ex){

            }
        }

    }

    /**
     * Copies one file to another path with the same loop; any failure is silently ignored.
     */
    public static void copyFileToExtraFile(Context context,File from_file,File new_file) {
        // 入出力用のIO
        FileInputStream inp = null;
        FileOutputStream out = null;

        try{
            // バッファ作成
            inp = new FileInputStream(from_file);
            out = new FileOutputStream(new_file);

            // バッファ作成
            byte[] buff = new byte[1024*4];
            int size = 0;

            // コピー処理（上のバッファの大きさごとにコピー）
            while( (size=inp.read(buff)) >= 0){
                out.write(buff,0,size);
            }

            // 仕掛品の処理を流し込む
            out.flush();

            // 書き込みの終了
            out.close();
            inp.close();
        }catch(Exception e){

            try{
                if(out!=null)out.close();
                if(inp!=null)inp.close();
            }catch(Exception ex){

            }
        }

    }

    public static void copy_plist(Context context, String[] downloadName) {
        // データのコピー
        for (int cnt = 0; cnt < downloadName.length; cnt++) {
            // Looks up the raw resource by name in this package; an unknown name yields 0, and the
            // open failure that follows is caught and printed inside copyRawFile. For example
            // "stage1" is copied to "stage1.plist".
            int LevelResID = context.getResources().getIdentifier(downloadName[cnt], "raw", context.getPackageName());
            A_File.copyRawFile(context, LevelResID, downloadName[cnt] + ".plist");
        }
    }

    // Bitmapデータの保存
    public static void save_bitmap(File file, Bitmap bmp){
        try{
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close(); }
        catch (Exception e) {
            // Errors are logged but not rethrown, so the caller cannot tell whether the file was
            // written.
            Log.e("Error", ""+e.toString());
        }
    }

    /**
     * Paths are used as given; a missing source or an unwritable target is printed and the copy is
     * skipped.
     */
    public static void copyFile(String srcFilePath, String dstFilePath) {
        File srcFile = new File(srcFilePath);
        File dstFile = new File(dstFilePath);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(dstFile);
            int DEFAULT_BUFFER_SIZE = 1024 * 4;
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int n;
            while (-1 != (n = in.read(buffer))) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Closes again in finally so the streams are released on errors as well; closing an
            // already closed file stream has no effect.
            try{
                if(out!=null)out.close();
                if(in!=null)in.close();
            }catch(Exception ex){

            }
        }
    }
}
