/*
 * Robolectric tests of the daily sign-in screen. With canned sign records for each user, they
 * check that opening the page signs today automatically and shows the week's progress and make-up
 * cards, that a refusal shows the server's message, and that a past day picked on the make-up grid
 * is posted with its date. They also check that a day signed right after a daylight-saving jump is
 * marked on its own cell, and that the rank tab and the rank flag show the user's place. Two tests
 * set the default time zone and restore it in a finally block.
 */
package com.duowan.groundhog.mctools.activity.signin;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SigninJobsTest extends AppTest {
    private static final String V6 = "api/m/mc/v6/";

    /** A sign record: whether the server asks to sign today, and one make-up card type (2 cards, 1 used). */
    private static String record(boolean signToday) {
        // The boolean is concatenated unquoted, so it becomes a JSON true or false. Every other
        // field is identical for each caller.
        return "{\"code\":200,\"result\":{\"items\":{\"signFalg\":" + signToday + ",\"sign\":{\"continueSignCount\":3,"
                + "\"createTime\":1500000000000,\"lastSignTime\":1500000000000},\"cardList\":[{\"typeId\":1,\"sumNumber\":2,\"usedNumber\":1}]}}}";
    }

    @Test
    public void openingTheSignInPageSignsTodayAndShowsTheWeekAndCards() throws Exception {
        signIn(4601, "Steve");
        doc(V6 + "sign/mySignRecord", record(true));
        // The sign answer carries the flag false, so the page's state after signing no longer asks
        // for a sign.
        doc(V6 + "sign/toSign", record(false));
        doc(V6 + "sign/signRecord4LuckyDraw", "{\"code\":200,\"result\":{\"weekSignDays\":5,\"needSignDays\":5,\"signFlag\":1,\"tips1\":\"签满5天可抽奖\"}}");
        SigninActivity page = start(SigninActivity.class);

        // Nothing is clicked before this; opening the page alone must post to toSign because
        // mySignRecord answered with the flag true.
        assertTrue(posted(V6 + "sign/toSign").length() > 0);
        boolean signed = false;
        // The success toast uses a custom view with a msg TextView, so every shown toast is
        // scanned. Plain text toasts have no view and are skipped by the null check.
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
        // "X2" comes from sumNumber 2 of the single card type with typeId 1.
        assertEquals("X2", ((TextView) cards.findViewById(R.id.card_total_num_txt)).getText().toString());
    }

    @Test
    public void aRefusedSignInShowsTheServersReason() throws Exception {
        signIn(4602, "Steve");
        doc(V6 + "sign/mySignRecord", record(true));
        // A non-200 code with msg: the toast must show msg as given, not a generic failure.
        doc(V6 + "sign/toSign", "{\"code\":403,\"msg\":\"今天已经签到过了\"}");
        start(SigninActivity.class);
        assertTrue(ShadowToast.showedToast("今天已经签到过了"));
    }

    @Test
    public void aPastDayIsPickedOnTheMakeUpPageAndItsDateSent() throws Exception {
        signIn(4603, "Steve");
        doc(V6 + "sign/mySignRecord", "{\"code\":200,\"result\":{\"items\":{\"reSignFlag\":true,\"sign\":{\"createTime\":1500000000000,"
                + "\"lastSignTime\":1500000000000},\"cardList\":[{\"typeId\":1,\"sumNumber\":2,\"usedNumber\":1}]}}}");
        doc(V6 + "sign/reSign", record(false));
        // gotoResign opens the make-up page. The loop keeps the view of the last SignInFragment
        // among the manager's fragments.
        SigninActivity page = start(SigninActivity.class, "gotoResign", true);
        View makeUp = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            makeUp = f instanceof SignInFragment ? f.getView() : makeUp;
        }
        // The card line is built from sumNumber 2 and usedNumber 1 in the record.
        assertTrue(shown(page), shown(page).contains("补签卡X2（已使用1）"));

        // yesterday's cell; on the first of a month it is last month's, which can't be made up
        Calendar day = Calendar.getInstance();
        int today = day.get(Calendar.DAY_OF_MONTH);
        day.add(Calendar.DATE, -1);
        ViewGroup grid = makeUp.findViewById(R.id.gridview);
        int first = 0;
        while (!"1".equals(((TextView) grid.getChildAt(first).findViewById(R.id.tvtext)).getText().toString())) {
            first++;
        }
        // The grid starts with padding cells, so the cell reading "1" is found first. Day d sits
        // at first + d - 1, and yesterday at first + today - 2: with first 3 and today 5, index 6
        // holds day 4.
        grid.getChildAt(first + today - 2).performClick();
        makeUp.findViewById(R.id.btn_sign).performClick();
        settle();
        // The expected date is year-month-day with the 0-based Calendar.MONTH plus one and no zero
        // padding, so month index 4 is written as 5. On the first of a month nothing can be
        // picked, and the screen must send the literal text "null".
        String date = today == 1 ? "null" : day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
        // startsWith pins both the order and the values: deviceType=1 first, then reSignTime, then
        // more parameters after the '&'.
        assertTrue(posted(V6 + "sign/reSign"), posted(V6 + "sign/reSign").startsWith("deviceType=1&reSignTime=" + date + "&"));
    }

    @Test
    public void aDaySignedAfterTheClocksGoForwardIsMarkedOnItsOwnCell() throws Exception {
        signIn(4605, "Steve");
        Calendar eve = Calendar.getInstance();
        eve.set(Calendar.DAY_OF_MONTH, 1);
        // Setting day 1 and stepping back one day gives the last day of the previous month,
        // whatever its length.
        eve.add(Calendar.DATE, -1);
        // the clocks go forward at noon on the last day of last month, and back half a year later
        TimeZone zone = TimeZone.getDefault();
        // With a startDayOfWeek of 0, SimpleTimeZone reads the start and end days as exact days of
        // the month. Daylight time starts at 12:00 on eve and ends at 12:00 on day 15 six months
        // later, with (month + 6) % 12 wrapping, so month 9 ends in month 3. The raw offset is 0
        // and the default saving is one hour.
        TimeZone.setDefault(new SimpleTimeZone(0, "Eve", eve.get(Calendar.MONTH), eve.get(Calendar.DAY_OF_MONTH), 0, 12 * 3600000,
                (eve.get(Calendar.MONTH) + 6) % 12, 15, 0, 12 * 3600000));
        // The finally block restores the saved default zone, because TimeZone.setDefault changes
        // it for the rest of the JVM.
        try {
            Calendar first = Calendar.getInstance();
            first.set(Calendar.DAY_OF_MONTH, 1);
            // 12:00 on day 1 of this month lies inside the daylight period that started the day
            // before. That timestamp is used for both createTime and lastSignTime.
            first.set(Calendar.HOUR_OF_DAY, 12);
            doc(V6 + "sign/mySignRecord", "{\"code\":200,\"result\":{\"items\":{\"sign\":{\"signHistory\":\"1\",\"createTime\":"
                    + first.getTimeInMillis() + ",\"lastSignTime\":" + first.getTimeInMillis() + "}}}}");
            SigninActivity page = start(SigninActivity.class, "gotoResign", true);
            View makeUp = null;
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                makeUp = f instanceof SignInFragment ? f.getView() : makeUp;
            }
            ViewGroup grid = makeUp.findViewById(R.id.gridview);
            int cell = 0;
            while (!"1".equals(((TextView) grid.getChildAt(cell).findViewById(R.id.tvtext)).getText().toString())) {
                cell++;
            }
            Drawable mark = grid.getChildAt(cell).findViewById(R.id.sign_mark).getBackground();
            // getCreatedFromResId is Robolectric's record of the resource a drawable was inflated
            // from. The day-1 cell must use the signed drawable, not a neighbouring day's.
            assertTrue(mark != null && shadowOf(mark).getCreatedFromResId() == R.drawable.signed);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rankTabPlacesTheUserOnTheBar() throws Exception {
        signIn(4603, "Steve");
        doc(V6 + "sign/mySignRecord", record(false));
        // myRank 3 and an empty rank list: the bar must show "3" directly followed by the
        // rank_name string.
        doc(V6 + "sign/myRank", "{\"code\":200,\"result\":{\"myRank\":3,\"allCount\":200,\"items\":{\"sign\":{\"userId\":4603,\"continueSignCount\":5}}}}");
        doc(V6 + "sign/signRank", "{\"code\":200,\"result\":{\"items\":[]}}");
        SigninActivity page = start(SigninActivity.class);
        page.findViewById(R.id.tab_rank).performClick();
        settle();
        assertTrue(shown(page), shown(page).contains("3" + page.getString(R.string.rank_name)));
    }

    @Test
    public void theRankFlagOpensOnTheRankPage() throws Exception {
        signIn(4604, "Steve");
        doc(V6 + "sign/mySignRecord", record(false));
        SigninActivity page = start(SigninActivity.class, "rank", true);
        assertEquals(page.getString(R.string.sign_in_rank), ((TextView) page.findViewById(R.id.title)).getText().toString());
        // The rank extra must both set the rank title and open the pager on index 2.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
