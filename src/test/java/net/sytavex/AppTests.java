package net.sytavex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.utils.util.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the backend stand-in (one per sandbox, as the api urls are read once),
 * the host setting pointed at it, waiting for replies, and screenshots.
 */
public class AppTests {
    public static final String SCHCODE = "1001", ACCOUNT = "student1", PASSWORD = "123456";
    private static BackendServer server;

    /**
     * Starts the backend stand-in if needed and points the app's host setting at it, and the
     * update server's host too, through the JVM's https proxy setting.
     */
    public static BackendServer backend() throws IOException {
        if (server == null) server = BackendServer.start();
        SPUtils.getInstance(Constant.SP_NAME).put(Constant.TAG_IP, server.host());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
        return server;
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        fail("timed out");
    }

    /** The token the stand-in gives the seed's student. */
    public static String signInToken() throws Exception {
        String body = "{\"schcode\":\"" + SCHCODE + "\",\"usertitle\":\"" + ACCOUNT + "\",\"password\":\"" + PASSWORD + "\"}";
        Request request = new Request.Builder().url(backend().host() + "/api/student/login")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        String reply = new OkHttpClient().newCall(request).execute().body().string();
        return reply.replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
    }

    /** Starts the app from its launcher, lets the splash end and returns the intent it opened. */
    @SuppressWarnings("unchecked")
    public static Intent launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(first, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Saves the activity's screen under target/screens/NAME.png and returns its texts. */
    public static List<String> screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
