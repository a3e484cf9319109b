package de.hx.ebmapp.utils;

import android.app.Activity;
import android.os.AsyncTask;

import de.hx.ebmapp.models.Callback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs a JSON body to params[0] and hands the response body, null when the request fails, to the
 * callback on the UI thread. execute(url, symptomID) asks for the additional symptoms;
 * execute(url, symptomID, sex, age, symptoms) asks for the diagnosis.
 */
public class AsyncPOSTRequest extends AsyncTask<Object, Void, String> {

    Callback callback;

    public AsyncPOSTRequest(Activity activity, Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Object... params) {
        try {
            JSONObject request = new JSONObject();
            request.put("SymptomID", params[1]);
            if (params.length > 2) {
                request.put("Sex", params[2]);
                request.put("Age", params[3]);
                request.put("Symptoms", new JSONObject((Map<?, ?>) params[4]));
            }
            byte[] body = request.toString().getBytes("UTF-8");

            HttpURLConnection connection = (HttpURLConnection) new URL((String) params[0]).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
                return AsyncJSONParser.readBody(connection);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        AsyncJSONParser.deliver(callback, result);
    }
}
