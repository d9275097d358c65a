/*
 * Uploads a file through YYCloudBs2Util, with the upload token, the DNS answer for the blob store
 * host and the stored object's reply all served locally. It then checks the returned ETag, the
 * body that reached the server, and that progress reported completion.
 */
package com.yy.yycloud.bs2;

import com.duowan.groundhog.mctools.AppTest;
import com.privonix.smartdns.SmartDnsCacheTest;
import com.selbezo.app.util.YYCloudBs2Util;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;
import com.yy.yycloud.bs2.transfer.model.UploadResult;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class Bs2UploadTest extends AppTest {

    @Test
    public void aContributedFileIsPutOnTheLocalServer() throws Exception {
        // The upload token answer, with code 200 and bs2Token tok-7.
        doc("api/m/mc/v6/bs2Token/userResource", "{\"code\":200,\"result\":{\"bs2Token\":\"tok-7\"}}");
        // The blob store host resolves through the same HTTP-DNS answer format that
        // SmartDnsCacheTest uses.
        raw("dns_query", SmartDnsCacheTest.answer("mcresource.ul.blobstore.example", "10.9.8.7"));
        raw("maps/w1.zip", "stored");
        // Headers served for this path's reply; the ETag e-1 is what the upload result must
        // report.
        raw("maps/w1.zip.headers", "ETag: e-1");
        File file = new File(app().getCacheDir(), "w1.zip");
        write(file, "world bytes");
        final List<ProgressEventType> events = new ArrayList<ProgressEventType>();

        YYCloudBs2Util uploader = new YYCloudBs2Util(app());
        uploader.upload(file, "maps/w1.zip", file.getPath(), new UiProgressListener() {
            @Override
            public void HandleProgressChanged(ProgressEvent event) {
                events.add(event.getEventType());
            }

            @Override
            public void HandlePersistableTransfer(PersistableTransfer transfer) {
            }
        });
        // Blocks until the upload ends. settle then lets queued progress events reach the listener
        // before they are checked.
        UploadResult result = uploader.getUpload().waitForUploadResult();
        settle();

        assertEquals("e-1", result.getETag());
        assertTrue(posted("maps/w1.zip").contains("world bytes"));
        assertTrue(events.contains(ProgressEventType.TRANSFER_COMPLETED_EVENT));
    }
}
