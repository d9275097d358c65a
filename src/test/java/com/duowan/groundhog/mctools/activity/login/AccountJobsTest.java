package com.duowan.groundhog.mctools.activity.login;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 36-37: signing in after SMS registration, editing the profile. */
@Config(qualifiers = "w400dp-h3000dp")
public class AccountJobsTest extends AppTest {
    private static final String USER = "api/m/mc/v6/user/";

    @Test
    public void registeredUserIsSignedInWithTheServersCookie() throws Exception {
        doc(USER + "login", "{code:200,result:{userSimple:{userId:42,nickName:'Newbie'}}}");
        raw(USER + "login.headers", "Set-Cookie: selbezoKey=abc123; Path=/");
        RegisterNextActivity register = start(RegisterNextActivity.class, "phone", "13800000000");
        register.yyUid = "9001";
        register.loginHandler.sendEmptyMessage(2);
        settle();
        assertTrue(posted(USER + "login").contains("yyuid=9001"));
        assertTrue(app().isLoggedIn());
        assertEquals(42, app().getSsoUserId());
        assertEquals("Newbie", app().getNickName());
        assertEquals("abc123", app().getSharedPreferences("user_cookie", 0).getString("selbezoKey", null));
        assertTrue(register.isFinishing());
    }

    @Test
    public void refusedLoginLeavesTheUserSignedOut() throws Exception {
        doc(USER + "login", "{code:403,msg:'账号已被封禁'}");
        RegisterNextActivity register = start(RegisterNextActivity.class, "phone", "13800000000");
        register.loginHandler.sendEmptyMessage(2);
        settle();
        assertFalse(app().isLoggedIn());
        assertEquals("账号已被封禁", ShadowToast.getTextOfLatestToast());
        assertEquals(null, app().getSharedPreferences("user_cookie", 0).getString("selbezoKey", null));
    }

    @Test
    public void registrationRefusesWeakPasswords() throws Exception {
        RegisterNextActivity register = start(RegisterNextActivity.class, "phone", "13800000000");
        ((EditText) register.findViewById(R.id.register_SMS_code)).setText("1234");
        ((EditText) register.findViewById(R.id.register_pw)).setText("abc1234");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("密码不能少于8位", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.register_pw)).setText("12345678");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("密码不能是9位以下的纯数字", ShadowToast.getTextOfLatestToast());
    }

    private EditText nicknameDialog(UserSettings settings) {
        settings.findViewById(R.id.user_nickname_layout).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.input_str);
    }

    @Test
    public void userRenamesHimselfAndTooShortNamesAreRefused() throws Exception {
        signIn(1, "Ann");
        doc(USER + "updateNickName", "{code:200,result:{userSimple:{userId:1,nickName:'Crafter99'}}}");
        UserSettings settings = start(UserSettings.class);
        EditText input = nicknameDialog(settings);
        input.setText("abc");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.twice_confirm).performClick();
        assertEquals(settings.getString(R.string.user_login_setting_nickname_tip_less), ShadowToast.getTextOfLatestToast());
        assertEquals("", posted(USER + "updateNickName"));
        input.setText("Crafter99");
        dialog.findViewById(R.id.twice_confirm).performClick();
        settle();
        assertTrue(posted(USER + "updateNickName").contains("nickName=Crafter99"));
        assertEquals("Crafter99", ((TextView) settings.findViewById(R.id.user_setting_nickname)).getText().toString());
        assertEquals("Crafter99", app().getNickName());
    }

    @Test
    public void userSetsHisSignature() throws Exception {
        signIn(1, "Ann");
        doc(USER + "updateSignature", "{code:200,result:{userSimple:{userId:1,nickName:'Ann',signature:'I build castles'}}}");
        UserSettings settings = start(UserSettings.class);
        settings.findViewById(R.id.user_signature_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_str)).setText("I build castles");
        dialog.findViewById(R.id.twice_confirm).performClick();
        settle();
        assertTrue(posted(USER + "updateSignature").contains("I%20build%20castles"));
        assertEquals("I build castles", ((TextView) settings.findViewById(R.id.user_setting_signature)).getText().toString());
    }
}
