/*
 * An AsyncTask whose background step does nothing and yields a null String result.
 */
package com.lannotro.asgard.lovetun;

import android.os.AsyncTask;

public class MyAsyncTask extends AsyncTask <Void, Void, String> {

    /**
     * AsyncTaskの非同期処理
     */
    @Override
    protected String doInBackground(Void... params)
    {
        return null;
    }
}
