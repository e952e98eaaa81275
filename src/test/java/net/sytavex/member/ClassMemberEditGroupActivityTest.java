/*
 * Exercises the screen that creates, edits and dissolves a class member group, against the test
 * backend from AppTests, reading the backend's data back through reflection. Each test stores a
 * signed-in user, registers for ClassMemberGroupEvent so events records the type of each posted
 * change, opens the screen with a class id, group id, name and logo, and waits for it to load.
 * Member and title rows are found by laying the window out at 1080 x 1920 and walking the
 * RecyclerView's children. After the screen finishes, group() and members() check what the backend
 * now holds.
 */
package net.sytavex.member;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bilibili.basicbean.account.User;
import com.bilibili.basicbean.event.ClassMemberGroupEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.luojilab.component.basiclib.db.UserDaoHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import net.sytavex.AppTests;
import net.sytavex.member.activity.ClassMemberEditGroupActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassMemberEditGroupActivityTest {
    /**
     * Placeholder logo from the main resources; pick() copies it into the cache as the picked
     * picture, and the create test compares the uploaded logo with that copy.
     */
    private static final String LOGO = "src/main/res/mipmap-xxhdpi/me_group_logo_default.png";
    /**
     * Types of the group events received, in order; the tests expect 1 on create, 2 on edit and 3
     * on dissolve.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onGroupChanged(ClassMemberGroupEvent event) {
        events.add(event.getType());
    }

    @Before
    public void setUp() throws Exception {
        AppTests.backend();
        // Stores the account with a fresh sign-in token in the local user database before any
        // screen is opened.
        UserDaoHelper.insert(new User(null, "张三", AppTests.signInToken(), "", AppTests.ACCOUNT, AppTests.SCHCODE, AppTests.PASSWORD));
        // Registered for the whole test and unregistered in tearDown, so events from one test
        // never reach another test's instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void createUploadsTheLogoAndMakesTheGroupOfTheChosenMembers() throws Exception {
        // Group id 0 opens the screen for a new group: the modify button is hidden and
        // tv_edit_group creates.
        ClassMemberEditGroupActivity activity = open(2, 0, null, null);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_modify_group).getVisibility());
        File picked = pick(activity);
        ((EditText) activity.findViewById(R.id.et_name)).setText(" 丙组 ");
        // The name was typed with spaces around it, yet group("丙组") below finds it, so the name is
        // trimmed before it is sent. 卫四, userid 24, is the only member chosen.
        tap(activity, "卫四");
        click(activity, R.id.tv_edit_group);
        // Creating uploads the logo, makes the group and finishes, posting event type 1.
        AppTests.waitUntil(activity::isFinishing);
        assertEquals(Collections.singletonList(1), events);
        JsonObject group = group("丙组");
        assertEquals(Collections.singletonList(24), members(group.get("groupid").getAsInt()));
        // The stored logo url is fetched directly and must match the picked file byte for byte.
        Request request = new Request.Builder().url(group.get("logo").getAsString()).build();
        assertArrayEquals(Files.readAllBytes(picked.toPath()), new OkHttpClient().newCall(request).execute().body().bytes());
    }

    @Test
    public void editSendsTheKeptAndAddedMembersAndKeepsTheLogoWhenNoneIsPicked() throws Exception {
        // Edits group 3 of class 2, passing its current logo path.
        ClassMemberEditGroupActivity activity = open(2, 3, "甲组", "/files/old.png");
        assertEquals("甲组", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
        assertEquals(Arrays.asList("冯一", "陈二"), chosen(activity));
        // Taps toggle: 陈二 was chosen and is dropped, 蒋五 is added, leaving 冯一 and 蒋五, userids 21
        // and 25.
        tap(activity, "陈二", "蒋五");
        assertEquals(Arrays.asList("冯一", "蒋五"), chosen(activity));
        click(activity, R.id.tv_modify_group);
        AppTests.waitUntil(activity::isFinishing);
        assertEquals(Collections.singletonList(2), events);
        // With no new picture picked the logo keeps the path the screen was given, checked on the
        // next line.
        assertEquals(Arrays.asList(21, 25), members(3));
        assertEquals("/files/old.png", group("甲组").get("logo").getAsString());
    }

    @Test
    public void dissolveOnlyAfterConfirmingUngroupsTheMembers() throws Exception {
        // Opening an existing group labels tv_edit_group "解散小组", the dissolve action.
        ClassMemberEditGroupActivity activity = open(2, 4, "乙组", null);
        assertEquals("解散小组", ((TextView) activity.findViewById(R.id.tv_edit_group)).getText().toString());
        click(activity, R.id.tv_edit_group);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        AppTests.waitUntil(() -> true);
        // After the negative answer the screen stays open and member 23 is still in group 4.
        assertFalse(activity.isFinishing());
        assertEquals(Collections.singletonList(23), members(4));

        click(activity, R.id.tv_edit_group);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming dissolves: the group is gone and member 23 moves to group 0, the ungrouped
        // members.
        AppTests.waitUntil(activity::isFinishing);
        assertEquals(Collections.singletonList(3), events);
        assertNull(group("乙组"));
        assertTrue(members(0).contains(23));
    }

    @Test
    public void checkInfoAsksForLogoThenNameThenMembersAndSendsNothing() throws Exception {
        // Nothing is sent until logo, name and members all pass, and the check reports the first
        // missing one in that order.
        ClassMemberEditGroupActivity activity = open(1, 0, null, null);
        EditText name = activity.findViewById(R.id.et_name);
        name.setText("新组");
        // 周八 is tapped here and again below, so by the third submit the choice is toggled off and
        // only members are missing.
        tap(activity, "周八");
        click(activity, R.id.tv_edit_group);
        assertEquals("请选择小组头像", ShadowToast.getTextOfLatestToast());
        pick(activity);
        // A name of spaces only counts as missing.
        name.setText("  ");
        click(activity, R.id.tv_edit_group);
        assertEquals("请输入小组名称", ShadowToast.getTextOfLatestToast());
        name.setText("新组");
        tap(activity, "周八");
        click(activity, R.id.tv_edit_group);
        assertEquals("请选择小组成员", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // An empty events list shows no change succeeded.
        assertEquals(Collections.emptyList(), events);
    }

    @Test
    public void sectionsFollowTheGroupsAndRefreshReplacesWhatLoadMoreAppends() throws Exception {
        ClassMemberEditGroupActivity activity = open(1, 0, null, null);
        // Class 1 lists its two groups, then the ungrouped section.
        List<String> titles = Arrays.asList("第一组", "第二组", "未分组");
        assertEquals(titles, titles(activity));
        assertEquals(Collections.emptyList(), chosen(activity));
        SmartRefreshLayout srf = activity.findViewById(R.id.srf);
        RecyclerView rv = activity.findViewById(R.id.rv);
        // one header, three titles, ten members of twelve; then the last two under the same title
        assertEquals(14, rv.getAdapter().getItemCount());
        // Loading more brings the last two members under an existing title, so 14 + 2 = 16 rows
        // and the titles are unchanged.
        srf.autoLoadMore();
        AppTests.waitUntil(() -> rv.getAdapter().getItemCount() == 16);
        assertEquals(titles, titles(activity));
        AppTests.screenshot(activity, "member_create_group");
        // Refresh reloads the first page and replaces the appended rows, so the count drops back
        // to 14 rather than growing.
        srf.autoRefresh();
        AppTests.waitUntil(() -> rv.getAdapter().getItemCount() == 14);
        srf.autoLoadMore();
        AppTests.waitUntil(() -> rv.getAdapter().getItemCount() == 16);
        // With all twelve members loaded, a further load more leaves the layout idle: its state is
        // None at once.
        srf.autoLoadMore();
        assertEquals(RefreshState.None, srf.getState());

        // editing a group lists it first with its members chosen
        activity = open(1, 2, "第二组", null);
        // The edited group comes first, then the remaining sections, with its members 赵六 and 孙七
        // already checked.
        assertEquals(Arrays.asList("第二组", "第一组", "未分组"), titles(activity));
        assertEquals(Arrays.asList("赵六", "孙七"), chosen(activity));
    }

    /**
     * Builds the screen from its own launch intent and returns once ll_bt_group is visible, the
     * point from which the tests treat it as loaded.
     */
    private ClassMemberEditGroupActivity open(int clsid, int groupid, String name, String logo) throws Exception {
        Intent intent = ClassMemberEditGroupActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), clsid, groupid, name, logo);
        ClassMemberEditGroupActivity activity = Robolectric.buildActivity(ClassMemberEditGroupActivity.class, intent).setup().get();
        AppTests.waitUntil(() -> activity.findViewById(R.id.ll_bt_group).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Clicks the view, then calls waitUntil with an always true condition before returning.
     */
    private static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        AppTests.waitUntil(() -> true);
    }

    /** Picks the placeholder logo through the picture picker and returns the picked file. */
    private static File pick(Activity activity) throws Exception {
        // Tapping the group image starts the picker for a result; the test answers it directly
        // with the copied logo as a file uri in "cutImageUri", the extra the picture screens
        // return.
        click(activity, R.id.rl_group_img);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        File file = new File(activity.getCacheDir(), "logo.png");
        Files.copy(Paths.get(LOGO), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("cutImageUri", Uri.fromFile(file)));
        return file;
    }

    /** Lays the screen out and returns the list's rows that have the view. */
    private static List<View> rows(Activity activity, int id) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at a fixed 1080 x 1920 makes the RecyclerView bind its rows;
        // rows beyond that height are not returned.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView rv = activity.findViewById(R.id.rv);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // A row counts when it contains the given view, so tv_group_name selects title rows
            // and tv_name member rows.
            if (rv.getChildAt(i).findViewById(id) != null) rows.add(rv.getChildAt(i));
        }
        return rows;
    }

    private static List<String> titles(Activity activity) throws Exception {
        return rows(activity, R.id.tv_group_name).stream().map(row -> text(row, R.id.tv_group_name)).collect(Collectors.toList());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, String... names) throws Exception {
        for (String name : names) {
            // Rows are gathered anew for each name, so the next name sees any change the last tap
            // made; every row whose name matches is clicked.
            for (View row : rows(activity, R.id.tv_name)) if (name.equals(text(row, R.id.tv_name))) row.performClick();
        }
    }

    private static List<String> chosen(Activity activity) throws Exception {
        // A member counts as chosen when its iv_check mark is visible.
        return rows(activity, R.id.tv_name).stream().filter(row -> row.findViewById(R.id.iv_check).getVisibility() == View.VISIBLE)
                .map(row -> text(row, R.id.tv_name)).collect(Collectors.toList());
    }

    /** The stand-in's member classes as they are now. */
    private static JsonArray classes() throws Exception {
        // Reads BackendServer's private state field by reflection, the live JSON the backend
        // serves, so checks see what the screen changed.
        Field state = BackendServer.class.getDeclaredField("state");
        state.setAccessible(true);
        return ((JsonObject) state.get(AppTests.backend())).getAsJsonArray("member_classes");
    }

    private static JsonObject group(String name) throws Exception {
        // Searches every class's groups by name and returns the first match, or null when none has
        // it, as after dissolving.
        for (JsonElement cls : classes()) {
            for (JsonElement g : cls.getAsJsonObject().getAsJsonArray("groups")) {
                if (g.getAsJsonObject().get("groupname").getAsString().equals(name)) return g.getAsJsonObject();
            }
        }
        return null;
    }

    /** The userids of class 2's members in the group, in seed order. */
    private static List<Integer> members(int groupid) throws Exception {
        List<Integer> ids = new ArrayList<>();
        // Index 1 of member_classes is class 2; group id 0 collects the ungrouped members.
        for (JsonElement m : classes().get(1).getAsJsonObject().getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("groupid").getAsInt() == groupid) ids.add(m.getAsJsonObject().get("userid").getAsInt());
        }
        return ids;
    }
}
