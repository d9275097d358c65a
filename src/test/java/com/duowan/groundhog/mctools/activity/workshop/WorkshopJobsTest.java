/*
 * Drives the workshop screens against canned replies: the main list and a workshop's home page,
 * leaving a workshop, paging its bulletins, writing a bulletin with and without a network, and
 * loading its icon. rowOf searches the view tree depth-first for the first TextView whose text
 * equals the label. It climbs from there to the nearest ancestor with a click listener, so a row
 * can be clicked by its label.
 */
package com.duowan.groundhog.mctools.activity.workshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkshopJobsTest extends AppTest {
    /**
     * Prefix of the API paths given to doc and posted.
     */
    private static final String V6 = "api/m/mc/v6/";

    /** The clickable row that shows the text. */
    private static View rowOf(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // The label itself may not be clickable, so parents are climbed until one has a click
            // listener.
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            return v;
        }
        // Children are searched in order and the first match wins; a view that is neither a match
        // nor a group returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = rowOf(((ViewGroup) v).getChildAt(i), text);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void aMemberFindsTheWorkshopOpensItAndQuits() throws Exception {
        signIn(4501, "Ann");
        doc(V6 + "studio/index.html", "{\"code\":200,\"result\":{\"hotStudio\":[{\"id\":5,\"name\":\"Redstone Lab\",\"brief\":\"机关与红石\",\"memberCounts\":12,\"dlCounts\":300}],"
                + "\"hotResources\":[{\"id\":9,\"baseTypeId\":1,\"title\":\"Piston door\"}]}}");
        doc(V6 + "studio/detail-5.html", "{\"code\":200,\"result\":{\"studio\":{\"id\":5,\"name\":\"Redstone Lab\",\"description\":\"我们做红石机关\","
                + "\"member\":1,\"memberType\":100,\"fansCounts\":40,\"dlCounts\":300}}}");
        doc(V6 + "studio/members/exit", "{\"code\":200}");
        WorkRoomMainActivity main = start(WorkRoomMainActivity.class);
        assertTrue(shown(main).contains("机关与红石") && shown(main).contains("Piston door"));

        // Clicking the hot workshop's row opens its home page.
        rowOf(main.getWindow().getDecorView(), "Redstone Lab").performClick();
        Activity home = next(main);
        assertTrue(home instanceof WorkshopHomePageActivity);
        assertTrue(shown(home).contains("我们做红石机关"));

        home.findViewById(R.id.manage_btn).performClick();
        Activity settings = next(home);
        settings.findViewById(R.id.ly_exit).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Leaving posts the workshop id, finishes the settings screen and returns exitWorkshop set
        // to true.
        assertTrue(posted(V6 + "studio/members/exit").contains("studioId=5"));
        assertTrue(settings.isFinishing());
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("exitWorkshop", false));
    }

    @Test
    public void bulletinLoadMoreAsksAgainForAPageThatFailed() throws Exception {
        doc(V6 + "studio/detail-5.html", "{\"code\":200,\"result\":{\"studio\":{\"id\":5,\"name\":\"Redstone Lab\"}}}");
        doc(V6 + "studio/notice/allList-5-1-20.html", "{\"code\":200,\"result\":{\"items\":[{\"id\":1,\"title\":\"Welcome\",\"content\":\"Hello builders\"}]}}");
        // Page 2 first answers with an error.
        doc(V6 + "studio/notice/allList-5-2-20.html", "{\"code\":500,\"msg\":\"busy\"}");
        WorkshopHomePageActivity home = start(WorkshopHomePageActivity.class, "workshopId", 5L);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        settle();
        WorkshopBulletinFragment bulletins = null;
        // The fragment is found among the manager's fragments by its type.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof WorkshopBulletinFragment) {
                bulletins = (WorkshopBulletinFragment) f;
            }
        }
        bulletins.onLoadMore();
        settle();
        // Page 2 answers normally only now; the second load-more must ask for page 2 again for its
        // bulletin to show.
        doc(V6 + "studio/notice/allList-5-2-20.html", "{\"code\":200,\"result\":{\"items\":[{\"id\":2,\"title\":\"Second news\",\"content\":\"More for builders\"}]}}");
        bulletins.onLoadMore();
        settle();
        assertTrue(shown(home), shown(home).contains("Second news"));
    }

    @Test
    public void bulletinWriterShowsNoProgressBeforePublishing() throws Exception {
        WriteBulletinActivity write = start(WriteBulletinActivity.class, "workshopId", 5L);
        // Before any publish, the publishing-in-progress label must not show.
        assertFalse(shown(write), shown(write).contains("发布中"));
    }

    @Test
    public void bulletinPublishedOfflineCanBePublishedOnceOnline() throws Exception {
        signIn(4501, "Ann");
        doc(V6 + "studio/notice/addNotice", "{\"code\":200,\"msg\":\"发布成功\"}");
        WriteBulletinActivity write = start(WriteBulletinActivity.class, "workshopId", 5L);
        ((EditText) write.findViewById(R.id.edt_title)).setText("Server rules");
        ((EditText) write.findViewById(R.id.edt_content)).setText("Be kind to other builders");
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored after going offline.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        write.findViewById(R.id.btn_publish).performClick();
        settle();
        // A publish tried offline must leave the progress view GONE, not spinning.
        assertEquals(View.GONE, write.findViewById(R.id.publish_progress).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, the same screen can publish: it posts studioId=5 and finishes.
        write.findViewById(R.id.btn_publish).performClick();
        settle();
        assertTrue(posted(V6 + "studio/notice/addNotice").contains("studioId=5"));
        assertTrue(write.isFinishing());
    }

    @Test
    public void workshopShowsItsIconFromASecureAddress() throws Exception {
        File icon = new File(data, "icons/5.png");
        icon.getParentFile().mkdirs();
        // A blank 16x16 PNG is written at the same path as the path of the https iconUrl.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", icon);
        doc(V6 + "studio/detail-5.html", "{\"code\":200,\"result\":{\"studio\":{\"id\":5,\"name\":\"Redstone Lab\","
                + "\"iconUrl\":\"https://img.cdn.example/icons/5.png\"}}}");
        WorkshopHomePageActivity home = start(WorkshopHomePageActivity.class, "workshopId", 5L);
        // A BitmapDrawable on the face view shows that the icon was fetched from the https address
        // and decoded.
        assertTrue(((ImageView) home.findViewById(R.id.face)).getDrawable() instanceof BitmapDrawable);
    }
}
