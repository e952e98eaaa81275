/*
 * Builds the OkHttp clients used for network calls. getOkHttpClient adds the caller's interceptors
 * in list order, then appends one that sets fixed headers. It also applies one-minute timeouts and
 * turns off retry on connection failure. getPureOkHttpClient returns a client with a header-level
 * logging interceptor and none of those added headers.
 */
package com.luojilab.component.basiclib.network.okhttp;

import android.os.Build;

import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.luojilab.component.basiclib.constant.Constant;
import com.socks.library.KLog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    /**
     * The value is in milliseconds: 60 * 1000 = 60000, which is one minute, and it is passed with
     * TimeUnit.MILLISECONDS.
     */
    public static final int CONNECT_TIME_OUT = 60 * 1000;
    public static final int READ_TIME_OUT = 60 * 1000;
    public static final int WRITE_TIME_OUT = 60 * 1000;

    public static OkHttpClient getOkHttpClient(List<Interceptor> interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        KLog.i("OkHttp", message);
                    }
                });
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Sets Content-Type to application/json and app-os on every request. It is added after the
        // caller's interceptors, so it runs after them in the chain.
        Interceptor oauthedRequest = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request()
                        .newBuilder();
                builder.addHeader("Content-Type", "application/json");
                builder.addHeader("app-os", Constant.CLIENT_TYPE);
                // HONEYCOMB_MR2 is API 13, so Connection: close is sent on API 14 and above. That
                // header asks for the connection to be closed after each response instead of
                // reused.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                    builder.addHeader("Connection", "close");
                }
                return chain.proceed(builder.build());
            }

        };
        // A null or empty list just skips this step.
        if (interceptors != null && interceptors.size() > 0) {
            for (int i = 0; i < interceptors.size(); i++) {
                builder.addInterceptor(interceptors.get(i));
            }
        }
        builder.addInterceptor(oauthedRequest);
        // With retryOnConnectionFailure(false), a failed connection attempt is reported to the
        // caller instead of being retried.
        return builder.readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIME_OUT, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build();
    }

    public static OkHttpClient getPureOkHttpClient() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        KLog.i("OkHttp", message);
                    }
                });
        // The HEADERS level logs request and response lines and headers, but no bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // This client sets no token or app-os header and no write timeout, so OkHttp's default
        // write timeout applies.
        return new OkHttpClient().newBuilder()
                .readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .addInterceptor(httpLoggingInterceptor)
                .build();
    }
}
