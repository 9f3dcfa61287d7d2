package com.lannotro.asgard.lovetun;

import android.app.Application;

public class MyApplication extends Application
{
    @Override
    public void onCreate()
    {
        // No app-wide setup beyond the framework's own.
        super.onCreate();
    }
}
