/*
 * Tests for the expansion pack detail screen, built on the resource JSON from ResourceTestBase's
 * res helper. Each test registers the pack detail reply, plus the paid-ids check where needed,
 * starts the screen by resource id, and waits for the pack's text to appear.
 */
package com.duowan.groundhog.mctools.activity.expandPack;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.resource.ResourceTestBase;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ExpandPackJobsTest extends ResourceTestBase {

    /**
     * Turns a free resource entry into a paid one: it switches encryptType from 0 to 2 and inserts
     * payMoney before each closing brace. For example, paid(12, 1, "Castle", 70) gives a map
     * priced at 70.
     */
    private static String paid(long id, int type, String title, int money) {
        return res(id, type, title, "x/" + id, "x").replace("\"encryptType\":0", "\"encryptType\":2").replace("}", ",\"payMoney\":" + money + "}");
    }

    @Test
    public void unpaidExpansionPackStaysLockedAndOffersItsPrice() throws Exception {
        signIn(7, "Ann");
        // The checkIds reply lists no owned ids, so the pack stays locked. Bought separately, the
        // map at 70 and the skin at 30 total 100, while the discounted pack costs 80.
        String pack = res(1101, 11, "Castle Pack", "x/1101", "x").replace("}", ",\"discount\":80,\"refCount\":2}");
        doc("api/m/mc/v6/getMcExtPkgDetail/1101.html", "{\"code\":200,\"result\":{\"resources\":" + pack + ",\"items\":{\"map\":["
                + paid(12, 1, "Castle", 70) + "],\"skin\":[" + paid(21, 2, "Knight", 30) + "]}}}");
        doc("api/m/mc/v6/pay/user/checkIds.html", "{\"code\":200,\"result\":{\"ids\":[]}}");
        ExpandPackDetailActivity a = start(ExpandPackDetailActivity.class, "resourceId", 1101L);
        assertNotNull(await(a, "Castle Pack"));
        assertNotNull(await(a, "拓展包折后售价：80盒币"));
        assertTrue(shown(a).contains("资源单独购买总价：100盒币"));
        assertTrue(a.findViewById(R.id.exp_detail_unlock_view).isShown());
        assertTrue(posted("api/m/mc/v6/pay/user/checkIds.html").contains("objectIds="));
    }

    @Test
    public void expansionPackWithAnEmptyImageListStillLoads() throws Exception {
        // An empty resourcesImages list must not keep the page from showing the pack's name.
        String pack = res(1102, 11, "Empty Pack", "x/1102", "x").replace("}", ",\"resourcesImages\":[]}");
        doc("api/m/mc/v6/getMcExtPkgDetail/1102.html", "{\"code\":200,\"result\":{\"resources\":" + pack
                + ",\"items\":{\"map\":[" + res(13, 1, "Tower", "x/13", "x") + "]}}}");
        ExpandPackDetailActivity a = start(ExpandPackDetailActivity.class, "resourceId", 1102L);
        assertNotNull(shown(a), await(a, "Empty Pack"));
    }

    @Test
    public void shareLinkOfAnExpansionPackHoldsItsId() {
        String url = ExpandPackDetailActivity.buildShareUrl(1101L);
        assertTrue(url, url.endsWith("/resources/share/1101.html"));
    }
}
