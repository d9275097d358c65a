/*
 * Drives the share panel from start to finish, with a recording WeChat API in place of the app's
 * own. The panel opens with a title, content and link, and each button is then clicked in turn.
 * WeChat is refused while its package is absent; after the package is installed, the chat and
 * circle requests are captured and checked. Copy link is read back from the clipboard, a Weibo
 * answer is fed in directly, and the QQ click closes the panel. Toasts are checked in order, so
 * each assertion sees only the latest one.
 */
package com.duowan.groundhog.mctools.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.pay.PayTestBase;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 59: sharing a page to WeChat, QQ and Weibo, and what the user is told of the answer. */
public class ShareTest extends AppTest {

    @Test
    public void sharePanelSendsThePageToWeChatAndReportsTheOtherAnswers() throws Exception {
        // The list is synchronized because two share clicks may add to it from separate threads at
        // the same time.
        final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());
        // Replaces the app's WeChat API. sendReq only records the request and reports success, so
        // nothing is sent anywhere.
        app().wxApi = new IWXAPI() {
            public boolean registerApp(String appId) {
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }

            public boolean sendReq(BaseReq req) {
                sent.add(req);
                return true;
            }
        };
        SharePlaformActivity share = start(SharePlaformActivity.class, "title", "Sky Castle",
                "content", "Floating islands", "url", "http://share.example/12");
        // The panel must not offer a 直播 entry. On failure, the assertion message is the panel's
        // whole shown text.
        assertFalse(shown(share), shown(share).contains("直播"));
        share.findViewById(R.id.share_wechat).performClick();
        settle();
        // With no com.tencent.mm package installed, the click only shows this toast and the
        // recorder stays empty.
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sent.size());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Once a package named com.tencent.mm is installed, the same click goes on to send.
        shadowOf(app().getPackageManager()).installPackage(wechat);
        share.findViewById(R.id.share_wechat).performClick();
        share.findViewById(R.id.share_wxcircle).performClick();
        // Waits until both background sends have been recorded before they are inspected.
        PayTestBase.settleUntil(() -> sent.size() == 2);
        assertEquals(2, sent.size());
        // each click sends from its own thread, so either may arrive first
        SendMessageToWX.Req chat = (SendMessageToWX.Req) sent.get(0), circle = (SendMessageToWX.Req) sent.get(1);
        // Scene 0 is the chat send and scene 1 the circle send. If the first recorded request is
        // not scene 0, the pair is swapped.
        if (chat.scene != 0) {
            chat = circle;
            circle = (SendMessageToWX.Req) sent.get(0);
        }
        assertEquals(0, chat.scene);
        assertEquals(1, circle.scene);
        assertEquals("Sky Castle", chat.message.title);
        assertEquals("Floating islands", chat.message.description);
        assertEquals("http://share.example/12", ((WXWebpageObject) chat.message.mediaObject).webpageUrl);
        // Only the transaction's prefix is checked, not its full value.
        assertTrue(chat.transaction.startsWith("webpage"));

        share.findViewById(R.id.share_copy_link).performClick();
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://share.example/12", clip.getPrimaryClip().getItemAt(0).getText().toString());

        BaseResponse weibo = new BaseResponse();
        weibo.errCode = 1;
        // Weibo's answer is passed straight to onResponse. An errCode of 1 must be reported as a
        // cancel.
        share.onResponse(weibo);
        assertEquals("分享已取消", ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.share_qq).performClick();
        settle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // A failed QQ share both shows a toast and closes the panel.
        assertTrue(share.isFinishing());
    }
}
