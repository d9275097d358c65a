/*
 * Checks that the launcher intent resolves to the home screen and that home comes up with the
 * account service registered, start-up completed and five pager pages, and that the mine tab
 * selects the last page.
 */
package com.duowan.groundhog.mctools;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.duowan.groundhog.mctools.activity.MainActivity;
import com.selbezo.app.api.ServiceRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensHomeWithItsFivePages() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();
        settle();
        assertNotNull(ServiceRegistry.getAccountService());
        assertTrue(app().isAllCompleted());
        ViewPager pager = home.findViewById(R.id.main_pager);
        assertEquals(5, pager.getAdapter().getCount());
        home.findViewById(R.id.main_tab_mine).performClick();
        // Pages count from 0, so index 4 is the last of the five.
        assertEquals(4, pager.getCurrentItem());
    }
}
