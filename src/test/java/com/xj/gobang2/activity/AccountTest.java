/*
 * Exercises the account screens (login, register, password reset, the VIP plan and pay screen, and
 * the member centre) under Robolectric against a TestServer. The tests check validation toasts,
 * the form each request posts, and the state a success leaves in MyApplication and shared
 * preferences. setUp clears the user fields and the stored token, and registers the privileges
 * answer used by the grids. The helpers reach views by id and wait on the main looper for toasts
 * that follow a network reply.
 */
package com.xj.gobang2.activity;

import static org.junit.Assert.*;
import static com.xj.gobang2.MyApplication.*;
import static com.xj.gobang2.TestServer.waitFor;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.text.method.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.*;
import com.xj.gobang2.*;
import com.xj.gobang2.tools.AppSharedUtil;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * These are the backend paths the screens post to, and each test registers only the answers it
     * needs. A path left unregistered gets TestServer's 404 answer, which the app receives as a
     * non-200 code.
     */
    private static final String LOGIN = "/app/sso/login", INFO = "/app/member/getMemberInfo", REG = "/app/sso/registered",
            CODE = "/app/resources/sendAuthCode", RESET = "/app/member/forgetPassword",
            PRIV = "/app/resources/getMemberJurisdiction", PLAN = "/app/member/getAppMemberPlan",
            ALI = "/pay/aliPay/appPay", WX = "/pay/wxPay/appPay";
    private TestServer server;
    /**
     * The activity under test, replaced by each call to open.
     */
    private Activity a;

    @Before
    public void setUp() throws Exception {
        setMemberFlag("");
        setPaySwitch("");
        setUserName("");
        setVipExpirationTime("");
        setPhonenumber("");
        AppSharedUtil.remove(getApplication(), "token");
        server = new TestServer().on(PRIV, "[{\"content\":\"全部课程\"},{\"content\":\"无广告\"},{\"content\":\"高清\"}]");
    }

    @After
    public void tearDown() { server.close(); }

    private void open(Class<? extends Activity> c, String key) {
        // key selects the screen's mode: LogonActivity takes zc for register and mm for a
        // forgotten password.
        a = Robolectric.buildActivity(c, new Intent(getApplication(), c).putExtra("key", key)).setup().get();
    }

    private void type(int id, String s) { ((EditText) a.findViewById(id)).setText(s); }
    private void click(int id) { a.findViewById(id).performClick(); }
    private String text(int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    /**
     * Ids are looked up by name so that numbered views such as planName_1 to planName_3 can be
     * reached in a loop.
     */
    private int id(String name) { return a.getResources().getIdentifier(name, "id", a.getPackageName()); }
    private int shown(int id) { return a.findViewById(id).getVisibility(); }
    private void agree(boolean on) { ((CheckBox) a.findViewById(R.id.agr_checkBox)).setChecked(on); }
    /**
     * Advances the main looper's clock, which runs delayed posts such as each tick of the code
     * button's countdown.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    private void tap(int id, String msg) throws Exception {
        // The toast is reset first so that one left from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        click(id);
        waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static boolean hasText(View v, String s) {
        // A TextView matches only on its own text. Groups are searched depth-first through every
        // child.
        if (v instanceof TextView) return s.contentEquals(((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (hasText(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    private void unsent(String path) throws Exception {
        // The short sleep gives any request time to reach the server before the test expects that
        // no form arrived for the path.
        Thread.sleep(300);
        assertNull(server.form(path));
    }

    private void opens(int id, Class<?> c, String key, String value) {
        click(id);
        // This reads the next start without waiting, so it fits only starts that happen during the
        // click itself.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        assertEquals(value, i.getStringExtra(key));
    }

    @Test
    public void login() throws Exception {
        open(LoginActivity.class, null);
        // A ten-digit number fails the phone check, and the eleven-digit one typed next passes it.
        type(R.id.login_phone, "1380013800");
        tap(R.id.login_button, "请正确填写手机号");
        type(R.id.login_phone, "13800138000");
        tap(R.id.login_button, "请填写密码");
        type(R.id.login_password, "pw");
        tap(R.id.login_button, "请勾选 同意用户协议和隐私条约");
        // None of the validation failures may send a login request.
        unsent(LOGIN);

        server.fail(LOGIN, "500", "账号或密码错误");
        agree(true);
        // The server's msg is appended to the failure toast, and the screen stays open.
        tap(R.id.login_button, "登录失败 :账号或密码错误");
        assertFalse(a.isFinishing());

        server.on(LOGIN, "{\"app_sso_token\":\"tok1\"}").on(INFO, "{\"userName\":\"小明\",\"memberFlag\":\"1\","
                + "\"vipExpirationTime\":\"2030-01-01\",\"phonenumber\":\"13800138000\"}");
        // A successful login chains a second request. The returned token is stored and posted to
        // the member-info path, and that answer fills the MyApplication user fields before the
        // screen closes.
        click(R.id.login_button);
        waitFor(a::isFinishing);
        assertEquals("pw", server.form(LOGIN).get("password"));
        assertEquals("tok1", AppSharedUtil.get(a, "token", ""));
        assertEquals("tok1", server.form(INFO).get("app_sso_token"));
        assertEquals("小明", getUserName());
        assertTrue(isVip());
        assertEquals("2030-01-01", getVipExpirationTime());
        assertEquals("13800138000", getPhonenumber());
    }

    @Test
    public void loginEyeAndLinks() {
        open(LoginActivity.class, null);
        EditText pw = a.findViewById(R.id.login_password);
        // Each click on the eye toggles the password between shown and hidden.
        click(R.id.see);
        assertTrue(pw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(R.id.see);
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
        opens(R.id.zc, LogonActivity.class, "key", "zc");
        opens(R.id.wjmm, LogonActivity.class, "key", "mm");
        opens(R.id.yhxy, OtherActivity.class, "title", "用户协议");
        opens(R.id.ysty, OtherActivity.class, "title", "隐私条款");
    }

    @Test
    public void register() throws Exception {
        open(LogonActivity.class, "zc");
        assertTrue(hasText(a.getWindow().getDecorView(), "注册"));
        assertEquals(View.GONE, shown(R.id.code_layout));
        tap(R.id.button, "请正确填写手机号");
        type(R.id.phone, "13800138000");
        tap(R.id.button, "请填写密码");
        type(R.id.password, "pw");
        type(R.id.password2, "px");
        tap(R.id.button, "再次输入密码不正确");
        type(R.id.password2, "pw");
        // The box is unticked explicitly so the test does not rely on its initial state.
        agree(false);
        tap(R.id.button, "请勾选 同意用户协议和隐私条约");
        unsent(REG);

        agree(true);
        server.fail(REG, "500", "该手机号已注册");
        // The toast must match exactly, including the spaces after the colon.
        tap(R.id.button, "注册失败:  该手机号已注册");
        assertFalse(a.isFinishing());
        server.on(REG, "[]");
        tap(R.id.button, "注册成功");
        assertTrue(a.isFinishing());
    }

    @Test
    public void resetPassword() throws Exception {
        open(LogonActivity.class, "mm");
        assertTrue(hasText(a.getWindow().getDecorView(), "忘记密码"));
        assertEquals(View.VISIBLE, shown(R.id.code_layout));
        assertEquals(View.GONE, shown(R.id.password_layout));
        type(R.id.phone, "1380013800");
        tap(R.id.codeBut, "请正确填写手机号");
        unsent(CODE);
        type(R.id.phone, "13800138000");
        server.on(CODE, "[]");
        tap(R.id.codeBut, "发送成功");
        // After a successful send the button is disabled and counts down once per second, showing
        // 59 after the first second.
        assertFalse(a.findViewById(R.id.codeBut).isEnabled());
        idle(1000);
        assertEquals("59", text(R.id.codeBut));
        // Sixty more seconds outlasts the countdown, so the button's original label is back.
        idle(60_000);
        assertEquals("获取验证码", text(R.id.codeBut));

        type(R.id.password, "new");
        type(R.id.code, "123456");
        server.fail(RESET, "500", "验证码错误");
        tap(R.id.button, "修改失败验证码错误");
        server.on(RESET, "[]");
        tap(R.id.button, "修改成功");
        // The typed verification code is posted in the form field named code.
        assertEquals("123456", server.form(RESET).get("code"));
    }

    private void assertGrid(int id) throws Exception {
        RecyclerView rv = a.findViewById(id);
        waitFor(() -> rv.getAdapter() != null);
        // Each grid holds three items, laid out two per row.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
    }

    @Test
    public void vipPlansAndPay() throws Exception {
        // A stored token is needed; without one the screen only shows a toast, as vipNeedsLogin
        // checks.
        AppSharedUtil.put(getApplication(), "token", "tok");
        StringBuilder plans = new StringBuilder("[");
        for (int i = 1; i <= 3; i++)
            plans.append(i > 1 ? "," : "").append(String.format("{\"planId\":\"p%d\",\"planName\":\"套餐%d\",\"actualPrice\":\"%d\","
                    + "\"proposedPrice\":\"%d\",\"planDescription\":\"说明%d\"}", i, i, i * 10, i * 20, i));
        // The pay answers carry only minimal data. With the default method the screen reports a
        // payment failure and membership stays off.
        server.on(PLAN, plans + "]").on(ALI, "{\"payBody\":\"app_id=stub&sign=stub\"}")
                .on(WX, "{\"prepayid\":\"wx42\"}");
        open(VipActivity.class, null);
        assertGrid(R.id.recyclerView);
        // Once the plans load, the total shows the first plan's actualPrice of 10, so the first
        // plan starts selected.
        waitFor(() -> text(R.id.money).equals("10"));
        for (int i = 1; i <= 3; i++) {
            assertEquals("套餐" + i, text(id("planName_" + i)));
            assertEquals("¥" + i * 10, text(id("planPrice_" + i)));
            assertEquals("¥" + i * 20, text(id("planOp_" + i)));
            assertTrue((((TextView) a.findViewById(id("planOp_" + i))).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            assertEquals("说明" + i, text(id("planRenew_" + i)));
        }
        // Plan2 selects the second plan: the total becomes 20, and planId p2 is posted with the
        // pay request.
        click(R.id.Plan2);
        assertEquals("20", text(R.id.money));
        tap(R.id.pay, "支付失败");
        assertEquals("p2", server.form(ALI).get("planId"));
        assertFalse(isVip());
        assertFalse(a.isFinishing());

        // The other method posts to WX, and its only visible result is a log line ending with the
        // returned prepayid.
        click(R.id.vip_mode_wx);
        click(R.id.pay);
        waitFor(() -> ShadowLog.getLogsForTag("VipActivity").stream().anyMatch(l -> l.msg.endsWith("getPrepayid == wx42")));
        assertEquals("p2", server.form(WX).get("planId"));
    }

    @Test
    public void vipNeedsLogin() throws Exception {
        open(VipActivity.class, null);
        // Without a token no plan request is made, and the first plan's name stays empty.
        waitFor(() -> "请检查登录状态!".equals(ShadowToast.getTextOfLatestToast()));
        unsent(PLAN);
        assertEquals("", text(R.id.planName_1));
    }

    @Test
    public void memberCentre() throws Exception {
        // The user fields are set before the screen is built, because it shows them without
        // waiting for any request.
        setUserName("小明");
        setVipExpirationTime("2030-01-01");
        open(IsvipActivity.class, null);
        assertEquals("小明", text(R.id.user_name));
        assertEquals("VIP有效期至: 2030-01-01", text(R.id.vip_time));
        assertGrid(R.id.recy);
    }
}
