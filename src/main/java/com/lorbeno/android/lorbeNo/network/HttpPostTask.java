/*
 * Runs one form-encoded POST on a background thread with HttpURLConnection and delivers the whole
 * response body, the request type and an error flag to the listener. The body is built from the
 * parameters in insertion order and written before the answer is read; onPostExecute hands it on,
 * so listeners run on the UI thread.
 */
package com.lorbeno.android.lorbeNo.network;

import android.content.Context;
import android.os.AsyncTask;

import com.lorbeno.android.lorbeNo.utils.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

/**
 * Posts the parameters as a form to the url and hands the answer to the listener on the UI
 * thread. A failed request answers an empty string with error set.
 */
public class HttpPostTask extends AsyncTask<Void, Void, String> {

    public interface ResponseListener {
        void onResponse(String response, AppUtils.RequestType requestType, boolean error);
    }

    private final String url;
    private final RequestParams params;
    private final AppUtils.RequestType requestType;
    private final ResponseListener listener;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask orders the two, so the flag
     * is visible on the UI thread.
     */
    private boolean error;

    public HttpPostTask(Context context, String url, RequestParams params, AppUtils.RequestType requestType, ResponseListener listener) {
        this.url = url;
        this.params = params;
        this.requestType = requestType;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0)
                    form.append('&');
                // Keys and values are percent-encoded in UTF-8; with params a=1 and b=x y the body
                // is a=1&b=x+y.
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Enabling output turns the request into a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The start-of-input delimiter never matches later in the stream, so one next()
                // returns the whole body.
                scanner.useDelimiter("\\A");
                return scanner.hasNext() ? scanner.next() : "";
            }
        } catch (IOException e) {
            AppUtils.log(AppUtils.AppLogger.e, "HttpPostTask", url + " " + e);
            error = true;
            return "";
        }
    }

    @Override
    protected void onPostExecute(String response) {
        listener.onResponse(response, requestType, error);
    }
}
