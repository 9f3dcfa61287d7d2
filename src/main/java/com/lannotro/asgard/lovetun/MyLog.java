/*
 * Writes verbose log lines tagged LOVETUNE, prefixing each message with the caller object's simple
 * class name.
 */
package com.lannotro.asgard.lovetun;

import android.util.Log;

/**
 * ログクラス
 */
public class MyLog
{
    /**
     * ログ出力
     */
    public static void show(Object object, String mes)
    {
        Log.v("LOVETUNE", object.getClass().getSimpleName() + ":   " + mes);
    }
}
