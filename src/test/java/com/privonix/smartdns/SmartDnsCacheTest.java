/*
 * Tests the HTTP-DNS client's cache. A host resolved once through the served dns_query answer must
 * resolve again after that answer is removed. A CDN entry's expiry must follow its own TTL rather
 * than the default. answer() is public so that the upload test can resolve its host the same way.
 */
package com.privonix.smartdns;

import com.duowan.groundhog.mctools.AppTest;
import com.privonix.smartdns.cache.DnsIPCache;
import com.privonix.smartdns.cache.DnsIPInfo;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SmartDnsCacheTest extends AppTest {

    /** The HTTP-DNS answer the local server gives at /dns_query: host -> ip. */
    public static String answer(String host, String ip) {
        // Gives a single address for the host under one ISP group, with ttl 600. The seq_id and
        // user fields are fixed values.
        return "{\"seq_id\":1,\"status\":0,\"user_ip\":\"10.0.0.9\",\"user_isp\":\"unknown\",\"result_set\":{\""
                + host + "\":{\"status\":0,\"data\":{\"ISP_DianXin\":[{\"rtype\":1,\"data\":\"" + ip
                + "\",\"ttl\":600,\"weight\":1}]}}}}";
    }

    @Test
    public void secondLookupOfAHostIsAnsweredFromTheCache() throws Exception {
        raw("dns_query", answer("skins.cache.example", "10.1.2.3"));
        SmartDns.DNS_RES first = SmartDns.getByName("skins.cache.example", 3000, 0);
        assertTrue(first.errMsg, first.success);
        assertEquals(Arrays.asList("10.1.2.3"), first.IPList);

        // the server can no longer answer: only the cache can
        new File(data, "dns_query").delete();
        SmartDns.DNS_RES second = SmartDns.getByName("skins.cache.example", 3000, 0);
        assertTrue(second.success);
        assertEquals(Arrays.asList("10.1.2.3"), second.IPList);
    }

    @Test
    public void cdnAnswerExpiresWhenItsTtlHasPassed() {
        // A null argument is enough here, since only insert, lookup and the expiry check are used.
        DnsIPCache cache = new DnsIPCache(null);
        HashMap<String, Integer> dns2ttl = new HashMap<String, Integer>();
        dns2ttl.put("10.4.5.6", 60 * 1000); // a 60 s TTL, in ms as the CDN channel passes it
        cache.InsertIPs("cdn.cache.example", dns2ttl, DnsIPInfo.CDN_WANGSU_FLAG);
        DnsIPInfo info = cache.getIPInfo("cdn.cache.example").get(0);
        // Traced: the entry is inserted with 60 000 ms. At 59 s later it is not expired and at 61
        // s it is, so the 600 000 passed as the second argument does not decide expiry for this
        // CDN entry.
        assertFalse(info.hasExpired(info.flushTimeMs + 59 * 1000, 600 * 1000));
        assertTrue(info.hasExpired(info.flushTimeMs + 61 * 1000, 600 * 1000));
    }
}
