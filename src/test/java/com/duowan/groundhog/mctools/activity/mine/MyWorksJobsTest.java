/*
 * Robolectric tests for the signed-in user's own works list and the follow list, with server pages
 * registered through doc(). The works test opens a work's detail page, hands back a result as if
 * the work was deleted there, and checks that the list reloads without it. The follow test checks
 * that the two users of the first page are added to the list only once.
 */
package com.duowan.groundhog.mctools.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.activity.map.MapDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyWorksJobsTest extends AppTest {
    private static final String V6 = "api/m/mc/v6/";

    /**
     * Wraps the given items in one dated group, which the list shows as a heading line above its
     * items.
     */
    private static String works(String dataItems) {
        return "{\"code\":200,\"result\":{\"baseTypeItems\":[1],\"items\":[{\"timestamp\":\"2017-07\",\"dataItems\":[" + dataItems + "]}]}}";
    }

    /** The list row holding the shown text. */
    private static View row(View v, String text) {
        // Searches the views depth first for a TextView with exactly this text. It then climbs its
        // parents until the next one up is the ListView, and that child is the row to click.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!(v.getParent() instanceof ListView)) {
                v = (View) v.getParent();
            }
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = row(((ViewGroup) v).getChildAt(i), text);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void myWorksAreListedOpenedAndReloadedAfterADeletion() throws Exception {
        signIn(4301, "Ann");
        String island = "{\"id\":10000000001,\"resourcesId\":0,\"baseTypeId\":1,\"title\":\"My Island\",\"typeName\":\"生存\"}";
        // Both list endpoints get the same reply, so either first-page request the page makes
        // finds the work.
        doc(V6 + "perw/list/owner--1-1.html", works(island));
        doc(V6 + "perw/list/owner-1-1-20.html", works(island));
        MyWorksActivity page = start(MyWorksActivity.class);
        // The group's date and the item title appear on consecutive lines of the shown text.
        assertTrue(shown(page).contains("2017-07\nMy Island"));

        row(page.getWindow().getDecorView(), "My Island").performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(MapDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(10000000001L, detail.getLongExtra("personalWorkId", 0));

        // the work was deleted on its detail page: the list is loaded again without it
        doc(V6 + "perw/list/owner-1-1-20.html", "{\"code\":200,\"result\":{\"items\":[]}}");
        // A RESULT_OK coming back from the detail page makes the list load again, now against the
        // empty reply.
        shadowOf(page).receiveResult(detail, Activity.RESULT_OK, new Intent());
        settle();
        assertFalse(shown(page).contains("My Island"));
    }

    @Test
    public void followListShowsItsFirstPageOnce() throws Exception {
        signIn(4301, "Ann");
        doc(V6 + "searchUser/1/0", "{code:200,result:{page:{pageCount:2,pageIndex:1},items:["
                + "{user:{userId:51,nickName:'Steve'}},{user:{userId:52,nickName:'Alex'}}]}}");
        StarUserActivity stars = start(StarUserActivity.class);
        settle();
        ListView list = (ListView) stars.findViewById(com.duowan.groundhog.mctools.R.id.list);
        // Header and footer views are subtracted, so exactly the two users of the first page must
        // remain, with no second copy from a repeated load.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
