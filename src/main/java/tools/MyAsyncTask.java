/*
 * An AsyncTask whose background step does nothing and returns null.
 */
package tools;

import android.os.AsyncTask;

public class MyAsyncTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... params) {
        return null;
    }

}
