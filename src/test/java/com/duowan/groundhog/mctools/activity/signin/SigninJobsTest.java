package com.duowan.groundhog.mctools.activity.signin;

import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SigninJobsTest extends AppTest {
    private static final String V6 = "api/m/mc/v6/";

    /** A sign record: whether the server asks to sign today, and one make-up card type (2 cards, 1 used). */
    private static String record(boolean signToday) {
        return "{\"code\":200,\"result\":{\"items\":{\"signFalg\":" + signToday + ",\"sign\":{\"continueSignCount\":3,"
                + "\"createTime\":1500000000000,\"lastSignTime\":1500000000000},\"cardList\":[{\"typeId\":1,\"sumNumber\":2,\"usedNumber\":1}]}}}";
    }

    @Test
    public void openingTheSignInPageSignsTodayAndShowsTheWeekAndCards() throws Exception {
        signIn(4601, "Steve");
        doc(V6 + "sign/mySignRecord", record(true));
        doc(V6 + "sign/toSign", record(false));
        doc(V6 + "sign/signRecord4LuckyDraw", "{\"code\":200,\"result\":{\"weekSignDays\":5,\"needSignDays\":5,\"signFlag\":1,\"tips1\":\"签满5天可抽奖\"}}");
        SigninActivity page = start(SigninActivity.class);

        assertTrue(posted(V6 + "sign/toSign").length() > 0);
        boolean signed = false;
        for (Toast t : shadowOf(app()).getShownToasts()) {
            signed |= t.getView() != null && "签到成功".equals(((TextView) t.getView().findViewById(R.id.msg)).getText().toString());
        }
        assertTrue(signed);
        String text = shown(page);
        assertTrue(text, text.contains("本周签到5天") && text.contains("签满5天可抽奖") && text.contains("立即抽奖"));

        page.findViewById(R.id.signin_retroactive_btn).performClick();
        settle();
        Dialog cards = ShadowDialog.getLatestDialog();
        assertEquals("普通卡", ((TextView) cards.findViewById(R.id.card_name_txt)).getText().toString());
        assertEquals("X2", ((TextView) cards.findViewById(R.id.card_total_num_txt)).getText().toString());
    }

    @Test
    public void aRefusedSignInShowsTheServersReason() throws Exception {
        signIn(4602, "Steve");
        doc(V6 + "sign/mySignRecord", record(true));
        doc(V6 + "sign/toSign", "{\"code\":403,\"msg\":\"今天已经签到过了\"}");
        start(SigninActivity.class);
        assertTrue(ShadowToast.showedToast("今天已经签到过了"));
    }

    @Test
    public void rankTabPlacesTheUserOnTheBar() throws Exception {
        signIn(4603, "Steve");
        doc(V6 + "sign/mySignRecord", record(false));
        doc(V6 + "sign/myRank", "{\"code\":200,\"result\":{\"myRank\":3,\"allCount\":200,\"items\":{\"sign\":{\"userId\":4603,\"continueSignCount\":5}}}}");
        doc(V6 + "sign/signRank", "{\"code\":200,\"result\":{\"items\":[]}}");
        SigninActivity page = start(SigninActivity.class);
        page.findViewById(R.id.tab_rank).performClick();
        settle();
        assertTrue(shown(page), shown(page).contains("3" + page.getString(R.string.rank_name)));
    }
}
