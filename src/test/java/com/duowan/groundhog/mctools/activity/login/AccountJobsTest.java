package com.duowan.groundhog.mctools.activity.login;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.yy.udbauth.open.activity.AgentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 36-37: the login screen, SMS registration, binding QQ, editing the profile, statistics. */
@Config(qualifiers = "w400dp-h3000dp")
public class AccountJobsTest extends AppTest {
    private static final String USER = "api/m/mc/v6/user/";

    @After
    public void clearProviderHooks() {
        Tencent.testLoginResponse = null;
        Tencent.testUserInfo = null;
        WXAPIFactory.testAuthCode = null;
    }

    private static LoginActivity loginFromMineTab() throws Exception {
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_tab_mine).performClick();
        home.findViewById(R.id.login_layout).performClick();
        return (LoginActivity) next(home);
    }

    @Test
    public void loginScreenWaysComeBackSignedOutUntilQqAnswers() throws Exception {
        LoginActivity login = loginFromMineTab();
        ((EditText) login.findViewById(R.id.login_name)).setText("steve");
        ((EditText) login.findViewById(R.id.login_pw)).setText("secret123");
        login.findViewById(R.id.login_btn).performClick();
        settle();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.login_qq).performClick();
        assertEquals("已取消QQ授权登录", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.login_wx).performClick();
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.login_wb).performClick();
        assertEquals("已取消微博授权登录", ShadowToast.getTextOfLatestToast());
        assertFalse(app().isLoggedIn());

        doc(USER + "login_qq", "{code:200,result:{userSimple:{userId:77,nickName:'QQ Ann'}}}");
        Tencent.testLoginResponse = new JSONObject("{access_token:'tok77',expires_in:'7776000',openid:'OPEN77'}");
        Tencent.testUserInfo = new JSONObject("{ret:0,nickname:'QQ Ann'}");
        login.findViewById(R.id.login_qq).performClick();
        settle();
        String sent = posted(USER + "login_qq");
        assertTrue(sent, sent.contains("qqId=OPEN77") && sent.contains("accessToken=tok77") && sent.contains("deviceType=1"));
        assertEquals(77, app().getSsoUserId());
        assertEquals("qq", app().getLoginType());
        assertTrue(login.isFinishing());
        for (int i = 0; i < 8 && !posted("stat/report").contains("user_login_sucess"); i++) {
            settle();
        }
        String report = posted("stat/report");
        // the map entry uid = "77": the key, then the value as a JCE string of tag 1 and length 2
        assertTrue(report, report.contains("user_login_sucess") && report.contains("uid\u0016\u000277"));
    }

    @Test
    public void weChatsAnswerSignsInAndClosesTheLoginScreen() throws Exception {
        raw("sns/oauth2/access_token", "{\"openid\":\"WX9\",\"access_token\":\"wxtok\"}");
        raw("sns/userinfo", "{\"nickname\":\"Wei\"}");
        doc(USER + "login_weixin", "{code:200,result:{userSimple:{userId:9,nickName:'Wei'}}}");
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.login_wx).performClick();
        WXAPIFactory.testAuthCode = "code9";
        start(WXEntryActivity.class);
        assertTrue(posted(USER + "login_weixin").contains("weixinId=WX9"));
        assertEquals("wx", app().getLoginType());
        assertTrue(login.isFinishing());
    }

    @Test
    public void newUserNamesThemselvesAndLandsOnTheHomeScreen() throws Exception {
        signIn(42, "u42");
        doc(USER + "updateNickName", "{code:200,result:{userSimple:{userId:42,nickName:'Steve2024'}}}");
        LoginSettingActivity settings = start(LoginSettingActivity.class, "username", "u42");
        ((EditText) settings.findViewById(R.id.nickname_edit)).setText("Steve2024");
        settings.findViewById(R.id.login_setting_complete).performClick();
        settle();
        assertTrue(posted(USER + "updateNickName").contains("nickName=Steve2024"));
        Intent done = org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(),
                app().getPackageManager().resolveActivity(done, 0).activityInfo.name);
    }

    @Test
    public void phoneNumberIsTypedAndSent() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.register_btn).performClick();
        RegisterActivity register = (RegisterActivity) next(login);
        EditText phone = register.findViewById(R.id.phone_number);
        phone.setText("13800000000");
        phone.append("x");
        assertEquals("13800000000", phone.getText().toString());
        register.findViewById(R.id.register_next).performClick();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals("13800000000", register.phoneNumber);
    }

    @Test
    public void anotherAppsLoginRequestWithoutParamsOpensTheLoginScreen() throws Exception {
        assertTrue(next(start(AgentActivity.class, "action", "action_login")) instanceof LoginActivity);
    }

    @Test
    public void boundQqShowsItsName() throws Exception {
        signIn(5, "Ann");
        doc(USER + "bind", "{code:200,result:{userSimple:{userId:5,qqId:'OPEN5',qq:'QQ Ann'}}}");
        Tencent.testLoginResponse = new JSONObject("{access_token:'tok5',expires_in:'7776000',openid:'OPEN5'}");
        Tencent.testUserInfo = new JSONObject("{ret:0,nickname:'QQ Ann'}");
        UserAccountActivity account = start(UserAccountActivity.class);
        account.findViewById(R.id.user_account_qq_layout).performClick();
        settle();
        assertTrue(posted(USER + "bind").contains("qqId=OPEN5"));
        assertEquals("已绑定QQQQ Ann", ((TextView) account.findViewById(R.id.user_account_qq_status)).getText().toString());
    }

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
    public void userSetsHisSignatureAndOpensHisCard() throws Exception {
        signIn(1, "Ann");
        doc(USER + "info/1", "{code:200,result:{userSimple:{userId:1,nickName:'Ann'}}}");
        doc(USER + "updateSignature", "{code:200,result:{userSimple:{userId:1,nickName:'Ann',signature:'I build castles'}}}");
        UserSettings settings = start(UserSettings.class);
        assertEquals(1, app().getSsoUserId());
        settings.findViewById(R.id.user_signature_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_str)).setText("I build castles");
        dialog.findViewById(R.id.twice_confirm).performClick();
        settle();
        assertTrue(posted(USER + "updateSignature").contains("I%20build%20castles"));
        assertEquals("I build castles", ((TextView) settings.findViewById(R.id.user_setting_signature)).getText().toString());
        settings.findViewById(R.id.user_qrcode_layout).performClick();
        String card = shown(next(settings));
        assertTrue(card, card.startsWith("Ann\n") && card.contains("/shareV2/1/1.html"));
    }
}
