/*
 * Drives whole screens under Robolectric against a local TestServer that acts as the backend. The
 * tests check which activity each tap starts and with which extras, how list items are gated by
 * login and membership under the pay switch, and which forms reach the server. setUp resets the
 * MyApplication switches and registers answers for every path the screens request, including one
 * list answer per scene; tearDown stops the server. The helpers repeatedly idle the main looper,
 * because answers arrive on a worker thread and are posted back to it.
 */
package com.xj.gobang2;

import static com.xj.gobang2.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.xj.gobang2.activity.ListActivity;
import com.xj.gobang2.activity.MainActivity;
import com.xj.gobang2.activity.OpenActivity;
import com.xj.gobang2.activity.OtherActivity;
import com.xj.gobang2.sql.History;
import com.xj.gobang2.tools.AppSharedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * This is the material list path. Its answers are registered per scene, as LIST + "?gz", and
     * TestServer chooses one by the posted scenesAbbreviation.
     */
    private static final String LIST = "/app/resources/getAppMaterialList";
    private final Application app = RuntimeEnvironment.getApplication();
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        // These switches are static state on MyApplication that an earlier test may have changed,
        // so each test starts them empty.
        MyApplication.setPaySwitch("");
        MyApplication.setMemberFlag("");
        MyApplication.setAdvertisingSwitch("");
        // Creating the server also points MyApplication.baseUrl at its port, so it must exist
        // before any screen is built.
        server = new TestServer();
        server.on("/app/resources/appOpenScreenDataReport", "[]")
                .on("/app/resources/getAppControlInfo", "{\"paySwitch\":\"1\",\"advertisingSwitch\":\"1\"}")
                .on(LIST + "?gz", items("g", 3)).on(LIST + "?jj", items("j", 2)).on(LIST + "?zf", items("z", 2))
                .on(LIST + "?yyjc", items("y", 2)).on(LIST + "?szfx", items("s", 2)).on(LIST + "?jqjx", items("q", 2))
                .on("/app/resources/getAppVersionInfo", "{\"appVersionCode\":\"2\",\"appVersionName\":\"1.1\","
                        + "\"appDescription\":\"新棋谱\",\"appDownloadUrl\":\"" + MyApplication.baseUrl + "/app.apk\"}")
                .on("/app/sso/logout", "[]");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds a JSON array of count items. For example, items("g", 2) gives materialIds g1 and g2,
     * names g名1 and g名2, and the scenesName 场景g on both.
     */
    private static String items(String prefix, int count) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            json.append(i > 1 ? "," : "").append("{\"materialId\":\"").append(prefix).append(i)
                    .append("\",\"materialName\":\"").append(prefix).append("名").append(i)
                    .append("\",\"scenesName\":\"场景").append(prefix).append("\"}");
        }
        return json.append("]").toString();
    }

    private Intent started() throws InterruptedException {
        // The one-element array lets the lambda hand out the intent it found. waitFor keeps idling
        // the main looper until a start is recorded, for up to ten seconds.
        Intent[] intent = {null};
        // getNextStartedActivity removes the intent it returns, so successive assertOpens calls
        // see successive starts in order.
        waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        return intent[0];
    }

    private void assertOpens(Class<?> screen, String extra, String value) throws InterruptedException {
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A null extra skips the extra check, for starts where only the target screen matters.
        if (extra != null) assertEquals(value, intent.getStringExtra(extra));
    }

    private static View item(Activity activity, int recyclerId, int position) throws InterruptedException {
        RecyclerView recycler = activity.findViewById(recyclerId);
        // This waits until the adapter holds more than position rows, because the lists are filled
        // only when a network answer is posted back.
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > position);
        // Scrolling first makes the row at position laid out and bound.
        // findViewHolderForAdapterPosition returns null for rows that are not bound.
        recycler.scrollToPosition(position);
        waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first item opens freely; another needs login, then membership, under the pay switch. */
    private void assertGated(Activity activity, int recyclerId, String first, String second) throws Exception {
        item(activity, recyclerId, 0).performClick();
        assertOpens(com.xj.gobang2.activity.VideoActivity.class, "id", first);
        // With the pay switch on and no stored token, the second item is refused with a toast and
        // the login screen starts instead.
        MyApplication.setPaySwitch("1");
        item(activity, recyclerId, 1).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertOpens(com.xj.gobang2.activity.LoginActivity.class, null, null);
        // Any stored token passes the login check. memberFlag is still empty from setUp, so the
        // next tap leads to the VIP screen.
        AppSharedUtil.put(app, "token", "t");
        item(activity, recyclerId, 1).performClick();
        assertEquals("您不是会员", ShadowToast.getTextOfLatestToast());
        assertOpens(com.xj.gobang2.activity.VipActivity.class, null, null);
        // With pay off, the gate lifts even without membership, and the second item opens with its
        // own id.
        MyApplication.setPaySwitch("0");
        item(activity, recyclerId, 1).performClick();
        assertOpens(com.xj.gobang2.activity.VideoActivity.class, "id", second);
    }

    @Test
    public void firstLaunchLinksAndCancelThenContinueReachMain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        TextView content = consent.findViewById(R.id.tv_content);
        // The consent text carries clickable spans. The asserts that follow show the first span
        // opens the user agreement page and the second opens the privacy page.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        assertOpens(OtherActivity.class, "title", "用户协议");
        links[1].onClick(content);
        assertOpens(OtherActivity.class, "title", "隐私条款");
        // Cancelling does not end the flow. A second, different dialog appears, and its positive
        // button continues to the main screen.
        consent.findViewById(R.id.tv_cancel).performClick();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(consent, again);
        assertEquals("同意并继续", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOpens(MainActivity.class, null, null);
        assertTrue(open.isFinishing());
        assertTrue(AppSharedUtil.contains(app, "open"));
        // setUp cleared the pay switch, so "1" here can only come from the control-info answer
        // fetched during launch.
        assertEquals("1", MyApplication.getPaySwitch());
    }

    @Test
    public void agreeReachesMainAndTheNextLaunchAsksNoMore() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(OpenActivity.class).setup();
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        consent.findViewById(R.id.tv_agree).performClick();
        assertOpens(MainActivity.class, null, null);
        OpenActivity second = Robolectric.buildActivity(OpenActivity.class).setup().get();
        // assertSame proves the second launch showed no new dialog, because the latest dialog is
        // still the first launch's consent.
        assertSame(consent, ShadowAlertDialog.getLatestAlertDialog());
        assertOpens(MainActivity.class, null, null);
        assertTrue(second.isFinishing());
    }

    @Test
    public void tabsShowTheirFragmentAndIconAndTab3FollowsThePaySwitch() {
        MyApplication.setPaySwitch("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.pager1, R.id.pager2, R.id.pager3, R.id.pager4};
        int[] selected = {R.drawable.icon_main_bot_1_sel, R.drawable.icon_main_bot_2_sel,
                R.drawable.icon_main_bot_3_sel, R.drawable.icon_main_bot_4_sel};
        // Walking from the last tab back to the first means every click moves away from the tab
        // shown just before.
        for (int t = 3; t >= 0; t--) {
            TextView tab = main.findViewById(tabs[t]);
            tab.performClick();
            // Fragment transactions are committed through the main looper, so it is idled before
            // visibility is read.
            shadowOf(main.getMainLooper()).idle();
            List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
            // The fragments are expected in tab order: the one at index t is visible and the other
            // three are hidden.
            for (int f = 0; f < 4; f++) assertEquals(f == t, !fragments.get(f).isHidden());
            // Index 1 of getCompoundDrawables is the top drawable, and it must have been created
            // from this tab's selected icon.
            assertEquals(selected[t], shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId());
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.pager3).getVisibility());
        MyApplication.setPaySwitch("0");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.pager3).getVisibility());
    }

    @Test
    public void homeLecturesPicturesAndVersionCheck() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // The expected row text differs from the answer's materialName, g名2, so the screen does
        // not show that name directly in this list.
        assertEquals("第二讲", ((TextView) item(main, R.id.f1_recy, 1).findViewById(R.id.text1)).getText().toString());
        // The toast text comes from the version answer in setUp: appVersionName 1.1 and
        // appDescription 新棋谱.
        waitFor(() -> ShadowToast.showedToast("检测到新版本\n版本号: 1.1\n新棋谱"));
        // Only the presence of channelAbbreviation in the version request is checked, not its
        // value.
        assertTrue(server.form("/app/resources/getAppVersionInfo").containsKey("channelAbbreviation"));
        assertGated(main, R.id.f1_recy, "g1", "g2");
        // f1_img1 opens the first item of the jj scene answer, id j1, as a video.
        main.findViewById(R.id.f1_img1).performClick();
        assertOpens(com.xj.gobang2.activity.VideoActivity.class, "id", "j1");
        main.findViewById(R.id.f1_img2).performClick();
        assertOpens(ListActivity.class, null, null);

        // This works because TestServer's handler records each form inside synchronized on the
        // same object, so the click's request blocks there until this block has destroyed the
        // screen.
        synchronized (server) { // the reply waits until the screen is gone
            main.findViewById(R.id.f1_img1).performClick();
            home.pause().stop().destroy();
        }
        // The sleep lets the released reply arrive, and waitFor with a true condition idles the
        // looper once. No start may follow, because the screen that asked is gone.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void coursesLoadEachTabsScene() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.pager2).performClick();
        assertEquals("第一集", ((TextView) item(main, R.id.f2_recy, 0).findViewById(R.id.text1)).getText().toString());
        // showTab waits for the list to receive a new adapter, then checks which scene the latest
        // list request asked for.
        showTab(main, R.id.f2_item2, "szfx");
        assertGated(main, R.id.f2_recy, "s1", "s2");
        showTab(main, R.id.f2_item3, "jqjx");
        // This is scene jqjx, answered with q1 and q2. assertGated left the pay switch at "0", so
        // the second item opens with no gate.
        item(main, R.id.f2_recy, 1).performClick();
        assertOpens(com.xj.gobang2.activity.VideoActivity.class, "id", "q2");
    }

    private void showTab(Activity main, int tab, String scene) throws InterruptedException {
        RecyclerView recycler = main.findViewById(R.id.f2_recy);
        // The old adapter is kept because a tab switch is recognised only when a different adapter
        // object appears once the answer has arrived.
        RecyclerView.Adapter<?> before = recycler.getAdapter();
        main.findViewById(tab).performClick();
        waitFor(() -> recycler.getAdapter() != before);
        // form(LIST) returns the last form posted to the path, whichever scene it named.
        assertEquals(scene, server.form(LIST).get("scenesAbbreviation"));
    }

    @Test
    public void materialListTitleAndGating() throws Exception {
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        // Only the zf answer holds z items, so this screen requests scene zf. Row 1 shows that
        // answer's materialName, and the title shows its scenesName.
        assertEquals("z名2", ((TextView) item(list, R.id.recy, 1).findViewById(R.id.text1)).getText().toString());
        assertEquals("场景z", list.titleView.getText().toString());
        assertGated(list, R.id.recy, "z1", "z2");

        // Re-registering zf with an empty array means the next list screen receives no items.
        server.on(LIST + "?zf", "[]");
        RecyclerView empty = Robolectric.buildActivity(ListActivity.class).setup().get().findViewById(R.id.recy);
        Thread.sleep(300);
        waitFor(() -> true);
        // An empty answer leaves the list with no adapter at all, rather than an empty one.
        assertNull(empty.getAdapter());
    }

    @Test
    public void meLoginOrLogout() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = main.findViewById(R.id.f5_name);
        assertEquals("立即登录/注册", name.getText().toString());
        name.performClick();
        assertOpens(com.xj.gobang2.activity.LoginActivity.class, null, null);
        AppSharedUtil.put(app, "token", "t");
        // With a token stored and a user name set, a newly built screen shows the account, and the
        // name row then asks about logging out instead of opening login.
        MyApplication.setUserName("13800000000");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        name = main.findViewById(R.id.f5_name);
        assertEquals("账号:13800000000", name.getText().toString());
        name.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出登录?", shadowOf(dialog).getMessage().toString());
        // Confirming posts the stored token to the logout path. Afterwards the row text changes
        // and the token key is removed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This copy is needed because name was reassigned and so cannot be captured by the lambda.
        TextView shown = name;
        waitFor(() -> shown.getText().toString().equals("个人中心"));
        assertEquals("t", server.form("/app/sso/logout").get("app_sso_token"));
        assertFalse(AppSharedUtil.contains(app, "token"));
    }

    @Test
    public void meVipButtonRowsAndCache() throws Exception {
        MyApplication.setPaySwitch("1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // pager4 shows the personal page. With pay on, the VIP button checks login first and then
        // membership.
        main.findViewById(R.id.pager4).performClick();
        View vip = main.findViewById(R.id.f5_vip_but);
        vip.performClick();
        assertEquals("请先去登录!", ShadowToast.getTextOfLatestToast());
        assertOpens(com.xj.gobang2.activity.LoginActivity.class, null, null);
        AppSharedUtil.put(app, "token", "t");
        vip.performClick();
        assertOpens(com.xj.gobang2.activity.VipActivity.class, null, null);
        // A memberFlag of "1" sends the same button to IsvipActivity instead of VipActivity.
        MyApplication.setMemberFlag("1");
        vip.performClick();
        assertOpens(com.xj.gobang2.activity.IsvipActivity.class, null, null);
        main.findViewById(R.id.f5_ls).performClick();
        assertOpens(OtherActivity.class, "title", "历史记录");
        main.findViewById(R.id.f5_sc).performClick();
        assertOpens(OtherActivity.class, "title", "我的收藏");
        // These titles are in the row order of f5_recy, and each row opens OtherActivity with its
        // own title.
        String[] titles = {"隐私条款", "用户协议", "帮助反馈", "联系客服", "系统设置"};
        for (int i = 0; i < titles.length; i++) {
            item(main, R.id.f5_recy, i).performClick();
            assertOpens(OtherActivity.class, "title", titles[i]);
        }
        // Any file in the cache directory will do. Clearing must delete it and confirm with a
        // toast.
        File cached = new File(app.getCacheDir(), "cover.png");
        assertTrue(cached.createNewFile());
        main.findViewById(R.id.f5_hc).performClick();
        assertFalse(cached.exists());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherShowsTextPagesAndStoredRows() throws Exception {
        Intent intent = new Intent(app, OtherActivity.class).putExtra("title", "联系客服");
        OtherActivity page = Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
        assertEquals("联系客服", page.titleView.getText().toString());
        assertEquals(app.getString(R.string.contact_service), ((TextView) page.findViewById(R.id.other_text)).getText().toString());
        // A History row saved before the page is built appears in the history list, and tapping it
        // reopens the video by its stored id.
        History history = new History();
        history.setIds("g2");
        history.setName("第二讲");
        history.save();
        intent.putExtra("title", "历史记录");
        page = Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
        View row = item(page, R.id.other_recy, 0);
        assertEquals("第二讲", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        row.performClick();
        assertOpens(com.xj.gobang2.activity.VideoActivity.class, "id", "g2");
    }
}
