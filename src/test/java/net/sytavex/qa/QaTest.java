/*
 * Robolectric tests for the question-and-answer screens: the qa tab's list, the classic and
 * history lists, the question detail with its answers, rating and recordings, the quiz form, and a
 * popup and two adapters those screens use. Screens run against the backend from
 * AppTests.backend(); start writes the sign-in token into SPUtils before building each screen and
 * keeps its controller so tearDown destroys every screen after the test. Some tests reach
 * BackendServer's private state or its newToken method by reflection to change what the backend
 * returns or who is signed in. Helpers find list rows by title, fake swipes with drag, and answer
 * image pickers with a generated PNG.
 */
package net.sytavex.qa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bilibili.basicbean.file.IMedia;
import com.bilibili.basicbean.file.MediaLocalPic;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.utils.util.SPUtils;
import com.luojilab.component.componentlib.router.ui.UIRouter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import net.sytavex.AppTests;
import net.sytavex.media.activity.ImageGalleryActivity;
import net.sytavex.media.activity.ImagePickActivity;
import net.sytavex.qa.activity.ChooseSubjectActivity;
import net.sytavex.qa.activity.QAClassicActivity;
import net.sytavex.qa.activity.QAHistoryActivity;
import net.sytavex.qa.activity.QaDetailActivity;
import net.sytavex.qa.activity.QuizActivity;
import net.sytavex.qa.adapter.AnswerMediaChooseAdapter;
import net.sytavex.qa.adapter.QaDetailAdapter;
import net.sytavex.qa.bean.QaAnswer;
import net.sytavex.qa.fragment.QAFragment;
import net.sytavex.qa.pop.SlideFromBottomPopup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The qa screens against the backend stand-in, signed in, each screen closed after its test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QaTest {
    /**
     * Controllers of every screen start built, in order; tearDown destroys each one after the
     * test.
     */
    final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) controller.destroy();
    }

    <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
        // The token is stored before setup, so the screen's first requests already carry it.
        SPUtils.getInstance(Constant.SP_NAME).put(Constant.TAG_TOKEN, AppTests.signInToken());
        controllers.add(Robolectric.buildActivity(screen, intent).setup());
        return screen.cast(controllers.get(controllers.size() - 1).get());
    }

    /**
     * Hosts a new QAFragment in an otherwise empty activity; commitNow makes its views available
     * at once.
     */
    AppCompatActivity qaTab() throws Exception {
        AppCompatActivity activity = start(AppCompatActivity.class, null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QAFragment()).commitNow();
        return activity;
    }

    /** The list row with this title, once laid out. */
    static View row(Activity activity, String title) throws Exception {
        AppTests.screenshot(activity, "qa");
        // Only children currently attached to the RecyclerView are searched, so a row not laid
        // out, or gone, gives null; contentEquals compares the shown CharSequence directly.
        RecyclerView rv = activity.findViewById(R.id.rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView text = rv.getChildAt(i).findViewById(R.id.tv_title);
            if (text != null && title.contentEquals(text.getText())) return rv.getChildAt(i);
        }
        return null;
    }

    /**
     * Returns the intent the click started, or null if nothing was started synchronously.
     */
    static Intent click(Activity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Answers the picker just opened with a new picture. */
    static void pick(Activity activity) throws Exception {
        // Consumes the pending for-result start, checks it went to ImagePickActivity, and answers
        // it with RESULT_OK and a new 40×30 PNG under "cutImageUri".
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImagePickActivity.class.getName(), pick.intent.getComponent().getClassName());
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("cutImageUri", Uri.fromFile(file)));
    }

    static void drag(View view, float x1, float y1, float x2, float y2) {
        for (int i = 0; i < 4; i++) {
            // Sends four events: i=0 is ACTION_DOWN (0) at the start, i=1 and i=2 are ACTION_MOVE
            // (2) at f=0.5 and f=1, and i=3 is ACTION_UP (1) at the end, since min(3,2)/2 = 1.
            // Event time is i ms. From x 900 to 100 the moves land at 500 and 100.
            float f = Math.min(i, 2) / 2f;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? 0 : i == 3 ? 1 : 2, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
        }
    }

    @Test
    public void unansweredListLinksOnAndDeletesOnlyAQuestionWithoutAnswers() throws Exception {
        AppCompatActivity activity = qaTab();
        String title = "《背影》的中心思想是什么？";
        AppTests.waitUntil(() -> row(activity, title) != null);
        View answered = row(activity, "二次函数的对称轴怎么求？"), open = row(activity, title);
        // The notice marker shows only on the answered question.
        assertEquals(VISIBLE, answered.findViewById(R.id.tv_notice).getVisibility());
        assertEquals(GONE, open.findViewById(R.id.tv_notice).getVisibility());
        RecyclerView rv = activity.findViewById(R.id.rv);
        // The first and last children of the list are entries to the classic and history screens,
        // not questions.
        assertEquals(QAClassicActivity.class.getName(), click(activity, rv.getChildAt(0)).getComponent().getClassName());
        assertEquals(QAHistoryActivity.class.getName(), click(activity, rv.getChildAt(rv.getChildCount() - 1)).getComponent().getClassName());

        // A left swipe on the answered row leaves it unscrolled, while on the open question it
        // scrolls by exactly the delete button's width; delete then needs the dialog's confirm
        // before the row disappears.
        drag(answered, 900, 40, 100, 40);
        assertEquals(0, answered.getScrollX());
        drag(open, 900, 40, 100, 40);
        assertEquals(open.findViewById(R.id.bt_delete).getWidth(), open.getScrollX());
        open.findViewById(R.id.bt_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppTests.waitUntil(() -> row(activity, title) == null);
    }

    @Test
    public void classicListPagesOnPullingUpAtItsEndAndOpensTheDetail() throws Exception {
        Activity activity = start(QAClassicActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.rv);
        // The first page has 5 items; after each upward pull at the list end the count is 7.
        AppTests.waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 5);
        for (int pull = 0; pull < 2; pull++) {
            AppTests.screenshot(activity, "qa_classic");
            drag(activity.findViewById(R.id.srl), 100, 800, 100, 300);
            AppTests.waitUntil(() -> rv.getAdapter().getItemCount() == 7);
        }
        // The classic row for question 7 opens the detail with tag_id 17.
        assertEquals(17, click(activity, row(activity, "经典问题7：力和运动的关系").findViewById(R.id.root)).getIntExtra("tag_id", 0));
    }

    @Test
    public void historyShowsTheResolvedQuestionAtItsResolvedTime() throws Exception {
        Activity activity = start(QAHistoryActivity.class, null);
        String title = "现在完成时和一般过去时有什么区别？";
        AppTests.waitUntil(() -> row(activity, title) != null);
        // The history row shows the resolved time as month/day hour:minute.
        assertEquals("03/08 09:30", text(row(activity, title).findViewById(R.id.tv_time)));
    }

    private QaDetailActivity open(int questionId) throws Exception {
        return start(QaDetailActivity.class, QaDetailActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), questionId));
    }

    private static int answers(QaDetailActivity activity) {
        // The detail adapter holds two items besides the answers, so 2 is subtracted; with
        // position 0 before the answers, answer k sits at position k, as the reads at positions 1
        // and 8 below rely on.
        return ((RecyclerView) activity.findViewById(R.id.rcy)).getAdapter().getItemCount() - 2;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static View dialog(QaDetailActivity activity) throws Exception {
        // The writing and rating dialogs are fragments tagged "df"; returns the view once the
        // fragment is added.
        AppTests.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("df") != null);
        return activity.getSupportFragmentManager().findFragmentByTag("df").getView();
    }

    @Test
    public void answersComeByOffsetAndAskingMoreAppendsTheNewEntryWithItsPicture() throws Exception {
        QaDetailActivity activity = open(1);
        // Same paging as the classic list: 5 answers at first, 7 after each pull.
        AppTests.waitUntil(() -> answers(activity) == 5);
        for (int pull = 0; pull < 2; pull++) {
            AppTests.screenshot(activity, "qa_detail");
            drag(activity.findViewById(R.id.srf), 100, 1500, 100, 900);
            AppTests.waitUntil(() -> answers(activity) == 7);
        }
        activity.findViewById(R.id.tv_perdure_qa).performClick();
        View write = dialog(activity);
        // An empty entry is refused with a toast before any request.
        write.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入内容或添加图片", ShadowToast.getTextOfLatestToast());
        RecyclerView files = write.findViewById(R.id.rv_file);
        // The file list starts with just the add tile; tapping it opens the picker, and the picked
        // picture adds a second child.
        AppTests.waitUntil(() -> files.getChildCount() == 1);
        files.getChildAt(0).performClick();
        pick(activity);
        AppTests.waitUntil(() -> files.getChildCount() == 2);
        ((EditText) write.findViewById(R.id.et_write_answer)).setText("对称轴是 x = -b/2a 吗？");
        write.findViewById(R.id.tv_submit).performClick();
        AppTests.waitUntil(() -> answers(activity) == 8);
        AppTests.screenshot(activity, "qa_detail");
        // The new entry is the eighth answer, at adapter position 8, labelled as a question and
        // holding one picture.
        View added = ((RecyclerView) activity.findViewById(R.id.rcy)).findViewHolderForAdapterPosition(8).itemView;
        assertEquals("对称轴是 x = -b/2a 吗？", text(added.findViewById(R.id.tv_quiz)));
        assertEquals("问", text(added.findViewById(R.id.tv_qa_anser)));
        assertEquals(1, ((RecyclerView) added.findViewById(R.id.rcy_imgs)).getAdapter().getItemCount());
    }

    @Test
    public void resolvingAsksForStarsThatBecomeTheScoreAndARatedQuestionHasNoBar() throws Exception {
        // Question 3 is resolved but not rated: its bar shows the rate prompt and the ask-more
        // area is hidden.
        QaDetailActivity resolved = open(3);
        AppTests.waitUntil(() -> "去评分".equals(text(resolved.findViewById(R.id.tv_yet_resolv))));
        assertEquals(GONE, resolved.findViewById(R.id.ll_perdure_qa).getVisibility());

        QaDetailActivity activity = open(4);
        AppTests.waitUntil(() -> answers(activity) == 1);
        // On question 4, resolving opens a star dialog; 3 stars show their own label, and
        // confirming hides the detail footer and shows the footer item.
        activity.findViewById(R.id.tv_yet_resolv).performClick();
        View pleased = dialog(activity);
        ((SimpleRatingBar) pleased.findViewById(R.id.sp_rating)).setRating(3);
        assertEquals("比较满意", text(pleased.findViewById(R.id.tv_text)));
        pleased.findViewById(R.id.tv_bt).performClick();
        AppTests.waitUntil(() -> activity.findViewById(R.id.detail_foot).getVisibility() == GONE);
        assertEquals(VISIBLE, activity.findViewById(R.id.ll_footer_item).getVisibility());

        // Reopening shows the rating was saved: 3 stars in the footer, the answer tag visible and
        // no action bar.
        QaDetailActivity again = open(4);
        AppTests.waitUntil(() -> again.findViewById(R.id.ll_footer_item).getVisibility() == VISIBLE);
        assertEquals(VISIBLE, again.findViewById(R.id.iv_answer_tag).getVisibility());
        assertEquals(GONE, again.findViewById(R.id.detail_foot).getVisibility());
        assertEquals(3f, ((SimpleRatingBar) again.findViewById(R.id.sp_foot_rating)).getRating(), 0);
    }

    @Test
    public void anAnswersRecordingShowsItsLengthAndBlinksWhilePlayingUntilTappedAgainOrEnded() throws Exception {
        String url = AppTests.backend().host() + "/files/qa4.aac";
        // Registers the recording's URL with ShadowMediaPlayer as 8000 ms long, so the tile shows
        // 00:08 and playback can end on looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
        QaDetailActivity activity = open(4);
        AppTests.waitUntil(() -> answers(activity) == 1);
        View answer = ((RecyclerView) activity.findViewById(R.id.rcy)).findViewHolderForAdapterPosition(1).itemView;
        View recording = ((RecyclerView) answer.findViewById(R.id.rcy_imgs)).getChildAt(0);
        assertEquals("00:08", text(recording.findViewById(R.id.tv_time)));
        VideoView player = recording.findViewById(R.id.player);
        View play = recording.findViewById(R.id.iv_play);
        // Taps toggle playback: the first starts it with the blink animation, the second stops
        // both, the third restarts; idling the main looper 9 s, past the 8 s length, ends playback
        // and clears the animation.
        play.performClick();
        AppTests.waitUntil(player::isPlaying);
        assertNotNull(play.getAnimation());
        play.performClick();
        assertFalse(player.isPlaying());
        assertNull(play.getAnimation());
        play.performClick();
        assertNotNull(play.getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(player.isPlaying());
        assertNull(play.getAnimation());
    }

    /** The backend stand-in's question with this id. */
    private static JsonObject question(int id) throws Exception {
        // Reads BackendServer's private state by reflection; the returned object is the one the
        // backend holds, so changes to it alter what the backend serves.
        Field state = BackendServer.class.getDeclaredField("state");
        state.setAccessible(true);
        for (JsonElement e : ((JsonObject) state.get(AppTests.backend())).getAsJsonArray("questions")) {
            if (e.getAsJsonObject().get("questionid").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void aRefreshAfterTheAnswersAreGoneShowsNoAnswerRow() throws Exception {
        QaDetailActivity activity = open(3);
        AppTests.waitUntil(() -> answers(activity) == 1);
        // The real answers are kept and put back in finally, so later tests see question 3
        // unchanged even if an assertion fails.
        JsonElement kept = question(3).get("answers");
        question(3).add("answers", new JsonArray());
        try {
            SmartRefreshLayout srf = activity.findViewById(R.id.srf);
            srf.autoRefresh();
            AppTests.waitUntil(() -> !srf.isRefreshing());
            AppTests.screenshot(activity, "qa_detail");
            // With no answers only the two non-answer items remain as children.
            assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rcy)).getChildCount());
        } finally {
            question(3).add("answers", kept);
        }
    }

    @Test
    public void theRefreshEndsForAStudentWhoHasAskedNothing() throws Exception {
        AppCompatActivity activity = start(AppCompatActivity.class, null);
        // Mints a token for userid 3 through BackendServer's private newToken and stores it over
        // the one start wrote, so the fragment added afterwards requests as that student.
        Method newToken = BackendServer.class.getDeclaredMethod("newToken", JsonObject.class);
        newToken.setAccessible(true);
        // userid 3 has asked no question
        SPUtils.getInstance(Constant.SP_NAME).put(Constant.TAG_TOKEN, (String) newToken.invoke(AppTests.backend(), JsonParser.parseString("{\"userid\":3}")));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new QAFragment()).commitNow();
        SmartRefreshLayout srl = activity.findViewById(R.id.srl);
        // The fragment starts refreshing as soon as it is added; the refresh must end even though
        // the result is empty.
        assertTrue(srl.isRefreshing());
        AppTests.waitUntil(() -> !srl.isRefreshing());
    }

    /** Taps a row of the ChooseSubjectActivity quiz opened and hands back its result. */
    private List<String> choose(QuizActivity quiz, int position) throws Exception {
        // Runs the ChooseSubjectActivity that quiz started for a result, taps the row at position,
        // and feeds its result code and intent back to quiz.
        ShadowActivity.IntentForResult asked = shadowOf(quiz).getNextStartedActivityForResult();
        ChooseSubjectActivity choose = start(ChooseSubjectActivity.class, asked.intent);
        RecyclerView rcy = choose.findViewById(R.id.rcy);
        AppTests.waitUntil(() -> rcy.getAdapter().getItemCount() > 0);
        List<String> texts = AppTests.screenshot(choose, "qa_choose");
        rcy.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(quiz).receiveResult(asked.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // Returns the texts screenshot reported after the choose-subject title, which are the
        // listed options.
        return texts.subList(texts.indexOf(quiz.getString(R.string.choose_subject)) + 1, texts.size());
    }

    @Test
    public void askingNeedsTextSubjectAndClassThenTheQuestionIsUnansweredWithItsPictures() throws Exception {
        AppCompatActivity home = qaTab();
        // Quiz is opened through the router; the recorded intent is then built into QuizActivity.
        UIRouter.getInstance().openUri(home, "vvstu://qa/quiz", null);
        QuizActivity quiz = start(QuizActivity.class, shadowOf(home).getNextStartedActivity());
        View publish = quiz.findViewById(R.id.top_bar_right);
        // Publishing checks text, then subject, then class, each with its own toast.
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
        // Before each pick the flow holds i+1 children, the last being the add tile; after six
        // pictures there are six children and no add tile, so the last child opens the gallery.
        for (int i = 0; i < 6; i++) {
            assertEquals(i + 1, flow.getChildCount());
            flow.getChildAt(i).performClick();
            pick(quiz);
        }
        assertEquals(6, flow.getChildCount());
        assertEquals(ImageGalleryActivity.class.getName(), click(quiz, flow.getChildAt(5)).getComponent().getClassName());
        // Deleting the first picture brings the add tile back as the last child, which has no
        // delete button; five pictures are then published.
        flow.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        assertNull(flow.getChildAt(5).findViewById(R.id.iv_delete));

        publish.performClick();
        AppTests.waitUntil(quiz::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        AppTests.waitUntil(() -> row(home, "一元二次方程怎么配方？") != null);
        QaDetailActivity detail = start(QaDetailActivity.class, click(home, row(home, "一元二次方程怎么配方？").findViewById(R.id.root)));
        RecyclerView images = detail.findViewById(R.id.rcy_imgs);
        AppTests.waitUntil(() -> images.getVisibility() == VISIBLE && images.getAdapter().getItemCount() == 5);
    }

    @Test
    public void slideFromBottomPopupSitsAtTheScreensBottomReportsTheTappedRowAndCloses() throws Exception {
        AppCompatActivity activity = start(AppCompatActivity.class, null);
        SlideFromBottomPopup popup = new SlideFromBottomPopup(activity);
        // An array so the listener lambda can write the tapped position.
        int[] tapped = {-1};
        popup.setOnItemCliclListener((view, position) -> tapped[0] = position);
        popup.setListData(Arrays.asList("拍照", "从相册选择"));
        popup.showPopupWindow(activity.getWindow().getDecorView());
        RecyclerView rcy = (RecyclerView) popup.findViewById(R.id.rcy);
        AppTests.waitUntil(() -> rcy.getChildCount() == 2);
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) rcy.getRootView().getLayoutParams()).gravity);
        rcy.getChildAt(1).performClick();
        assertEquals(1, tapped[0]);
        popup.findViewById(R.id.tx_close).performClick();
        // Idling the looper 400 ms lets the closing finish, after which the popup's view is
        // detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(rcy.isAttachedToWindow());
    }

    @Test
    public void askingMoreOffersTheAddTileOnlyBelowFivePictures() {
        List<IMedia> media = new ArrayList<>();
        // With a limit of 5, the add tile is the last item while fewer than 5 pictures exist:
        // before each add the count is i+1 and position i is the add tile. At 5 pictures the count
        // stays 5 and position 4 is a picture.
        AnswerMediaChooseAdapter adapter = new AnswerMediaChooseAdapter(media, null, 5);
        for (int i = 0; i < 5; i++, media.add(new MediaLocalPic())) {
            assertEquals(i + 1, adapter.getItemCount());
            assertEquals(AnswerMediaChooseAdapter.TYPE_ADD, adapter.getItemViewType(i));
        }
        assertEquals(5, adapter.getItemCount());
        assertEquals(AnswerMediaChooseAdapter.TYPE_ITEM, adapter.getItemViewType(4));
    }

    @Test
    public void aReboundTileShowsItsParsedPictureAndARowItsBadge() throws Exception {
        AppCompatActivity activity = start(AppCompatActivity.class, null);
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        MediaLocalPic picture = new MediaLocalPic();
        // The type "04" is read through Gson; binding the tile must set a tag on its image view.
        picture.setType(new Gson().fromJson("\"04\"", String.class));
        picture.setUrl("/p.png");
        AnswerMediaChooseAdapter media = new AnswerMediaChooseAdapter(Arrays.asList(picture), activity, 5);
        RecyclerView.ViewHolder tile = media.createViewHolder(parent, AnswerMediaChooseAdapter.TYPE_ITEM);
        media.bindViewHolder(tile, 0);
        assertNotNull(tile.itemView.findViewById(R.id.image).getTag());

        // One holder is bound to a type "30" row and then rebound to a type "10" row; the badge
        // must be visible after the rebind.
        QaDetailAdapter rows = new QaDetailAdapter(R.layout.qa_item_detail);
        rows.setNewData(new Gson().fromJson("[{\"type\":\"30\"},{\"type\":\"10\"}]", new TypeToken<List<QaAnswer>>() {
        }.getType()));
        BaseViewHolder row = rows.createViewHolder(parent, 0);
        rows.bindViewHolder(row, 0);
        rows.bindViewHolder(row, 1);
        assertEquals(VISIBLE, row.getView(R.id.tv_qa_anser).getVisibility());
    }
}
