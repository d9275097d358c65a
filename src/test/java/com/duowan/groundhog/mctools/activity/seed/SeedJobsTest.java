/*
 * Robolectric tests of the seed screens. The first test starts from a seed list row, opens that
 * seed's detail, favourites it and makes a world, then reads the new world's name file and
 * level.dat back from the game directory. The second opens a detail for an id with no registered
 * response and checks that the make button is hidden and the error text is shown.
 */
package com.duowan.groundhog.mctools.activity.seed;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.resource.ResourceTestBase;
import com.selbezo.pesdk.archive.io.LevelDataConverter;

import android.view.View;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SeedJobsTest extends ResourceTestBase {

    @Test
    public void seedDetailIsFavouredAndMakesAWorldFromTheSeed() throws Exception {
        installGame();
        signIn(7, "Ann");
        // String.replace changes every '}', so this splice is only right while res yields an
        // object with no nested braces. ext2 is both the text the list row is found by and the
        // seed expected later in level.dat.
        String seed = res(801, 8, "Island", "seed/801", "x").replace("}", ",\"ext1\":\"1\",\"ext2\":\"123456789\",\"ext3\":\"1\"}");
        doc("api/m/mc/v6/8/getMcResRecommendByTimeV2---1-20.html", "{\"allData\":[{\"timestamp\":\"2024-05-05\",\"dataItems\":[" + seed + "]}]}");
        doc("api/m/mc/v6/resourcesV3/801.html", "{\"result\":{\"resources\":" + seed + "}}");
        doc("api/m/mc/v6/userStore/add", "{\"code\":200,\"result\":{}}");
        SeedListActvity a = start(SeedListActvity.class);
        row(a, "123456789").findViewById(R.id.sprend_action).performClick();
        SeedDetailActivity detail = (SeedDetailActivity) next(a);
        assertNotNull(await(detail, "All about Island"));

        detail.findViewById(R.id.favorite_layout).performClick();
        settle();
        // posted returns the form body sent to the favourite path, which must carry the resource
        // id 801 and its type 8.
        assertTrue(posted("api/m/mc/v6/userStore/add").contains("oid=801&sot=8"));

        detail.findViewById(R.id.action).performClick();
        settle();
        // Making a world must add exactly one folder under minecraftWorlds. If the folder was
        // never created, listFiles returns null and the next line fails with a
        // NullPointerException, not with the assertion.
        File[] worlds = new File(gameDir(), "minecraftWorlds").listFiles();
        assertEquals(1, worlds.length);
        assertEquals("Island", new String(Files.readAllBytes(new File(worlds[0], "levelname.txt").toPath()), "UTF-8"));
        // Casting through Number accepts whichever boxed integer type the read map holds. The
        // value must equal ext2, the seed spliced into the resource above.
        Map<String, Object> level = LevelDataConverter.read(new File(worlds[0], "level.dat")).getData();
        assertEquals(123456789L, ((Number) level.get("RandomSeed")).longValue());
    }

    @Test
    public void seedDetailThatFailsToLoadShowsTheErrorAndNoMakeButton() throws Exception {
        // No document is registered for id 802, so the detail request fails; the action layout
        // must be GONE rather than just empty.
        SeedDetailActivity detail = start(SeedDetailActivity.class, "detailId", "802");
        assertEquals(View.GONE, detail.findViewById(R.id.action_layout).getVisibility());
        assertTrue(shown(detail), shown(detail).contains("连接服务器失败"));
    }
}
