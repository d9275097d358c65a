/*
 * Runs the favourites and download-history screens against canned server documents while signed
 * in. The first test loads one map favourite, removes it through the page's delete controls and
 * checks both the posted delete and the emptied list, then opens the download list for the same
 * user. The second test checks that list codes 300 and 301 show their own empty-state texts, first
 * for the signed-in user's page and then for another user's page. Each test switches to the "地图"
 * tab and settles before reading the screen.
 */
package com.duowan.groundhog.mctools.activity.myfavorite;

import android.app.Activity;
import android.view.View;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.user.download.UserDownloadActivity;

import org.junit.Test;

import static com.duowan.groundhog.mctools.activity.UserActions.clickText;
import static com.duowan.groundhog.mctools.activity.UserActions.findText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 23: favourites and download history. */
public class FavoriteJobsTest extends AppTest {

    @Test
    public void ownMapFavouriteIsListedAndDeletedAndDownloadsAreListed() throws Exception {
        signIn(5, "Steve");
        // One favourite with id 77 and baseTypeId 1; the delete check below looks for oid=77,
        // which ties that assertion to this id.
        doc("api/m/mc/v6/userStore/listV2", "{\"code\":200,\"result\":{\"hasPage\":0,\"lastId\":9,\"items\":["
                + "{\"storeObject\":{\"id\":77,\"title\":\"Castle map\",\"baseTypeId\":1},\"userStore\":{\"createTime\":1500000000000}}]}}");
        doc("api/m/mc/v6/userStore/delete", "{\"code\":200,\"result\":{}}");
        MyFavoriteActivity favourites = start(MyFavoriteActivity.class);
        clickText(favourites, "地图");
        settle();
        View row = findText(favourites.getWindow().getDecorView(), "Castle map");
        View page = row;
        // Climbs from the row's text until an ancestor holds del_bt, the page with both the list
        // and its edit controls; running past the top ends in a failed cast.
        while (page.findViewById(R.id.del_bt) == null) {
            page = (View) page.getParent();
        }
        // The three clicks keep this order: del_bt on the page, then del inside the one row found
        // earlier, then action_go to submit.
        page.findViewById(R.id.del_bt).performClick();
        rowOf(row).findViewById(R.id.del).performClick();
        page.findViewById(R.id.action_go).performClick();
        settle();
        // The first argument is the failure message, so a failing run prints the whole posted
        // body.
        assertTrue(posted("api/m/mc/v6/userStore/delete"), posted("api/m/mc/v6/userStore/delete").contains("oid=77"));
        // The title must no longer be found anywhere under the decor view once the delete has been
        // handled.
        assertNull(findText(favourites.getWindow().getDecorView(), "Castle map"));

        doc("api/m/mc/v6/userDl/list", "{\"code\":200,\"result\":{\"items\":["
                + "{\"dlObject\":{\"id\":78,\"title\":\"Sky island\",\"baseTypeId\":1}}]}}");
        // Extras go in as key/value pairs: userId 5 matches the signed-in user, userName is empty
        // and index is 0.
        Activity downloads = start(UserDownloadActivity.class, "userId", 5L, "userName", "", "index", 0);
        assertTrue(shown(downloads), shown(downloads).contains("Sky island"));
    }

    @Test
    public void favouriteErrorCodesShowTheirTexts() throws Exception {
        signIn(5, "Steve");
        // Code 300 while signed in must show "登录后查看收藏", whatever the msg says.
        doc("api/m/mc/v6/userStore/listV2", "{\"code\":300,\"msg\":\"not signed in\"}");
        MyFavoriteActivity favourites = start(MyFavoriteActivity.class);
        clickText(favourites, "地图");
        settle();
        assertNotNull(findText(favourites.getWindow().getDecorView(), "登录后查看收藏"));

        doc("api/m/mc/v6/userStore/listV2", "{\"code\":301,\"msg\":\"none\"}");
        // Opening the page for userId 6 makes it another user's favourites, where code 301 must
        // show "TA还没有收藏".
        MyFavoriteActivity others = start(MyFavoriteActivity.class, "userId", 6L, "userName", "Alex");
        clickText(others, "地图");
        settle();
        assertNotNull(findText(others.getWindow().getDecorView(), "TA还没有收藏"));
    }

    /**
     * Climbs parents until the direct parent is an AdapterView, so the result is the row's item
     * view; a view outside any AdapterView ends in a failed cast at the top.
     */
    private static View rowOf(View v) {
        while (!(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
