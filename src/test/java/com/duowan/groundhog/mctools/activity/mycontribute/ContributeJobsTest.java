package com.duowan.groundhog.mctools.activity.mycontribute;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

public class ContributeJobsTest extends AppTest {
    private static final String V6 = "api/m/mc/v6/";

    /** The clickable view that shows the text. */
    private static View clickable(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = clickable(((ViewGroup) v).getChildAt(i), text);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void aContributionUnderReviewIsWithdrawn() throws Exception {
        signIn(4201, "Ann");
        doc(V6 + "contribute/getResourceV3/88.html", "{\"code\":200,\"result\":{\"resources\":{\"id\":88,\"verifyStatus\":1,\"submitCount\":2,"
                + "\"title\":\"Sky Castle\",\"verifyOpinion\":\"排队审核中\",\"description\":\"A castle in the sky\",\"mcType\":{\"id\":3,\"typeName\":\"生存\"}}}}");
        doc(V6 + "contribute/resources/repeal", "{\"code\":200}");
        ActivityDetailsActivity details = start(ActivityDetailsActivity.class, "resourceId", "88", "baseTypeId", 1, "auditingPos", 3);
        assertTrue(shown(details).contains("排队审核中"));

        clickable(details.getWindow().getDecorView(), "撤回投稿").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle();
        assertTrue(posted(V6 + "contribute/resources/repeal").startsWith("resId=88"));
        assertTrue(ShadowToast.showedToast("撤回成功"));
        assertTrue(details.isFinishing());
    }
}
