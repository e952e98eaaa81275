package net.sytavex.qa;

import android.support.v4.app.DialogFragment;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QaDetailTest {
    private ActivityController<QaDetailActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
    }

    private QaDetailActivity open(int questionId) throws Exception {
        QaListTest.signIn();
        controller = Robolectric.buildActivity(QaDetailActivity.class,
                QaDetailActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), questionId)).setup();
        return controller.get();
    }

    /** Answers shown: the list's rows but its header and footer. */
    private static int answers(QaDetailActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.rcy)).getAdapter().getItemCount() - 2;
    }

    private static View answer(QaDetailActivity activity, int index) throws Exception {
        AppTests.screenshot(activity, "qa_detail");
        return ((RecyclerView) activity.findViewById(R.id.rcy)).findViewHolderForAdapterPosition(index + 1).itemView;
    }

    @Test
    public void answersComeByOffsetAndAskingMoreAppendsTheNewEntry() throws Exception {
        QaDetailActivity activity = open(1);
        AppTests.waitUntil(() -> answers(activity) == 5);
        assertEquals("二次函数的对称轴怎么求？", ((TextView) activity.findViewById(R.id.tv_quiz)).getText().toString());
        AppTests.screenshot(activity, "qa_detail");
        for (int pull = 0; pull < 2; pull++) {
            QaListTest.drag(activity.findViewById(R.id.srf), 100, 1500, 100, 900);
            AppTests.waitUntil(() -> answers(activity) == 7);
        }
        assertEquals("第7步：代入检验。", ((TextView) answer(activity, 6).findViewById(R.id.tv_quiz)).getText().toString());

        activity.findViewById(R.id.tv_perdure_qa).performClick();
        AppTests.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("df") != null);
        View write = activity.getSupportFragmentManager().findFragmentByTag("df").getView();
        write.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.et_write_answer)).setText("对称轴是 x = -b/2a 吗？");
        write.findViewById(R.id.tv_submit).performClick();
        AppTests.waitUntil(() -> answers(activity) == 8);
        View added = answer(activity, 7);
        assertEquals("对称轴是 x = -b/2a 吗？", ((TextView) added.findViewById(R.id.tv_quiz)).getText().toString());
        assertEquals("问", ((TextView) added.findViewById(R.id.tv_qa_anser)).getText().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("df"));
    }

    @Test
    public void resolvedMarksTheQuestionAndTheChosenStarsAreItsScore() throws Exception {
        QaDetailActivity activity = open(4);
        AppTests.waitUntil(() -> answers(activity) == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_foot).getVisibility());
        activity.findViewById(R.id.tv_yet_resolv).performClick();
        AppTests.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("df") != null);
        DialogFragment pleased = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("df");
        ((SimpleRatingBar) pleased.getView().findViewById(R.id.sp_rating)).setRating(3);
        assertEquals("比较满意", ((TextView) pleased.getView().findViewById(R.id.tv_text)).getText().toString());
        pleased.getView().findViewById(R.id.tv_bt).performClick();
        AppTests.waitUntil(() -> activity.findViewById(R.id.detail_foot).getVisibility() == View.GONE);
        assertEquals(3f, ((SimpleRatingBar) activity.findViewById(R.id.sp_foot_rating)).getRating(), 0);

        // Opened again, the stand-in has it resolved with that score: the mark and the rating, no bar.
        controller.destroy();
        QaDetailActivity again = open(4);
        AppTests.waitUntil(() -> again.findViewById(R.id.ll_footer_item).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_answer_tag).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.detail_foot).getVisibility());
        assertEquals(3f, ((SimpleRatingBar) again.findViewById(R.id.sp_foot_rating)).getRating(), 0);
        AppTests.screenshot(again, "qa_detail_rated");
    }
}
