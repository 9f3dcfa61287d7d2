/*
 * Static helpers for an Android app: screen and system-bar measurements chosen by SDK level, scale
 * factors against a 320 dp or 640 px reference width, typed wrappers over one SharedPreferences
 * file named "local", simple alert dialogs, and package version lookups. Preference writes use
 * commit, which writes synchronously, and its boolean result is ignored. The alert helpers keep
 * the last dialog they built in the static tinydialog so that dismiss_tiny_dialog can close it
 * later.
 */
package tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class Util {
    /**
     * Full physical screen size: API 17 and later read real metrics that include the system bars,
     * while older levels fall back to the app-area size.
     */
    static public Point getHardwareSize(Context context){
        if( Build.VERSION.SDK_INT >= 17 ){
            return Util.getDisplaySizeMinSdk17(context);
        }else if( Build.VERSION.SDK_INT >= 13 ){
            return Util.getDisplaySizeMinSdk13(context);
        }
        return Util.getDisplaySizeMinSdk1(context);
    }

    /**
     * App-area size, which can leave out system decorations such as the navigation bar; it never
     * uses real metrics.
     */
    static public Point getDisplaySize(Context context){
        if( Build.VERSION.SDK_INT >= 13 ){
            return Util.getDisplaySizeMinSdk13(context);
        }
        return Util.getDisplaySizeMinSdk1(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static public Point getDisplaySizeMinSdk17(Context context){
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        Point size = new Point();
        size.x = metrics.widthPixels;
        size.y = metrics.heightPixels;
        return size;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    static public Point getDisplaySizeMinSdk13(Context context){
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Uses the deprecated Display getters and is reached only below API 13.
     */
    static public Point getDisplaySizeMinSdk1(Context context){
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        size.x = display.getWidth();
        size.y = display.getHeight();
        return size;
    }

    /**
     * Reads the platform dimen by name; getIdentifier returns 0 when the dimen does not exist, and
     * the result then stays 0.
     */
    static public float get_navigation_height(Context context){
        float result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Same lookup for the status bar; the int result is widened to float.
     */
    static public float get_statusbar_height(Context context){
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Expresses the real screen height in a 640-unit-wide coordinate space: a 1920 px real height
     * with a 1080 px app width gives 1920*640/1080, truncated to 1137.
     */
    protected static int get_enable_height(Context context){
        return (int)(Util.getHardwareSize(context).y*640.0f/Util.getDisplaySize(context).x);
    }

    /**
     * Every preference helper opens the file "local" with mode 0, which is private to the app, and
     * commit blocks until the write is done.
     */
    public static void removeData(Context context, String name) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("local", 0).edit();
        prefs.remove(name);
        prefs.commit();
    }

    public static void saveIntData(Context context, String name, int flg) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("local", 0).edit();
        prefs.putInt(name, flg);
        prefs.commit();
    }

    public static void saveBooleanData(Context context, String name, boolean flg) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("local", 0).edit();
        prefs.putBoolean(name, flg);
        prefs.commit();
    }

    /**
     * A missing key reads as 0; the overload below takes a custom default.
     */
    public static int loadIntData(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences("local", 0);
        return prefs.getInt(name, 0);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean loadBooleanData(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences("local", 0);
        return prefs.getBoolean(name, false);
    }

    public static boolean loadBooleanData(Context context, String name, boolean def) {
        SharedPreferences prefs = context.getSharedPreferences("local", 0);
        return prefs.getBoolean(name, def);
    }

    public static int loadIntData(Context context, String name, int def) {
        SharedPreferences prefs = context.getSharedPreferences("local", 0);
        return prefs.getInt(name, def);
    }

    public static void saveFloatData(Context context, String name, float flg) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("local", 0).edit();
        prefs.putFloat(name, flg);
        prefs.commit();
    }

    /**
     * A missing key reads as 0.0.
     */
    public static float loadFloatData(Context context, String name) {
        return context.getSharedPreferences("local", 0).getFloat(name, 0);
    }

    public static void saveStringData(Context context, String name, String data_name) {
        SharedPreferences.Editor prefs = context.getSharedPreferences("local", 0).edit();
        prefs.putString(name, data_name);
        prefs.commit();
    }

    /**
     * A missing key reads as an empty string.
     */
    public static String loadStringData(Context context, String name) {
        return context.getSharedPreferences("local", 0).getString(name, "");
    }

    public static String loadStringData(Context context, String name,String def) {
        SharedPreferences prefs = context.getSharedPreferences("local", 0);
        return prefs.getString(name, def);
    }

    /**
     * Removes every key in the file, not just the ones written through these helpers.
     */
    public static void clearData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("local", 0);
        prefs.edit().clear().commit();
    }

    public static android.app.AlertDialog tinydialog = null;
    /**
     * Shows a one-button alert that cannot be cancelled; the button has no listener, so pressing
     * it only dismisses. Each call replaces the stored tinydialog reference.
     */
    public static void tiny_alert(Context context,String title,String message,String ok){
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context)
                .setTitle(title)// タイトル
                .setMessage(message)// 内容
                .setCancelable(false)
                .setNegativeButton(ok, null);
        tinydialog = alert.create();
        tinydialog.show();
    }

    /**
     * Two-button alert that cannot be cancelled: the positive button runs listener and the
     * negative one only dismisses; the text is centered through set_dialog_center before show.
     */
    public static void tiny_alert(Context context,String title,String message,String positive,String negative,DialogInterface.OnClickListener listener){
        tinydialog = new android.app.AlertDialog.Builder(context)
                .setTitle(title)// タイトル
                .setMessage(message)// 内容
                .setCancelable(false)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, null)
                .create();
        set_dialog_center(context,tinydialog).show();
    }

    public static void dismiss_tiny_dialog(){
        if(tinydialog != null){
            tinydialog.dismiss();
            tinydialog = null;
        }
    }

    /**
     * Registers the centering as an on-show callback, so it runs once the dialog's window and
     * decor view exist, and returns the same dialog so the call can be chained with show.
     */
    public static android.app.AlertDialog set_dialog_center(final Context context,android.app.AlertDialog alertDialog){
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface alert) {

                Window w = ((android.app.AlertDialog)alert).getWindow();
                View v = w.getDecorView();
                if(v != null)
                {
                    overrideCenter(context,v);
                }
            }
        });
        return alertDialog;
    }

    /**
     * Walks the view tree depth-first and centers every TextView leaf horizontally. Buttons are
     * checked first because Button is a TextView subclass. An exception inside one child's call is
     * printed and caught there, so the parent's loop goes on with the next child.
     */
    private static void overrideCenter(Context context,View v){
        try{
            if(v instanceof ViewGroup)
            {
                ViewGroup vg = (ViewGroup)v;
                for(int i=0; i<vg.getChildCount(); i++)
                {
                    View child = vg.getChildAt(i);
                    overrideCenter(context,child);
                }
            }
            else
            {
                // ボタンは例外
                if(v instanceof Button) return;
                if(v instanceof TextView)
                {
                    TextView tv = (TextView)v;
                    tv.setGravity(Gravity.CENTER_HORIZONTAL);

                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * App width in dp divided by 320: 1080 px at density 3 is 360 dp, which gives 1.125.
     */
    static public float GetRait(Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Point size = Util.getDisplaySize(context);
        return size.x / (320f * metrics.density);
    }

    /**
     * App width relative to 640 px: 1080 px gives 1.6875.
     */
    static public float GetPer(Context contet){
        Point size = Util.getDisplaySize(contet);
        return size.x/640.0f;
    }

    static public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 19 is the KitKat API level.
     */
    static public boolean isKitKat() {
        return (getSdkVersion() >= 19) ? true : false;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    static public int getVersionCode(Context context){
        PackageManager pm = context.getPackageManager();
        int version = 0;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    static public String getVersionName(Context context){
        PackageManager pm = context.getPackageManager();
        String version = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }
}
