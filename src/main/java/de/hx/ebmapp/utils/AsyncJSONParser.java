package de.hx.ebmapp.utils;

import android.app.Activity;
import android.os.AsyncTask;

import de.hx.ebmapp.models.Callback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

/**
 * GETs the URL given to execute and returns the body, empty when the request fails. The callback,
 * if any, gets the body on the UI thread.
 */
public class AsyncJSONParser extends AsyncTask<String, Void, String> {

    Callback callback;

    public AsyncJSONParser(Activity activity, Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            try {
                return readBody(connection);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        deliver(callback, result);
    }

    /**
     * Runs the callback, if any, with the result; a JSONException from it is logged.
     */
    static void deliver(Callback callback, String result) {
        if (callback != null) {
            try {
                callback.run(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole response body as UTF-8 text.
     */
    static String readBody(HttpURLConnection connection) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        StringBuilder body = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            body.append(line).append('\n');
        }
        reader.close();
        return body.toString().trim();
    }
}
