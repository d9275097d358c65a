/*
 * Drives the resource search screen and the map manager's category and topic tabs against
 * registered server replies. Each test registers the JSON a screen will fetch and starts the
 * activity. It then taps visible text as a user would, waits for pending work, and checks the text
 * on screen or the intent the activity asked to start. Both search tests register the same
 * hot-word reply, so the keyword to tap is always there.
 */
package com.duowan.groundhog.mctools.activity.fragment;

import android.content.Intent;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.activity.map.MapManagerActivity;
import com.duowan.groundhog.mctools.activity.map.MapResourceDownloadActivity;
import com.selbezo.app.util.AppUtil;

import org.junit.Test;

import static com.duowan.groundhog.mctools.activity.UserActions.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21 (search) and 22 (categories and topics). */
public class SearchJobsTest extends AppTest {

    @Test
    public void mapSearchOffersHotWordsAndFindsTheTappedOne() throws Exception {
        doc("api/m/mc/v6/hot_search_keyword/list/100/list_cache.html", "{\"code\":200,\"result\":"
                + "{\"hotSearchKeyword\":[{\"subType\":1,\"items\":[{\"keyword\":\"skyblock\"}]}]}}");
        // The search path carries base type 1, the same value the activity is started with, so
        // this reply answers a map search; the perw list is present but empty.
        doc("api/m/mc/v6/searches-1---1-0.html", "{\"code\":200,\"result\":{\"mc\":{\"dataItems\":"
                + "[{\"id\":31,\"title\":\"Skyblock survival\",\"baseTypeId\":1}]},\"perw\":{\"dataItems\":[]}}}");
        McResourceSearchActivity search = start(McResourceSearchActivity.class, "baseTypeId", 1);
        clickText(search, "skyblock");
        settle();
        assertTrue(shown(search), shown(search).contains("Skyblock survival"));
        // Tapping a hot word also records it in search history, newest first, so it must be entry
        // 0 of the six requested.
        assertEquals("skyblock", AppUtil.getSearchHistory(6).get(0));
    }

    @Test
    public void searchReplyWithOnlyTheOfficialPartStillShowsIt() throws Exception {
        doc("api/m/mc/v6/hot_search_keyword/list/100/list_cache.html", "{\"code\":200,\"result\":"
                + "{\"hotSearchKeyword\":[{\"subType\":1,\"items\":[{\"keyword\":\"skyblock\"}]}]}}");
        // Here the result object has only the mc key, so the screen must cope with a missing perw
        // part, not just an empty one.
        doc("api/m/mc/v6/searches-1---1-0.html", "{\"code\":200,\"result\":{\"mc\":{\"dataItems\":"
                + "[{\"id\":31,\"title\":\"Skyblock survival\",\"baseTypeId\":1}]}}}");
        McResourceSearchActivity search = start(McResourceSearchActivity.class, "baseTypeId", 1);
        clickText(search, "skyblock");
        settle();
        assertTrue(shown(search), shown(search).contains("Skyblock survival"));
    }

    @Test
    public void mapCategoryAndTopicOpenTheirLists() throws Exception {
        doc("api/m/mc/v6/mctypes/getTypes-1-1.html", "{\"code\":200,\"result\":{\"types\":"
                + "[{\"id\":7,\"typeName\":\"Parkour\",\"totalCount\":3}]}}");
        doc("api/m/mc/v6/resGroup/list-1-1-2.html", "{\"code\":200,\"result\":{\"groupTypes\":"
                + "[{\"groupType\":\"Holidays\",\"groups\":[{\"id\":42,\"title\":\"Winter maps\"}]}]}}");
        MapManagerActivity maps = start(MapManagerActivity.class);
        clickText(maps, "分类");
        settle();
        clickText(maps, "Parkour");
        // Tapping a category starts a list activity instead of opening it in place; the category
        // id 7 from the reply travels as the string extra "7".
        Intent category = shadowOf(maps).getNextStartedActivity();
        assertEquals(MapResourceDownloadActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("7", category.getStringExtra("searchContent"));

        clickText(maps, "专题");
        settle();
        clickText(maps, "Winter maps");
        // getNextStartedActivity removes each intent it returns, so this is the topic intent and
        // not the category one checked above.
        Intent topic = shadowOf(maps).getNextStartedActivity();
        assertEquals("42", topic.getStringExtra("groupId"));
        assertEquals("Winter maps", topic.getStringExtra("title"));
    }
}
