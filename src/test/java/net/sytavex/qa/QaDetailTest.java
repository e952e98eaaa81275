package net.sytavex.qa;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import net.sytavex.AppTests;
import net.sytavex.qa.activity.QaDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QaDetailTest {
    private final List<ActivityController<QaDetailActivity>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<QaDetailActivity> controller : controllers) controller.destroy();
    }

    private QaDetailActivity open(int questionId) throws Exception {
        QaListTest.signIn();
        controllers.add(Robolectric.buildActivity(QaDetailActivity.class,
                QaDetailActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), questionId)).setup());
        return controllers.get(controllers.size() - 1).get();
    }

    /** The answers shown: the list's rows but its header and footer. */
    private static int answers(QaDetailActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.rcy)).getAdapter().getItemCount() - 2;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static Fragment dialog(QaDetailActivity activity) throws Exception {
        AppTests.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("df") != null);
        return activity.getSupportFragmentManager().findFragmentByTag("df");
    }

    @Test
    public void answersComeByOffsetAndAskingMoreAppendsTheNewEntry() throws Exception {
        QaDetailActivity activity = open(1);
        RecyclerView rcy = activity.findViewById(R.id.rcy);
        AppTests.waitUntil(() -> answers(activity) == 5);
        assertEquals("二次函数的对称轴怎么求？", text(activity.findViewById(R.id.tv_quiz)));
        for (int pull = 0; pull < 2; pull++) {
            AppTests.screenshot(activity, "qa_detail");
            QaListTest.drag(activity.findViewById(R.id.srf), 100, 1500, 100, 900);
            AppTests.waitUntil(() -> answers(activity) == 7);
        }
        activity.findViewById(R.id.tv_perdure_qa).performClick();
        View write = dialog(activity).getView();
        write.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
        RecyclerView files = write.findViewById(R.id.rv_file);
        AppTests.waitUntil(() -> files.getChildCount() == 1);
        files.getChildAt(0).performClick();
        QaListTest.pick(activity);
        AppTests.waitUntil(() -> files.getChildCount() == 2);
        ((EditText) write.findViewById(R.id.et_write_answer)).setText("对称轴是 x = -b/2a 吗？");
        write.findViewById(R.id.tv_submit).performClick();
        AppTests.waitUntil(() -> answers(activity) == 8);
        AppTests.screenshot(activity, "qa_detail");
        View added = rcy.findViewHolderForAdapterPosition(8).itemView;
        assertEquals("对称轴是 x = -b/2a 吗？", text(added.findViewById(R.id.tv_quiz)));
        assertEquals("问", text(added.findViewById(R.id.tv_qa_anser)));
        assertEquals(1, ((RecyclerView) added.findViewById(R.id.rcy_imgs)).getAdapter().getItemCount());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("df"));
    }

    @Test
    public void resolvingAsksForStarsThatBecomeTheScoreAndARatedQuestionHasNoBar() throws Exception {
        QaDetailActivity resolved = open(3);
        AppTests.waitUntil(() -> "去评分".equals(text(resolved.findViewById(R.id.tv_yet_resolv))));
        assertEquals(View.GONE, resolved.findViewById(R.id.ll_perdure_qa).getVisibility());

        QaDetailActivity activity = open(4);
        AppTests.waitUntil(() -> answers(activity) == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_perdure_qa).getVisibility());
        activity.findViewById(R.id.tv_yet_resolv).performClick();
        View pleased = dialog(activity).getView();
        ((SimpleRatingBar) pleased.findViewById(R.id.sp_rating)).setRating(3);
        assertEquals("比较满意", text(pleased.findViewById(R.id.tv_text)));
        pleased.findViewById(R.id.tv_bt).performClick();
        AppTests.waitUntil(() -> activity.findViewById(R.id.detail_foot).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_footer_item).getVisibility());

        QaDetailActivity again = open(4);
        AppTests.waitUntil(() -> again.findViewById(R.id.ll_footer_item).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_answer_tag).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.detail_foot).getVisibility());
        assertEquals(3f, ((SimpleRatingBar) again.findViewById(R.id.sp_foot_rating)).getRating(), 0);
        AppTests.screenshot(again, "qa_detail_rated");
    }
}
