// Stand-in for Fast Android Networking's Rx2 request: posts a JSON body through AndroidNetworking's
// OkHttp client and parses the reply with Gson when the Observable is subscribed.
package com.rx2androidnetworking;

import com.androidnetworking.AndroidNetworking;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Rx2ANRequest {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson gson = new Gson();
    private final Request request;

    private Rx2ANRequest(Request request) {
        this.request = request;
    }

    public <T> Observable<T> getParseObservable(final TypeToken<T> typeToken) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                try (Response response = AndroidNetworking.getClient().newCall(request).execute()) {
                    String body = response.body().string();
                    // A failed status ends the stream with an IOException here, whereas the
                    // library reports failures as ANError.
                    if (!response.isSuccessful()) throw new IOException(response.code() + " " + body);
                    return gson.fromJson(body, typeToken.getType());
                }
            }
        });
    }

    public static class PostRequestBuilder {
        private final String url;
        private String body = "{}";

        PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            if (jsonObject != null) body = jsonObject.toString();
            return this;
        }

        public PostRequestBuilder addApplicationJsonBody(Object object) {
            body = gson.toJson(object);
            return this;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest(new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build());
        }
    }
}
