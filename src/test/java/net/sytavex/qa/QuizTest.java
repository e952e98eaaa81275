package net.sytavex.qa;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bilibili.basicbean.file.IMedia;
import com.bilibili.basicbean.file.MediaLocalPic;
import com.luojilab.component.componentlib.router.ui.UIRouter;

import net.sytavex.AppTests;
import net.sytavex.qa.activity.ChooseSubjectActivity;
import net.sytavex.qa.activity.QaDetailActivity;
import net.sytavex.qa.activity.QuizActivity;
import net.sytavex.qa.adapter.AnswerMediaChooseAdapter;
import net.sytavex.qa.bean.QaSubjectBean;
import net.sytavex.qa.pop.SlideFromBottomPopup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizTest {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) controller.destroy();
    }

    private <T extends Activity> T start(ActivityController<T> controller) {
        controllers.add(controller);
        return controller.setup().get();
    }

    /** Taps the row at position in the ChooseSubjectActivity quiz opened, and hands its result back. */
    private List<String> choose(QuizActivity quiz, int position) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(quiz).getNextStartedActivityForResult();
        ChooseSubjectActivity choose = start(Robolectric.buildActivity(ChooseSubjectActivity.class, asked.intent));
        RecyclerView rcy = choose.findViewById(R.id.rcy);
        AppTests.waitUntil(() -> rcy.getAdapter().getItemCount() > 0);
        List<String> texts = AppTests.screenshot(choose, "qa_choose");
        rcy.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(quiz).receiveResult(asked.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        return texts.subList(texts.indexOf(quiz.getString(R.string.choose_subject)) + 1, texts.size());
    }

    @Test
    public void askingNeedsTextSubjectAndClassThenTheQuestionIsUnansweredWithItsPictures() throws Exception {
        QaListTest.signIn();
        ActivityController<AppCompatActivity> tab = Robolectric.buildActivity(AppCompatActivity.class);
        controllers.add(tab);
        AppCompatActivity home = QaListTest.qaTab(tab);
        UIRouter.getInstance().openUri(home, "vvstu://qa/quiz", null);
        QuizActivity quiz = start(Robolectric.buildActivity(QuizActivity.class, shadowOf(home).getNextStartedActivity()));
        View publish = quiz.findViewById(R.id.top_bar_right);
        publish.performClick();
        assertEquals("请输入问题", ShadowToast.getTextOfLatestToast());
        ((EditText) quiz.findViewById(R.id.edit_qa)).setText("一元二次方程怎么配方？");
        publish.performClick();
        assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());

        quiz.findViewById(R.id.st_subject).performClick();
        assertEquals(Arrays.asList("数学", "语文", "英语"), choose(quiz, 0));
        publish.performClick();
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        quiz.findViewById(R.id.st_class).performClick();
        choose(quiz, 1);
        assertTrue(AppTests.screenshot(quiz, "qa_quiz").contains("初二数学提高班"));

        // Six pictures leave no add tile; deleting one brings it back.
        ViewGroup flow = quiz.findViewById(R.id.flow);
        for (int i = 0; i < 6; i++) {
            assertEquals(i + 1, flow.getChildCount());
            flow.getChildAt(i).performClick();
            QaListTest.pick(quiz);
        }
        assertEquals(6, flow.getChildCount());
        assertTrue(flow.getChildAt(5).findViewById(R.id.iv_delete) != null);
        flow.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertEquals(null, flow.getChildAt(5).findViewById(R.id.iv_delete));

        publish.performClick();
        AppTests.waitUntil(quiz::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        AppTests.waitUntil(() -> QaListTest.row(home, "一元二次方程怎么配方？") != null);
        QaListTest.row(home, "一元二次方程怎么配方？").findViewById(R.id.root).performClick();
        QaDetailActivity detail = start(Robolectric.buildActivity(QaDetailActivity.class, shadowOf(home).getNextStartedActivity()));
        RecyclerView images = detail.findViewById(R.id.rcy_imgs);
        AppTests.waitUntil(() -> images.getAdapter() != null && images.getAdapter().getItemCount() == 5);
    }

    @Test
    public void slideFromBottomPopupReportsTheTappedRowAndCloses() throws Exception {
        SlideFromBottomPopup popup = new SlideFromBottomPopup(start(Robolectric.buildActivity(AppCompatActivity.class)));
        int[] tapped = {-1};
        popup.setOnItemCliclListener((view, position) -> tapped[0] = position);
        popup.setListData(Arrays.asList("拍照", "从相册选择"));
        popup.showPopupWindow();
        RecyclerView rcy = (RecyclerView) popup.findViewById(R.id.rcy);
        AppTests.waitUntil(() -> rcy.getChildCount() == 2);
        rcy.getChildAt(1).performClick();
        assertEquals(1, tapped[0]);
        popup.findViewById(R.id.tx_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(popup.isShowing());
    }

    @Test
    public void subjectsShowOnceAndTheAnswersAddTileOnlyBelowFive() {
        List<QaSubjectBean> subjects = new ArrayList<>();
        for (String name : new String[]{"数学", "语文", "数学", "英语", "语文"}) {
            subjects.add(new QaSubjectBean());
            subjects.get(subjects.size() - 1).setSubject(name);
        }
        List<String> left = new ArrayList<>();
        for (QaSubjectBean bean : new ChooseSubjectActivity().removeDuplicate(subjects)) left.add(bean.getSubject());
        assertEquals(Arrays.asList("数学", "语文", "英语"), left);

        List<IMedia> media = new ArrayList<>();
        AnswerMediaChooseAdapter adapter = new AnswerMediaChooseAdapter(media, null, 5);
        for (int i = 0; i < 5; i++, media.add(new MediaLocalPic())) {
            assertEquals(i + 1, adapter.getItemCount());
            assertEquals(AnswerMediaChooseAdapter.TYPE_ADD, adapter.getItemViewType(i));
        }
        assertEquals(5, adapter.getItemCount());
        assertEquals(AnswerMediaChooseAdapter.TYPE_ITEM, adapter.getItemViewType(4));
    }
}
