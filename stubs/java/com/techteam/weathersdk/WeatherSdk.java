// Stand-in for the weather SDK's entry point: holds the store of saved addresses and talks to the
// weather server whose base URL the app's "weather_api_url" setting gives.
package com.techteam.weathersdk;

import android.content.Context;
import android.preference.PreferenceManager;

import com.techteam.weathersdk.data.WeatherRepository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WeatherSdk {
    public static final String KEY_API_URL = "weather_api_url";

    private static WeatherSdk instance;
    private static int users;
    private Context context;

    public static synchronized WeatherSdk getInstance() {
        return instance;
    }

    /** appKey must be the app's package name. */
    public void init(Context context, String appKey) {
        if (!context.getPackageName().equals(appKey)) {
            throw new IllegalArgumentException("The SDK key does not belong to this app");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        WeatherRepository.of(this.context);
        synchronized (WeatherSdk.class) {
            users++;
            instance = this;
        }
    }

    public void release(Context context) {
        synchronized (WeatherSdk.class) {
            if (users > 0) users--;
            if (users == 0) instance = null;
        }
    }

    public WeatherRepository getRepository() {
        return context == null ? null : WeatherRepository.of(context);
    }

    public Context getContext() {
        return context;
    }

    /** GETs path from the weather server; a status other than 200 throws with the server's answer. */
    public static String httpGet(Context context, String path) throws IOException {
        int res = context.getResources().getIdentifier(KEY_API_URL, "string", context.getPackageName());
        String base = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_API_URL, res != 0 ? context.getString(res) : "");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            String body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            if (code != 200) throw new IOException("HTTP " + code + " " + body);
            return body;
        } finally {
            connection.disconnect();
        }
    }
}
