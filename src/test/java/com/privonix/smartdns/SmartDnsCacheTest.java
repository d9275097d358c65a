package com.privonix.smartdns;

import com.duowan.groundhog.mctools.AppTest;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SmartDnsCacheTest extends AppTest {

    /** The HTTP-DNS answer the local server gives at /dns_query: host -> ip. */
    public static String answer(String host, String ip) {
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
}
