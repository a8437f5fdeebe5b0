/*
 * Robolectric tests of the lesson video screen, run against a local TestServer that answers the
 * lesson list and lesson info paths with JSON built by bean. Each preview url gets media info so
 * ShadowMediaPlayer can prepare it, and every created player is recorded so playing() can read
 * what the latest one plays. open launches the activity with an "id" extra, and item lays out the
 * window so RecyclerView rows can be reached. The tests check shown text, the playback source,
 * episode colours, favourite and history rows stored through LitePal, and the login and membership
 * gates driven by MyApplication switches.
 */
package com.xj.gobang2.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xj.gobang2.MyApplication;
import com.xj.gobang2.R;
import com.xj.gobang2.TestServer;
import com.xj.gobang2.sql.Collection;
import com.xj.gobang2.sql.History;
import com.xj.gobang2.tools.AppSharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private static final String INFO = "/app/resources/getAppMaterialInfo";
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts with all three switches empty; the tests that need a gate set one
        // themselves, such as setPaySwitch("1") or setMemberFlag("0").
        MyApplication.setPaySwitch("");
        MyApplication.setMemberFlag("");
        MyApplication.setAdvertisingSwitch("");
        // Collects the shadow of each MediaPlayer the screen creates, in creation order, so
        // playing() and the player count can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        StringBuilder list = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url("10" + i)), new ShadowMediaPlayer.MediaInfo(60_000, 0));
            // The first bean is prefixed with "[" and later ones with ","; the closing "]" is
            // added on the next line, which gives a four-lesson array with hits 1 to 4.
            list.append(i > 1 ? "," : "[").append(bean("10" + i, "第" + i + "课", i));
        }
        // Lesson info answers lesson 101 with 807 hits, which the first test reads back as "807
        // 人观看".
        server = new TestServer().on("/app/resources/getAppMaterialList", list + "]").on(INFO, bean("101", "第1课", 807));
    }

    @After
    public void tearDown() {
        server.close();
    }

    private static String url(String id) {
        return "http://v.test/" + id + ".mp4";
    }

    /**
     * The format arguments run id, name, then %1$s reuses the id for the cover "/c/101.png", then
     * url and hits, so the click volume is sent as a quoted string.
     */
    private static String bean(String id, String name, int hits) {
        return String.format("{\"materialId\":\"%s\",\"materialName\":\"%s\",\"materialCover\":\"/c/%1$s.png\",\"materialPreview\":\"%s\","
                + "\"scenesName\":\"高手讲座\",\"scenesAbbreviation\":\"gz\",\"materialClickVolume\":\"%d\"}", id, name, url(id), hits);
    }

    /** With wait, until the last request (recommended lessons) is answered. */
    private static VideoActivity open(String id, boolean wait) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("id", id);
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // With wait false the condition holds at once; the failure test passes false and waits on
        // its toast instead.
        TestServer.waitFor(() -> !wait || ((RecyclerView) a.findViewById(R.id.recy_recommend)).getAdapter() != null);
        return a;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private static View item(Activity a, int list, int i) {
        View root = a.getWindow().getDecorView();
        // The decor view is measured and laid out at 3000 by 3000 so the RecyclerViews bind their
        // rows; findViewByPosition only returns rows that are laid out.
        int size = View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY);
        root.measure(size, size);
        root.layout(0, 0, 3000, 3000);
        return ((RecyclerView) a.findViewById(list)).getLayoutManager().findViewByPosition(i);
    }

    private static int episodeColor(Activity a, int i) {
        return ((TextView) item(a, R.id.recy_course, i)).getCurrentTextColor();
    }

    private static String started(Activity a) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next start and null means nothing new was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private DataSource playing() {
        // The last recorded shadow belongs to the player created most recently.
        return players.get(players.size() - 1).getDataSource();
    }

    @Test
    public void openShowsLessonPlaysItAndFillsBothLists() throws Exception {
        VideoActivity a = open("101", true);
        assertEquals("第1课", text(a, R.id.material_name));
        assertEquals("807 人观看", text(a, R.id.hits));
        ArrayList<View> title = new ArrayList<>();
        // The scenes name must appear in exactly one view.
        a.getWindow().getDecorView().findViewsWithText(title, "高手讲座", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
        assertEquals(DataSource.toDataSource(url("101")), playing());
        for (int i = 0; i < 4; i++) {
            assertEquals("" + (i + 1), text(item(a, R.id.recy_course, i)));
            // Only the episode being played, index 0, is white.
            assertEquals(i == 0 ? Color.WHITE : Color.BLACK, episodeColor(a, i));
            assertEquals("第" + (i + 1) + "课", text(item(a, R.id.recy_recommend, i).findViewById(R.id.text1)));
        }

        // The second open reads the changed answers: 808 hits and a recommended list of one
        // lesson.
        server.on(INFO, bean("101", "第1课", 808)).on("/app/resources/getAppMaterialList?szfx", "[" + bean("102", "第2课", 1) + "]");
        a = open("101", true);
        assertEquals("808 人观看", text(a, R.id.hits));
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.recy_recommend)).getAdapter().getItemCount());
    }

    @Test
    public void favouriteTogglesCollectionRow() throws Exception {
        VideoActivity a = open("101", true);
        assertEquals("收藏", text(a, R.id.video_sc));
        a.findViewById(R.id.layout_sc).performClick();
        assertEquals("收藏成功", toast());
        assertEquals("已收藏", text(a, R.id.video_sc));
        List<Collection> rows = LitePal.findAll(Collection.class);
        assertEquals(1, rows.size());
        // The stored row takes its id, name and cover path from the lesson info bean.
        assertEquals("101 第1课 /c/101.png", rows.get(0).getIds() + " " + rows.get(0).getName() + " " + rows.get(0).getImg());

        // A second click on the same button removes the row again.
        a.findViewById(R.id.layout_sc).performClick();
        assertEquals("取消收藏", toast());
        assertEquals("收藏", text(a, R.id.video_sc));
        assertTrue(LitePal.findAll(Collection.class).isEmpty());
    }

    @Test
    public void historyKeepsOneRowPerLessonAndUpdatesItsTime() throws Exception {
        open("101", true);
        History stale = new History();
        stale.setTime("old");
        // Marks the existing row's time as "old" and checks that exactly one row for lesson 101
        // exists.
        assertEquals(1, stale.updateAll("ids = ?", "101"));
        server.on(INFO, bean("101", "新名字", 5));
        // The info now carries a new name, yet the assertions below expect the stored name to stay
        // "第1课" and only the time to be rewritten.
        open("101", true);
        List<History> rows = LitePal.findAll(History.class);
        assertEquals(1, rows.size());
        assertEquals("101 第1课 /c/101.png", rows.get(0).getIds() + " " + rows.get(0).getName() + " " + rows.get(0).getImg());
        // A real timestamp contains the year character, unlike "old".
        assertTrue(rows.get(0).getTime().contains("年"));

        server.on(INFO, bean("102", "第2课", 5));
        // A different lesson adds its own row instead of replacing the first.
        open("102", true);
        assertEquals(2, LitePal.findAll(History.class).size());
    }

    @Test
    public void episodeTapNeedsLoginWhenPaidElseReloads() throws Exception {
        MyApplication.setPaySwitch("1");
        VideoActivity a = open("101", true);
        // With the pay switch on and no token saved, tapping another episode asks for login and
        // leaves episode 0 highlighted.
        item(a, R.id.recy_course, 1).performClick();
        assertEquals("请先登录", toast());
        assertEquals(LoginActivity.class.getName(), started(a));
        assertEquals(Color.WHITE, episodeColor(a, 0));

        MyApplication.setPaySwitch("");
        server.on(INFO, bean("102", "第2课", 9));
        // With the gate off, the tap reloads info for lesson 102 and switches the player to its
        // url.
        item(a, R.id.recy_course, 1).performClick();
        assertEquals(Color.WHITE, episodeColor(a, 1));
        TestServer.waitFor(() -> playing().equals(DataSource.toDataSource(url("102"))));
        assertEquals("102", server.form(INFO).get("materialId"));
        assertEquals("第2课", text(a, R.id.material_name));
        assertEquals(Color.BLACK, episodeColor(a, 0));

        // Tapping the episode already playing must not reload: the name stays "第2课" although the
        // server now answers with a different name, and no activity starts.
        server.on(INFO, bean("102", "不该出现", 1));
        item(a, R.id.recy_course, 1).performClick();
        Thread.sleep(300);
        TestServer.waitFor(() -> true);
        assertEquals("第2课", text(a, R.id.material_name));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void recommendedTapNeedsLoginThenMembership() throws Exception {
        VideoActivity a = open("101", true);
        item(a, R.id.recy_recommend, 1).performClick();
        assertEquals("请先登录", toast());
        assertEquals(LoginActivity.class.getName(), started(a));

        // A saved token passes the login check, and member flag "0" then sends the user to
        // VipActivity.
        AppSharedUtil.put(a, "token", "t");
        MyApplication.setMemberFlag("0");
        item(a, R.id.recy_recommend, 1).performClick();
        assertEquals("您不是会员", toast());
        assertEquals(VipActivity.class.getName(), started(a));
    }

    @Test
    public void failedInfoShowsMessageAndStillStartsPlayer() throws Exception {
        // The server answers the info request with code 500 and a message, which the screen shows
        // as a toast.
        server.fail(INFO, "500", "素材不存在");
        VideoActivity a = open("101", false);
        TestServer.waitFor(() -> "素材不存在".equals(toast()));
        // an empty url sets no data source, so it needs no media info
        assertEquals(1, players.size());
        assertNull(playing());
        // No info arrived, so the lesson name stays empty.
        assertEquals("", text(a, R.id.material_name));
    }
}
