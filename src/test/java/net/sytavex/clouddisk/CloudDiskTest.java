/*
 * Tests the cloud disk screens against the backend from AppTests.backend, with a sign-in token
 * written to shared preferences in setUp so that requests are made as a signed-in user. openClass
 * opens CloudDiskDetailActivity for class 11 at folder 0 and waits for a first page of ten rows.
 * The helpers top, list and names read the fragment currently on top of the Fragmentation stack
 * and the names its RecyclerView shows. Two tests read or change the backend's data directly
 * through BackendState.
 */
package net.sytavex.clouddisk;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luojilab.component.basiclib.constant.Constant;
import com.luojilab.component.basiclib.utils.util.SPUtils;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.componentservice.clouddisk.CloudDiskService;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import net.sytavex.AppTests;
import net.sytavex.activity.CloudDiskDetailActivity;
import net.sytavex.clouddisk.activity.SearchActivity;
import net.sytavex.clouddisk.base.BaseCloudDiskDetailFragment;
import net.sytavex.media.activity.CloudDiskVideoFullScreenActivity;
import net.sytavex.media.activity.ScanPdfActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendState;
import me.yokeyword.fragmentation.SupportHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen qualifier keeps a whole page of rows laid out as children; names reads only
 * attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class CloudDiskTest {
    /**
     * The ten names of folder 0's first page under the default time sort. 练习3 comes only after
     * loading more.
     */
    private static final List<String> ROOT_BY_TIME = Arrays.asList("B 视频", "A 课件", "第2课 加法课件", "第1课 认识数字",
            "练习9", "练习8", "练习7", "练习6", "练习5", "练习4");

    @Before
    public void setUp() throws Exception {
        AppTests.backend();
        SPUtils.getInstance(Constant.SP_NAME).put(Constant.TAG_TOKEN, AppTests.signInToken());
    }

    /** The names the list shows, top to bottom. */
    private static List<String> names(View list) {
        RecyclerView rv = (RecyclerView) list;
        List<String> names = new ArrayList<>();
        // Reads attached child views, not the adapter, so rows that are not laid out are missing.
        // Rows without a name view are skipped.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * Returns the first shown row whose name text equals name exactly, and fails the test with an
     * AssertionError when no row matches.
     */
    private static View row(View list, String name) {
        RecyclerView rv = (RecyclerView) list;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView text = rv.getChildAt(i).findViewById(R.id.name);
            if (text != null && name.equals(text.getText().toString())) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    private static CloudDiskDetailActivity openClass() throws Exception {
        // Folder 0 is the class root; the title extra is what the top bar shows at that root.
        Intent intent = new Intent().putExtra("folderid", 0).putExtra("clsid", 11).putExtra("title", "初二(1)班");
        CloudDiskDetailActivity activity = Robolectric.buildActivity(CloudDiskDetailActivity.class, intent).setup().get();
        // Ten rows means the first page has arrived; returning earlier would let a test read an
        // empty list.
        AppTests.waitUntil(() -> names(list(activity)).size() == 10);
        return activity;
    }

    private static BaseCloudDiskDetailFragment top(FragmentActivity activity) {
        // Opening a folder pushes a new fragment, so the top fragment is the one showing the
        // current folder.
        return (BaseCloudDiskDetailFragment) SupportHelper.getTopFragment(activity.getSupportFragmentManager());
    }

    private static View list(FragmentActivity activity) {
        return top(activity).getView().findViewById(R.id.rv);
    }

    private static String title(Activity activity) {
        // The title view sits inside basiclib's top bar layout, so it is looked up under
        // R.id.topBar with basiclib's id.
        return ((TextView) activity.findViewById(R.id.topBar).findViewById(com.luojilab.component.basiclib.R.id.top_bar_center)).getText().toString();
    }

    @Test
    public void theClassListShowsTheStudentsClassesAndOpensOnesCloudDisk() throws Exception {
        Fragment fragment = ((CloudDiskService) Router.getInstance().getService(CloudDiskService.class.getSimpleName())).getCloudDiskFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView on the next line is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View rv = fragment.getView().findViewById(R.id.rv);
        AppTests.waitUntil(() -> names(rv).size() == 2);
        assertEquals(Arrays.asList("初二(1)班", "初二数学提高班"), names(rv));
        row(rv, "初二数学提高班").performClick();
        // getNextStartedActivity takes the intent off the queue. The extras show that a class
        // opens at its root folder 0, with its clsid and its name as the title.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CloudDiskDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("folderid", -1));
        assertEquals(12, started.getIntExtra("clsid", -1));
        assertEquals("初二数学提高班", started.getStringExtra("title"));
    }

    @Test
    public void aClassShowsFoldersThenFilesPagedAndFoldersOpenInsideWithTheBarsBackToTheParent() throws Exception {
        CloudDiskDetailActivity activity = openClass();
        assertEquals(ROOT_BY_TIME, names(list(activity)));
        assertEquals("初二(1)班", title(activity));
        ((SmartRefreshLayout) top(activity).getView().findViewById(R.id.srl)).autoLoadMore();
        AppTests.waitUntil(() -> names(list(activity)).size() == 11);
        assertEquals("练习3", names(list(activity)).get(10));

        row(list(activity), "A 课件").findViewById(R.id.root).performClick();
        // Waits for both the new top fragment, folder 1, and its two rows, because the fragment
        // can be on top before its data has loaded.
        AppTests.waitUntil(() -> top(activity).getFolderId() == 1 && names(list(activity)).size() == 2);
        assertEquals(Arrays.asList("第一单元", "第一单元课件"), names(list(activity)));
        assertEquals("A 课件", title(activity));

        // The same back view is clicked twice. The first click returns to folder 0 and restores
        // the class title; the second click, at the root, finishes the activity.
        View back = activity.findViewById(com.luojilab.component.basiclib.R.id.top_bar_left);
        back.performClick();
        AppTests.waitUntil(() -> top(activity).getFolderId() == 0);
        assertEquals("初二(1)班", title(activity));
        assertFalse(activity.isFinishing());
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sortingReloadsTheShownFolderInThatOrderAndThePopupMarksTheSort() throws Exception {
        CloudDiskDetailActivity activity = openClass();
        activity.findViewById(R.id.iv_sort).performClick();
        // The popup is reached through the application shadow's latest PopupWindow, because it is
        // not part of the activity's view tree.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Time sort is the initial selection.
        assertTrue(popup.findViewById(R.id.tv_sort_time).isSelected());
        popup.findViewById(R.id.tv_sort_name).performClick();
        // A 课件 reaching the top shows that the reload in the new order has arrived.
        AppTests.waitUntil(() -> "A 课件".equals(names(list(activity)).get(0)));
        // Under name sort, 练习3, which came only on page two under time sort, is now among the
        // first five rows.
        assertEquals(Arrays.asList("A 课件", "B 视频", "第1课 认识数字", "第2课 加法课件", "练习3"), names(list(activity)).subList(0, 5));
        // The fragment now reports sort type "20" after name sort was chosen.
        assertEquals("20", top(activity).getSortType());

        // The earlier popup reference is checked again after reopening, so these assertions rely
        // on the popup keeping its content view.
        activity.findViewById(R.id.iv_sort).performClick();
        assertTrue(popup.findViewById(R.id.tv_sort_name).isSelected());
        assertFalse(popup.findViewById(R.id.tv_sort_time).isSelected());
        popup.findViewById(R.id.tv_sort_time).performClick();
        AppTests.waitUntil(() -> ROOT_BY_TIME.equals(names(list(activity))));
    }

    @Test
    public void aVideoOpensTheCloudDiskPlayerAndCoursewareThePdfViewer() throws Exception {
        CloudDiskDetailActivity activity = openClass();
        // A video row starts the cloud disk player; its url extra is the backend host followed by
        // a /files/ path.
        row(list(activity), "第1课 认识数字").findViewById(R.id.root).performClick();
        AppTests.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudDiskVideoFullScreenActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(11, video.getIntExtra("clsid", -1));
        assertEquals(1, video.getIntExtra("resid", -1));
        assertEquals("第1课 认识数字", video.getStringExtra("title"));
        assertTrue(video.getStringExtra("url").startsWith(AppTests.backend().host() + "/files/"));

        // A courseware row starts ScanPdfActivity with a url ending in .pdf instead.
        row(list(activity), "第2课 加法课件").findViewById(R.id.root).performClick();
        AppTests.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanPdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("第2课 加法课件", pdf.getStringExtra("title"));
        assertTrue(pdf.getStringExtra("url").endsWith(".pdf"));
    }

    @Test
    public void searchListsTheClassesMatchingFilesAndAnEmptyKeywordSearchesNothing() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("clsid", 11)).setup().get();
        View rv = activity.findViewById(R.id.rv);
        // The keyword field is still empty at this point.
        activity.findViewById(R.id.tv_search).performClick();
        // Idling runs any posted work, so a dialog or a result would already be showing; neither
        // appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ((RecyclerView) rv).getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.et_keyword)).setText("课件");
        activity.findViewById(R.id.tv_search).performClick();
        // A dialog is up straight after the click, before any results arrive.
        assertNotNull(ShadowDialog.getLatestDialog());
        AppTests.waitUntil(() -> names(rv).size() == 2);
        // Search covers the whole class: 第一单元课件 lives in folder 1, under A 课件, not at the root.
        assertEquals(Arrays.asList("第2课 加法课件", "第一单元课件"), names(rv));
        row(rv, "第一单元课件").findViewById(R.id.root).performClick();
        AppTests.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(ScanPdfActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCloudDiskPlayerReportsTheWatchRecord() throws Exception {
        // Builds the player intent directly, with the same extras a video row passes.
        Intent intent = new Intent().putExtra("url", AppTests.backend().host() + "/files/lesson11.mp4")
                .putExtra("title", "第1课 认识数字").putExtra("clsid", 11).putExtra("resid", 1);
        CloudDiskVideoFullScreenActivity activity = Robolectric.buildActivity(CloudDiskVideoFullScreenActivity.class, intent).setup().get();
        assertEquals("第1课 认识数字", title(activity));
        // Leaving with back is what reports the record; waiting for the activity to finish gives
        // the request time to reach the backend.
        activity.onBackPressed();
        AppTests.waitUntil(activity::isFinishing);
        // Reads the records from the backend's data; the newest one is last.
        JsonArray records = BackendState.of(AppTests.backend()).getAsJsonArray("diskwatchrecords");
        JsonObject record = records.get(records.size() - 1).getAsJsonObject();
        assertEquals(11, record.get("clsid").getAsInt());
        assertEquals(1, record.get("resid").getAsInt());
        // The intent carries no user id, so userid comes from the signed-in session.
        assertEquals(1, record.get("userid").getAsInt());
    }

    @Test
    public void refreshByFolderIdReloadsOnlyTheFragmentShowingThatFolder() throws Exception {
        CloudDiskDetailActivity activity = openClass();
        JsonObject added = new JsonObject();
        // The values are added as JSON strings. The late updatetime puts the new file third under
        // time sort, right after the first two rows of ROOT_BY_TIME.
        for (String[] p : new String[][]{{"resid", "99"}, {"clsid", "11"}, {"folderid", "0"}, {"title", "新文件"},
                {"type", "20"}, {"extension", "pdf"}, {"updatetime", "2027-01-01 08:00:00"}, {"url", "/files/99.pdf"}}) {
            added.addProperty(p[0], p[1]);
        }
        // Changes the shared backend data in place; the finally block removes the entry so later
        // tests see the original files.
        JsonArray files = BackendState.of(AppTests.backend()).getAsJsonArray("diskfiles");
        files.add(added);
        try {
            BaseCloudDiskDetailFragment root = top(activity);
            SmartRefreshLayout srl = root.getView().findViewById(R.id.srl);
            // The root fragment shows folder 0, so a refresh for folder 1 is ignored and the
            // refresh layout stays idle.
            root.refreshByFolderId(1);
            assertEquals(RefreshState.None, srl.getState());
            // A matching folder id reloads the list, and the new file appears.
            root.refreshByFolderId(0);
            AppTests.waitUntil(() -> "新文件".equals(names(list(activity)).get(2)));
        } finally {
            files.remove(added);
        }
    }
}
