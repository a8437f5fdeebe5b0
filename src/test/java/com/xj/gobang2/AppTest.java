/*
 * Two Robolectric tests. The first builds each listed activity through full setup with the same
 * intent extras and checks that a window exists. The second pins the numerals that
 * StringUtils.ToCH returns from 1 to 21.
 */
package com.xj.gobang2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.xj.gobang2.activity.GameActivity;
import com.xj.gobang2.activity.IsvipActivity;
import com.xj.gobang2.activity.ListActivity;
import com.xj.gobang2.activity.LoginActivity;
import com.xj.gobang2.activity.LogonActivity;
import com.xj.gobang2.activity.MainActivity;
import com.xj.gobang2.activity.OpenActivity;
import com.xj.gobang2.activity.OtherActivity;
import com.xj.gobang2.activity.VideoActivity;
import com.xj.gobang2.activity.VipActivity;
import com.xj.gobang2.tools.str.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void everyScreenOpens() {
        // Only the screens in this array are checked, so a new activity is covered only once it is
        // added here.
        Class<?>[] screens = {OpenActivity.class, MainActivity.class, GameActivity.class, ListActivity.class,
                VideoActivity.class, LoginActivity.class, LogonActivity.class, VipActivity.class,
                IsvipActivity.class, OtherActivity.class};
        for (Class<?> screen : screens) {
            // Every screen gets the same three extras so that screens reading key, id or title
            // find a value. A screen simply ignores extras it does not read.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("key", "zc").putExtra("id", "1").putExtra("title", "用户协议");
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
            // The screen's simple name is the assertion message, so a failure names the screen
            // that broke.
            assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView());
        }
    }

    @Test
    public void chineseNumerals() {
        assertEquals("一", StringUtils.ToCH(1));
        assertEquals("九", StringUtils.ToCH(9));
        // 10 covers the branch that drops a leading one, and 20 covers the branch that drops a
        // zero units digit. 21 then combines two digits around the tens sign.
        assertEquals("十", StringUtils.ToCH(10));
        assertEquals("十二", StringUtils.ToCH(12));
        assertEquals("二十", StringUtils.ToCH(20));
        assertEquals("二十一", StringUtils.ToCH(21));
    }
}
