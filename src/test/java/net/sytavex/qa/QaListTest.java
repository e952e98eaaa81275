package net.sytavex.qa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.utils.util.SPUtils;

import net.sytavex.AppTests;
import net.sytavex.media.activity.ImagePickActivity;
import net.sytavex.qa.activity.QAClassicActivity;
import net.sytavex.qa.activity.QAHistoryActivity;
import net.sytavex.qa.activity.QaDetailActivity;
import net.sytavex.qa.fragment.QAFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QaListTest {
    private ActivityController<? extends Activity> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    static void signIn() throws Exception {
        SPUtils.getInstance(Constant.SP_NAME).put(Constant.TAG_TOKEN, AppTests.signInToken());
    }

    /** The QAFragment, in a plain screen as the home page holds it. */
    static AppCompatActivity qaTab(ActivityController<AppCompatActivity> controller) {
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QAFragment()).commitNow();
        return activity;
    }

    /** The list row with this title, after laying the screen out. */
    static View row(Activity activity, String title) throws Exception {
        AppTests.screenshot(activity, "qa");
        RecyclerView rv = activity.findViewById(R.id.rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView text = rv.getChildAt(i).findViewById(R.id.tv_title);
            if (text != null && title.contentEquals(text.getText())) return rv.getChildAt(i);
        }
        return null;
    }

    /** Hands the screen a picture file as the picker's answer to the request it just started. */
    static void pick(Activity activity) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImagePickActivity.class.getName(), pick.intent.getComponent().getClassName());
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("cutImageUri", Uri.fromFile(file)));
    }

    static void drag(View view, float x1, float y1, float x2, float y2) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static Intent clicked(Activity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void unansweredListLinksOnAndDeletesOnlyAQuestionWithoutAnswers() throws Exception {
        signIn();
        ActivityController<AppCompatActivity> tab = Robolectric.buildActivity(AppCompatActivity.class);
        controller = tab;
        AppCompatActivity activity = qaTab(tab);
        String title = "《背影》的中心思想是什么？";
        AppTests.waitUntil(() -> row(activity, title) != null);
        View answered = row(activity, "二次函数的对称轴怎么求？"), open = row(activity, title);
        assertEquals(View.VISIBLE, answered.findViewById(R.id.tv_notice).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.tv_notice).getVisibility());
        RecyclerView rv = activity.findViewById(R.id.rv);
        assertEquals(QAClassicActivity.class.getName(), clicked(activity, rv.getChildAt(0)).getComponent().getClassName());
        assertEquals(QAHistoryActivity.class.getName(), clicked(activity, rv.getChildAt(rv.getChildCount() - 1)).getComponent().getClassName());
        assertEquals(1, clicked(activity, answered.findViewById(R.id.root)).getIntExtra("tag_id", 0));

        drag(answered, 900, 40, 100, 40);
        assertEquals(0, answered.getScrollX());
        drag(open, 900, 40, 100, 40);
        assertEquals(open.findViewById(R.id.bt_delete).getWidth(), open.getScrollX());
        open.findViewById(R.id.bt_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppTests.waitUntil(() -> row(activity, title) == null);
        AppTests.screenshot(activity, "qa_unanswered");
    }

    @Test
    public void classicListPagesOnPullingUpAtItsEndAndOpensTheDetail() throws Exception {
        signIn();
        controller = Robolectric.buildActivity(QAClassicActivity.class).setup();
        Activity activity = controller.get();
        RecyclerView rv = activity.findViewById(R.id.rv);
        AppTests.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 5);
        for (int pull = 0; pull < 2; pull++) {
            AppTests.screenshot(activity, "qa_classic");
            drag(activity.findViewById(R.id.srl), 100, 800, 100, 300);
            AppTests.waitUntil(() -> rv.getAdapter().getItemCount() == 7);
        }
        Intent detail = clicked(activity, row(activity, "经典问题7：力和运动的关系").findViewById(R.id.root));
        assertEquals(QaDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(17, detail.getIntExtra("tag_id", 0));
    }

    @Test
    public void historyShowsTheResolvedQuestionAtItsResolvedTime() throws Exception {
        signIn();
        controller = Robolectric.buildActivity(QAHistoryActivity.class).setup();
        String title = "现在完成时和一般过去时有什么区别？";
        AppTests.waitUntil(() -> row(controller.get(), title) != null);
        assertEquals("03/08 09:30", ((TextView) row(controller.get(), title).findViewById(R.id.tv_time)).getText().toString());
    }
}
