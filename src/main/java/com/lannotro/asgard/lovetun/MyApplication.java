package com.lannotro.asgard.lovetun;

import android.app.Application;

public class MyApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        // The download prompts take their title from here.
        A_Data.init_title(this, getString(R.string.app_name));
    }
}
