// Stand-in for Fast Android Networking: holds the OkHttp client that every request goes through.
package com.androidnetworking;

import android.content.Context;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    private static OkHttpClient client = new OkHttpClient();

    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getClient() {
        return client;
    }
}
