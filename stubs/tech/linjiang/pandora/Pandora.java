// Stand-in for Pandora, a debug inspector: a plain one whose network interceptor passes requests on.
package tech.linjiang.pandora;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class Pandora {
    private static final Pandora instance = new Pandora();

    public static Pandora get() {
        return instance;
    }

    public void disableShakeSwitch() {
    }

    public Interceptor getInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(chain.request());
            }
        };
    }
}
