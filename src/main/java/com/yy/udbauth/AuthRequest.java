/*
 * Builds the JSON request bodies for the authentication operations, with one nested request class
 * for each operation code. Each request's marshall fills a nested JSON object with its own fields
 * and attaches it to a root object under an operation-specific key. It then calls the base
 * marshall, which adds "op_cmd" and "json_ver", keeps the text in a serializable string and
 * returns it as bytes. Several login and password requests also write a "req_log" entry through
 * LogHelper on every marshall call. Integer fields go on the wire as decimal strings, and null
 * fields are left out because org.json removes a key that is put with a null value.
 */
package com.yy.udbauth;

import com.yy.udbauth.log.LogHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups the operation codes, the strategy bit flags, two exception-swallowing put helpers and the
 * request classes. The request classes share only the AuthBaseReq base and these static helpers.
 */
public class AuthRequest {
    /**
     * Codes written as "op_cmd" by AuthBaseReq.marshall through each class's opCmd(). The values
     * run from 1 to 22 and from 100 to 102, and -1 is what the base class reports when opCmd is
     * not overridden.
     */
    public static interface OpCmd {
        int OP_INVALID_REQ = -1;
        int OP_PASSWORD_LOGIN = 1;
        int OP_CREDIT_LOGIN = 2;
        int OP_TICKET_LOGIN = 3;
        int OP_SEND_SMS = 4;
        /**
         * Only one code here is used by two classes: 5, shared by SmsRegloginReq and RegisterReq,
         * which tell their payloads apart by the nested "type" field.
         */
        int OP_SMS_REG_LOGIN = 5;
        int OP_SMS_MOD_PWD = 6;
        int OP_REFRESH_PIC = 7;
        int OP_QUERY = 8;
        int OP_QUICK_MOD_PWD = 9;
        int OP_LOG_REPORT = 10;
        int OP_CHECK_SMS_UP = 11;
        int OP_VERIFY_SMSCODE = 12;
        int OP_THIRD_LOGIN = 13;
        int OP_QRCODE_LOGIN = 14;
        int OP_CANCEL = 15;
        int OP_CHECK_MOD_PWD = 16;
        int OP_CHECK_REGISTER = 17;
        int OP_CHECK_USER_EXIST = 18;
        int OP_ANONYMOUS_LOGIN = 19;
        int OP_QRCODE_CHECK = 20;
        int OP_QRCODE_CONFIRM = 21;
        int OP_QRCODE_CANCEL = 22;

        int OP_OPEN_APP_CHECK = 100;
        int OP_OPEN_PWD_LOGIN = 101;
        int OP_OPEN_CREDIT_LOGIN = 102;
    }

    /**
     * Each value is a single bit, so flags can be OR-ed. For example, PICCODE | SMSCODE is 0x01 |
     * 0x08 = 9, and a request sends it as "strategy":"9". NONE (0) means no flag is set. Requests
     * that carry a strategy pair it with a strategyToken sent under "stra_token".
     */
    public static interface STRATEGY {
        int NONE = 0x00000000;
        int PICCODE = 0x00000001;
        int MOBTOKEN = 0x00000002;
        int HWTOKEN = 0x00000004;
        int SMSCODE = 0x00000008;
        int SLIDE = 0x00000010;
        int SMS_UP = 0x00000020;
    }

    /**
     * Wraps JSONObject.put so callers need no try/catch. A JSONException is printed and swallowed,
     * the key is simply not written, and marshalling carries on. A null value removes any existing
     * key, which is how every optional field below drops out of the payload.
     */
    protected static void put(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same contract as the String overload. It is used to attach a request's nested object to the
     * root under its operation key, and putting again under the same key replaces the earlier
     * object.
     */
    protected static void put(JSONObject json, String key, JSONObject value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Base of every request. It holds the root JSON tree that subclasses fill and the text of the
     * last marshall. Subclasses override marshall to attach their own nested object first and then
     * call super.marshall, and they override opCmd and getContext. The base versions report
     * OP_INVALID_REQ and a null context.
     */
    public static class AuthBaseReq implements Serializable {
        private static final long serialVersionUID = -2155227490328940982L;
        /**
         * Text of the root object from the last marshall call. It starts as the empty object "{}"
         * and is the request state written by Java serialization, because the tree below is
         * transient.
         */
        protected String json = "{}";

        /**
         * Root tree that marshall fills. It is transient, so default Java serialization does not
         * write it, and each instance creates its own, so two requests never share keys.
         */
        private transient JSONObject mRootJsonObject = new JSONObject();

        /**
         * Gives subclasses the root so they can attach their nested object before the base
         * marshall turns the root into text.
         */
        protected JSONObject getParentJsonObject() {
            return mRootJsonObject;
        }

        /**
         * Adds the operation code and JSON version to the root, snapshots the root into `json` and
         * returns its bytes in the platform default charset. It must run after the subclass has
         * attached its nested object, or that object is missing from the text. Example for
         * LoginReq("u", "h", 0, null, "c"):
         * {"pwd_login":{"user":"u","password":"h","strategy":"0","context":"c"},"op_cmd":"1","json_ver":"0"};
         * key order is not fixed and "stra_token" is absent because the token was null.
         */
        public byte[] marshall() {
            // Calling marshall again on the same object just overwrites these two keys with the
            // same values, so repeated calls give the same text.
            put(mRootJsonObject, "op_cmd", Integer.toString(opCmd()));
            put(mRootJsonObject, "json_ver", Integer.toString(getJsonVer()));
            // Storing the text here lets the last payload travel with the object when it is
            // serialized, even though the JSON tree does not.
            json = mRootJsonObject.toString();
            return json.getBytes();
        }

        /**
         * The base has no context. Every subclass shown overrides this to return the context
         * string it was built with, which is also sent as "context" in its nested object.
         */
        public String getContext() {
            return null;
        }

        /**
         * Each subclass overrides this, widening it to public, to return its OP_CMD constant. The
         * value -1 reaches the wire only when a request does not override it.
         */
        protected int opCmd() {
            return OpCmd.OP_INVALID_REQ;
        }

        /**
         * No class here overrides this, so every payload carries "json_ver":"0".
         */
        protected int getJsonVer() {
            return 0;
        }
    }

    /**
     * 通过账号密码登录请求
     */
    public static class LoginReq extends AuthBaseReq {
        private static final long serialVersionUID = -4229409087135379087L;
        /**
         * Marshalled under "pwd_login" with code 1. The hash passed as passwordSha1 is sent under
         * the key "password", the strategy flags go as a decimal string, and a null strategyToken
         * or context drops its key.
         */
        public static final int OP_CMD = OpCmd.OP_PASSWORD_LOGIN;
        public int strategy = STRATEGY.NONE;
        public String user;
        public String passwordSha1;
        public String strategyToken;
        public String context;

        public LoginReq(String user, String passwordSha1, int strategy, String strategyToken, String context) {
            this.user = user;
            this.passwordSha1 = passwordSha1;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "user", user);
            put(j, "password", passwordSha1);
            put(j, "strategy", Integer.toString(strategy));
            put(j, "stra_token", strategyToken);
            put(j, "context", context);
            put(getParentJsonObject(), "pwd_login", j);
            // Logs the request on every marshall call, before the base serializes the root, so
            // marshalling the same request twice writes two entries. The user goes in the fourth
            // argument and "0" in the fifth.
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1,
                    Global.getAppId(),
                    user,
                    "0",
                    Integer.toString(OP_CMD),
                    Integer.toString(strategy),
                    context,
                    "0",
                    null);
            // Must come last, because the base snapshots the root and anything put after this call
            // would not appear in the returned bytes.
            return super.marshall();
        }

        /**
         * Public here although protected in the base. AuthBaseReq.marshall reaches it by dynamic
         * dispatch to write "op_cmd".
         */
        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 通过蘑菇曲通行证和签名信息来登录请求
     */
    public static class CreditLoginReq extends AuthBaseReq {
        private static final long serialVersionUID = 7733784382956730164L;
        /**
         * Marshalled under "credit_login" with code 2. It carries a uid and credit in place of
         * user and password, with the same strategy and token fields as LoginReq.
         */
        public static final int OP_CMD = OpCmd.OP_CREDIT_LOGIN;
        public int strategy = STRATEGY.NONE;
        public String uid;
        public String credit;
        public String strategyToken;
        public String context;

        public CreditLoginReq(String uid, String credit, int strategy, String strategyToken, String context) {
            this.uid = uid;
            this.credit = credit;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        /**
         * Fetches the credit with AuthSDK.getCredit(uid) once, at construction. marshall sends the
         * stored value, so a credit that changes after construction is not picked up.
         */
        public CreditLoginReq(String uid, int strategy, String strategyToken, String context) {
            this.uid = uid;
            this.credit = AuthSDK.getCredit(uid);
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "uid", uid);
            put(j, "credit", credit);
            put(j, "strategy", Integer.toString(strategy));
            put(j, "stra_token", strategyToken);
            put(j, "context", context);
            put(getParentJsonObject(), "credit_login", j);
            // Unlike LoginReq, this log entry puts "" in the fourth argument and the uid in the
            // fifth.
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1,
                    Global.getAppId(),
                    "",
                    uid,
                    Integer.toString(OP_CMD),
                    Integer.toString(strategy),
                    context,
                    "0",
                    null);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 通过登录凭证登录请求
     */
    public static class TicketLoginReq extends AuthBaseReq {
        private static final long serialVersionUID = -523781001157606608L;
        /**
         * Marshalled under "ticket_login" with code 3. ticketAppId is sent under "appid" rather
         * than the process-wide Global.getAppId(), which only goes to the log. The log passes null
         * for the strategy because this request has none.
         */
        public static final int OP_CMD = OpCmd.OP_TICKET_LOGIN;
        public String uid;
        public String ticket;
        public String context;
        public String ticketAppId;

        /**
         * Parameter order is uid, ticket, ticketAppId, context, which differs from the field
         * declaration order above.
         */
        public TicketLoginReq(String uid, String ticket, String ticketAppId, String context) {
            this.uid = uid;
            this.ticket = ticket;
            this.context = context;
            this.ticketAppId = ticketAppId;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "uid", uid);
            put(j, "ticket", ticket);
            put(j, "appid", ticketAppId);
            put(j, "context", context);
            put(getParentJsonObject(), "ticket_login", j);
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1,
                    Global.getAppId(),
                    "",
                    uid,
                    Integer.toString(OP_CMD),
                    null,
                    context,
                    "0",
                    null);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 发送短信请求
     */
    public static class SendSmsReq extends AuthBaseReq {
        private static final long serialVersionUID = 2263399049883589649L;
        public static final int OP_CMD = OpCmd.OP_SEND_SMS;

        /**
         * Values of smsType, sent as "1" or "2" under "type".
         */
        public static final int SMS_TYPE_REGISTER_OR_LOGIN = 0x01;
        public static final int SMS_TYPE_LOGIN_OR_MODPWD = 0x02;

        /**
         * Sent under "user_type" to mark whether "user" holds a user name ("0") or a uid ("1");
         * marshall picks one from isUid.
         */
        private final String USER_TYPE_USERNAME = "0";//使用用户的用户名下发短信
        private final String USER_TYPE_UID = "1";//使用用户的uid下发短信
        public String user;//下发短信的目标手机号或者目标账号uid，视user_type而定
        public String secMobile;//用于接收短信的手机号
        /**
         * Set to true only by the uid constructor, and selects USER_TYPE_UID.
         */
        public boolean isUid;
        public int smsType = SMS_TYPE_REGISTER_OR_LOGIN;
        public int strategy = STRATEGY.NONE;
        public String strategyToken;
        public String context;

        /**
         * All public constructors delegate here. It is protected, so outside callers must use one
         * of the three fixed shapes below.
         */
        protected SendSmsReq(String user, String secMobile, boolean isUid, int smsType, int strategy, String strategyToken, String context) {
            this.user = user;
            this.secMobile = secMobile;
            this.isUid = isUid;
            this.smsType = smsType;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        /**
         * Name-based form with a caller-chosen smsType and no secMobile, so "sec_mobile" is
         * omitted.
         */
        public SendSmsReq(String user, int smsType, int strategy, String strategyToken, String context) {
            this(user, null, false, smsType, strategy, strategyToken, context);
        }

        /**
         * Uid-based form with four parameters. user_type becomes "1" and type is fixed to
         * SMS_TYPE_LOGIN_OR_MODPWD, sent as "2".
         */
        public SendSmsReq(String uid, int strategy, String strategyToken, String context) {
            this(uid, null, true, SMS_TYPE_LOGIN_OR_MODPWD, strategy, strategyToken, context);
        }

        /**
         * Name plus receiving-mobile form, with type fixed to "2". Its second parameter is a
         * String where the smsType form has an int, so a call such as new SendSmsReq("x", null, 0,
         * null, "c") can only resolve to this constructor.
         */
        public SendSmsReq(String user, String secMobile, int strategy, String strategyToken, String context) {
            this(user, secMobile, false, SMS_TYPE_LOGIN_OR_MODPWD, strategy, strategyToken, context);
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            // No log entry is written for this request, unlike the login requests.
            JSONObject j = new JSONObject();
            put(j, "user", user);
            put(j, "sec_mobile", secMobile);
            put(j, "user_type", isUid ? USER_TYPE_UID : USER_TYPE_USERNAME);
            put(j, "type", Integer.toString(smsType));
            put(j, "strategy", Integer.toString(strategy));
            put(j, "stra_token", strategyToken);
            put(j, "context", context);
            put(getParentJsonObject(), "send_sms", j);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 验证手机验证码登录/注册请求
     */
    public static class SmsRegloginReq extends AuthBaseReq {
        private static final long serialVersionUID = -5185074958697095217L;
        /**
         * Shares code 5 and the key "sms_reglogin" with RegisterReq, and always sends "type" as
         * "0". The constructor without a password leaves passwordSha1 null, so "password" is
         * omitted.
         */
        public static final int OP_CMD = OpCmd.OP_SMS_REG_LOGIN;
        /**
         * These two values are repeated in RegisterReq and must stay equal in both classes,
         * because isSmsRegloginReq and isRegisterReq each test one of them against the same "type"
         * field.
         */
        protected static final int TYPE_REGISTER_AND_LOGIN = 0;
        protected static final int TYPE_REGISTER_ONLY = 1;
        public String mobile;
        public String smsCode;
        public String passwordSha1 = null;
        public String context;

        public SmsRegloginReq(String mobile, String smsCode, String context) {
            this.mobile = mobile;
            this.smsCode = smsCode;
            this.passwordSha1 = null;
            this.context = context;
        }

        public SmsRegloginReq(String mobile, String smsCode, String passwordSha1, String context) {
            this.mobile = mobile;
            this.smsCode = smsCode;
            this.passwordSha1 = passwordSha1;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        /**
         * 判断请求的json是不是SmsRegloginReq
         */
        public static boolean isSmsRegloginReq(String json) {
            // Parses payload text such as the `json` field of a marshalled request. It returns
            // true only when "sms_reglogin" exists and its "type" coerces to 0; org.json's getInt
            // accepts the string "0" that marshall writes. Any parse error, missing object or
            // non-numeric type is caught and gives false, so a RegisterReq payload (type "1")
            // returns false.
            try {
                JSONObject j = new JSONObject(json);
                return j.getJSONObject("sms_reglogin").getInt("type") == TYPE_REGISTER_AND_LOGIN;
            } catch (JSONException e) {
            }
            return false;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "mobile", mobile);
            put(j, "sms_code", smsCode);
            put(j, "password", passwordSha1);
            // The type is written as a string, and the checkers above rely on getInt coercing it
            // back to a number.
            put(j, "type", Integer.toString(TYPE_REGISTER_AND_LOGIN));
            put(j, "context", context);
            put(getParentJsonObject(), "sms_reglogin", j);
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1,
                    Global.getAppId(),
                    mobile,
                    "0",
                    Integer.toString(OP_CMD),
                    null,
                    context,
                    "0",
                    null);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 验证手机验证码注册请求
     */
    public static class RegisterReq extends AuthBaseReq {
        private static final long serialVersionUID = -1754640489764223067L;
        /**
         * Same code, key and layout as SmsRegloginReq, except that "type" is "1". That single
         * field is all that separates the two payloads.
         */
        public static final int OP_CMD = OpCmd.OP_SMS_REG_LOGIN;
        protected static final int TYPE_REGISTER_AND_LOGIN = 0;
        protected static final int TYPE_REGISTER_ONLY = 1;
        public String mobile;
        public String smsCode;
        public String passwordSha1 = null;
        public String context;

        public RegisterReq(String mobile, String smsCode, String passwordSha1, String context) {
            this.mobile = mobile;
            this.smsCode = smsCode;
            this.passwordSha1 = passwordSha1;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        /**
         * 判断请求的json是不是RegisterReq
         */
        public static boolean isRegisterReq(String json) {
            // Mirror of isSmsRegloginReq: it returns true only when the nested type is 1, so a
            // SmsRegloginReq payload, bad JSON or a missing field all give false.
            try {
                JSONObject j = new JSONObject(json);
                return j.getJSONObject("sms_reglogin").getInt("type") == TYPE_REGISTER_ONLY;
            } catch (JSONException e) {
            }
            return false;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "mobile", mobile);
            put(j, "sms_code", smsCode);
            put(j, "password", passwordSha1);
            put(j, "type", Integer.toString(TYPE_REGISTER_ONLY));
            put(j, "context", context);
            put(getParentJsonObject(), "sms_reglogin", j);
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1,
                    Global.getAppId(),
                    mobile,
                    "0",
                    Integer.toString(OP_CMD),
                    null,
                    context,
                    "0",
                    null);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 短信验证码修改密码请求
     */
    public static class SmsModPwdReq extends AuthBaseReq {
        private static final long serialVersionUID = 5177176641334949964L;
        /**
         * Code 6 under "sms_modpawd", built in one of two shapes. The login-mobile constructor
         * leaves user and secMobile null. The user constructor sets user and secMobile and leaves
         * loginMobile null.
         */
        public static final int OP_CMD = OpCmd.OP_SMS_MOD_PWD;
        public String user;
        public String loginMobile;
        public String secMobile;
        public String smsCode;
        public String passwordSha1;
        public String context;

        public SmsModPwdReq(String loginMobile, String passwordSha1, String smsCode, String context) {
            this.loginMobile = loginMobile;
            this.user = null;
            this.passwordSha1 = passwordSha1;
            this.smsCode = smsCode;
            this.context = context;
        }

        public SmsModPwdReq(String user, String secMobile, String passwordSha1, String smsCode, String context) {
            this.user = user;
            this.secMobile = secMobile;
            this.passwordSha1 = passwordSha1;
            this.smsCode = smsCode;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            // The choice depends only on user: with user null, "mobile" is loginMobile; otherwise
            // it is secMobile. If the user constructor is given a null user, loginMobile is still
            // null, so the "mobile" and "user" keys are both omitted.
            put(j, "mobile", user == null ? loginMobile : secMobile);
            put(j, "user", user);
            put(j, "sms_code", smsCode);
            // The password hash goes under "pwd" here, not "password" as in the login requests.
            put(j, "pwd", passwordSha1);
            put(j, "context", context);
            put(getParentJsonObject(), "sms_modpawd", j);
            // The logged identity follows the same null test, giving loginMobile when user is null
            // and user otherwise.
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1,
                    Global.getAppId(),
                    user == null ? loginMobile : user,
                    "0",
                    Integer.toString(OP_CMD),
                    null,
                    context,
                    "0",
                    null);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 刷新图片请求
     */
    public static class RefreshPicReq extends AuthBaseReq {
        private static final long serialVersionUID = 6946020940099296736L;
        /**
         * Code 7 under "refresh_pic", carrying only the user and context; nothing is logged.
         */
        public static final int OP_CMD = OpCmd.OP_REFRESH_PIC;
        public String user;
        public String context;

        public RefreshPicReq(String user, String context) {
            this.user = user;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "user", user);
            put(j, "context", context);
            put(getParentJsonObject(), "refresh_pic", j);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 快捷修改密码请求
     */
    public static class QuickModPwdReq extends AuthBaseReq {
        private static final long serialVersionUID = 4136757518833473988L;
        /**
         * Code 9 under "quick_modpwd". The hash is sent as "pwd", and the user is logged on each
         * marshall call.
         */
        public static final int OP_CMD = OpCmd.OP_QUICK_MOD_PWD;
        public String user;
        public String passwordSha1;
        public String context;

        public QuickModPwdReq(String user, String passwordSha1, String context) {
            this.user = user;
            this.passwordSha1 = passwordSha1;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "user", user);
            put(j, "pwd", passwordSha1);
            put(j, "context", context);
            put(getParentJsonObject(), "quick_modpwd", j);
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1,
                    Global.getAppId(),
                    user,
                    "0",
                    Integer.toString(OP_CMD),
                    null,
                    context,
                    "0",
                    null);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 查询请求
     * 获取登录用的TICKET_KEY
     * 获取用于访问webcookie服务的拼接串
     * 获取用于开放平台用户信息接口验证用的OTP动态令牌
     */
    public static class QueryReq extends AuthBaseReq {
        private static final long serialVersionUID = -1688327466240443212L;
        /**
         * Code 8 under "query". queryType is meant to be one of the three TYPE_ values and is sent
         * as "1", "2" or "3". marshall does not check the range, so any int is sent as its decimal
         * text.
         */
        public static final int OP_CMD = OpCmd.OP_QUERY;
        public static final int TYPE_QUERY_TICKET = 1;
        public static final int TYPE_QUERY_WEBCOOKIE = 2;
        public static final int TYPE_QUERY_OTP = 3;
        public int queryType;
        public String uid;
        /**
         * The constructor does not set this field, so it stays null and "product_id" is omitted
         * unless a caller assigns it before marshall.
         */
        public String productId;
        public String appid;
        public String context;

        public QueryReq(String uid, String appid, int queryType, String context) {
            this.queryType = queryType;
            this.uid = uid;
            this.appid = appid;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "type", Integer.toString(queryType));
            put(j, "uid", uid);
            put(j, "appid", appid);
            put(j, "product_id", productId);
            put(j, "context", context);
            put(getParentJsonObject(), "query", j);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 客户端日志上报请求
     */
    protected static class ClientLogReq extends AuthBaseReq {
        private static final long serialVersionUID = -2565519774640032425L;
        /**
         * Code 10 under "client_log". The class is protected, so it is reachable only from this
         * package or subclasses. level is sent as a decimal string.
         */
        public static final int OP_CMD = OpCmd.OP_LOG_REPORT;
        public String user;
        public int level;
        public String localtime;
        public String context;
        public String detail;

        public ClientLogReq(String user, int level, String detail) {
            this.user = user;
            this.level = level;
            // Both time values are taken at construction, not at marshall. The context is the
            // current millisecond count as decimal text, so each instance gets its own context
            // without the caller supplying one.
            this.localtime = AUtils.getSystemTime();
            this.context = Long.toString(System.currentTimeMillis());
            this.detail = detail;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "user", user);
            put(j, "level", Integer.toString(level));
            put(j, "local_time", localtime);
            put(j, "detail", detail);
            put(j, "context", context);
            put(getParentJsonObject(), "client_log", j);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 检查短信上行帐号是否存在
     */
    public static class CheckSmsUpReq extends AuthBaseReq {
        private static final long serialVersionUID = 5900893581401115351L;
        /**
         * Code 11 under "check_smsup". The user is logged on each marshall call.
         */
        public static final int OP_CMD = OpCmd.OP_CHECK_SMS_UP;
        public String user;
        /**
         * Both constructors overwrite this default with their argument, so a null argument means
         * "password" is omitted.
         */
        public String passwordSha1 = "";
        public String context;
        /**
         * Poll timeout, sent under "retry_time" only when it is positive.
         */
        public long timeout;//一次轮询超时时间

        /**
         * The int argument is widened to the long field.
         */
        public CheckSmsUpReq(String user, String passwordSha1, int timeout, String context) {
            this.user = user;
            this.passwordSha1 = passwordSha1;
            this.timeout = timeout;
            this.context = context;
        }

        /**
         * Leaves timeout at 0, so the payload has no "retry_time" key.
         */
        public CheckSmsUpReq(String user, String passwordSha1, String context) {
            this.user = user;
            this.passwordSha1 = passwordSha1;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "user", user);
            put(j, "password", passwordSha1);
            // For example, a timeout of 30 gives "retry_time":"30". A value of 0 or less passes
            // null, which removes the key.
            put(j, "retry_time", timeout > 0 ? (timeout + "") : null);
            put(j, "context", context);
            put(getParentJsonObject(), "check_smsup", j);
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1,
                    Global.getAppId(),
                    user,
                    "0",
                    Integer.toString(OP_CMD),
                    null,
                    context,
                    "0",
                    null);
            return super.marshall();

        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 校验短信验证码
     */
    public static class VerifySmsCodeReq extends AuthBaseReq {
        private static final long serialVersionUID = -5620158068709905833L;
        /**
         * Code 12 under "verify_smscode". The code is sent as "smscode", without the underscore
         * used by "sms_code" in the registration requests.
         */
        public static final int OP_CMD = OpCmd.OP_VERIFY_SMSCODE;
        public String user;
        public String smsCode = "";
        public String context;

        public VerifySmsCodeReq(String user, String smsCode, String context) {
            this.user = user;
            this.smsCode = smsCode;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "user", user);
            put(j, "smscode", smsCode);
            put(j, "context", context);
            put(getParentJsonObject(), "verify_smscode", j);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 校验帐号是否可以修改密码
     */
    public static class CheckModPwdReq extends AuthBaseReq {
        private static final long serialVersionUID = -1732455313478844972L;
        /**
         * Code 16 under "check_modpwd", carrying only the user and context; nothing is logged.
         */
        public static final int OP_CMD = OpCmd.OP_CHECK_MOD_PWD;
        public String user;
        public String context;

        public CheckModPwdReq(String user, String context) {
            this.user = user;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "user", user);
            put(j, "context", context);
            put(getParentJsonObject(), "check_modpwd", j);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 检查手机注册资格
     */
    public static class CheckRegisterReq extends AuthBaseReq {
        private static final long serialVersionUID = -1732455313478789789L;
        /**
         * Code 17 under "check_reg", carrying only the user and context; nothing is logged.
         */
        public static final int OP_CMD = OpCmd.OP_CHECK_REGISTER;
        public String user;
        public String context;

        public CheckRegisterReq(String user, String context) {
            this.user = user;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "user", user);
            put(j, "context", context);
            put(getParentJsonObject(), "check_reg", j);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

    }


    /**
     * 通过第三方登录
     */
    public static class ThirdPartyLoginReq extends AuthBaseReq {
        private static final long serialVersionUID = -8544219987024705511L;
        /**
         * Code 13 under "3rdtoken_login". The fields are public and mostly assigned by the caller
         * after construction. The no-argument constructor leaves all of them null, and the
         * five-argument one sets only source, thirdSubSystem, requestType, tokenId and context.
         */
        public static final int OP_CMD = OpCmd.OP_THIRD_LOGIN;
        public String source;
        public String requestType;
        public String tokenId;
        public String thirdAppkey;
        public String partnerUid;
        public String tokenSecret;
        public String oauthUrl;
        public String channel;
        public String oauthType;
        public String flowId;
        public String reserve3;
        public String reserve2;
        public String reserve1;
        public String loginType;
        public String context;
        public String thirdSubSystem;
        public String stra_token;
        /**
         * Unlike the other requests, strategy is a String here, so it is sent exactly as assigned
         * rather than through Integer.toString, and a null value drops the key.
         */
        public String strategy;

        public ThirdPartyLoginReq() {

        }

        public ThirdPartyLoginReq(String source, String thirdSubSystem, String requestType, String tokenId, String context) {
            this.source = source;
            this.thirdSubSystem = thirdSubSystem;
            this.requestType = requestType;
            this.tokenId = tokenId;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "source", source);
            put(j, "third_sub_sys", thirdSubSystem);
            put(j, "request_type", requestType);
            put(j, "tokenid", tokenId);

            put(j, "third_appkey", thirdAppkey);
            put(j, "partner_uid", partnerUid);
            put(j, "token_secret", tokenSecret);

            put(j, "oauth_url", oauthUrl);
            put(j, "channel", channel);
            put(j, "oauth_type", oauthType);
            put(j, "flowid", flowId);

            put(j, "reserve1", reserve1);
            put(j, "reserve2", reserve2);
            put(j, "reserve3", reserve3);
            put(j, "context", context);
            put(j, "third_login_type", loginType);

            put(j, "stra_token", stra_token);
            put(j, "strategy", strategy);
            put(getParentJsonObject(), "3rdtoken_login", j);
            // The logged user is source + "_" + partnerUid, and Java string concatenation renders
            // a null part as "null". This call passes one more argument (10) than the other
            // requests' log calls.
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1,
                    Global.getAppId(),
                    source + "_" + partnerUid,
                    10,
                    "",
                    Integer.toString(OP_CMD),
                    null,
                    context,
                    "0",
                    null);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }

    }

    /**
     * 生成二维码登录码
     */
    public static class QRCodeLoginReq extends AuthBaseReq {
        private static final long serialVersionUID = 693451564546136L;
        /**
         * Code 14 under "qrcode_login". loginData is sent as "login_data" with the strategy as a
         * decimal string; nothing is logged.
         */
        public static final int OP_CMD = OpCmd.OP_QRCODE_LOGIN;
        public String context;
        public String loginData;
        public int strategy = STRATEGY.NONE;
        public String strategyToken;

        public QRCodeLoginReq(String loginData, int strategy, String strategyToken, String context) {
            this.loginData = loginData;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "login_data", loginData);
            put(j, "strategy", Integer.toString(strategy));
            put(j, "stra_token", strategyToken);
            put(j, "context", context);
            put(getParentJsonObject(), "qrcode_login", j);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 流程中断主动取消（扫描取消，或主动取消）
     */
    public static class CancelReq extends AuthBaseReq {
        private static final long serialVersionUID = -7809869704419138693L;
        /**
         * Code 15 under "cancel_req". The nested object holds only the context, so the context
         * string alone identifies what is being cancelled.
         */
        public static final int OP_CMD = OpCmd.OP_CANCEL;
        public String context;

        public CancelReq(String context) {
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "context", context);
            put(getParentJsonObject(), "cancel_req", j);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 查询二维码登录状态
     */
    public static class QRCodeCheckReq extends AuthBaseReq {
        private static final long serialVersionUID = 694602094009928456L;
        /**
         * Code 20 under "qrcode_check". A null mobContext drops "mob_context" from the payload.
         */
        public static final int OP_CMD = OpCmd.OP_QRCODE_CHECK;
        public String qrId;
        public String mobContext;
        public String context;

        public QRCodeCheckReq(String qrId, String mobContext, String context) {
            this.qrId = qrId;
            this.mobContext = mobContext;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "qrid", qrId);
            put(j, "mob_context", mobContext);
            put(j, "context", context);
            put(getParentJsonObject(), "qrcode_check", j);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 确认二维码登录
     */
    public static class QRCodeConfirmReq extends AuthBaseReq {
        private static final long serialVersionUID = 69345120099296736L;
        /**
         * Code 21 under "qrcode_confirm", with the same field layout as QRCodeCheckReq.
         */
        public static final int OP_CMD = OpCmd.OP_QRCODE_CONFIRM;
        public String qrId;
        public String mobContext;
        public String context;

        public QRCodeConfirmReq(String qrId, String context) {
            // Delegates with a null mobContext, so the payload carries only "qrid" and "context".
            this(qrId, null, context);
        }

        public QRCodeConfirmReq(String qrId, String mobContext, String context) {
            this.qrId = qrId;
            this.mobContext = mobContext;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "qrid", qrId);
            put(j, "mob_context", mobContext);
            put(j, "context", context);
            put(getParentJsonObject(), "qrcode_confirm", j);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 取消二维码登录
     */
    public static class QRCodeCancelReq extends AuthBaseReq {
        private static final long serialVersionUID = 69345154326532964L;
        /**
         * Code 22 under "qrcode_cancel", with the same layout and two-constructor pattern as
         * QRCodeConfirmReq.
         */
        public static final int OP_CMD = OpCmd.OP_QRCODE_CANCEL;
        public String qrId;
        public String mobContext;
        public String context;

        public QRCodeCancelReq(String qrId, String context) {
            // Delegates with a null mobContext, so "mob_context" is omitted.
            this(qrId, null, context);
        }

        public QRCodeCancelReq(String qrId, String mobContext, String context) {
            this.qrId = qrId;
            this.mobContext = mobContext;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "qrid", qrId);
            put(j, "mob_context", mobContext);
            put(j, "context", context);
            put(getParentJsonObject(), "qrcode_cancel", j);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 匿名登录请求
     */
    public static class AnonymousReq extends AuthBaseReq {
        private static final long serialVersionUID = -780986970448978975L;
        /**
         * Code 19 under "anonymous_login". picCode is sent as "piccode".
         */
        public static final int OP_CMD = OpCmd.OP_ANONYMOUS_LOGIN;
        public String context;
        public String picCode;

        /**
         * The parameter order is context first, then picCode, which is the reverse of the
         * context-last order used by most constructors here.
         */
        public AnonymousReq(String context, String picCode) {
            this.context = context;
            this.picCode = picCode;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "piccode", picCode);
            put(j, "context", context);
            put(getParentJsonObject(), "anonymous_login", j);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    public static class OpenCheckAppReq extends AuthBaseReq {
        private static final long serialVersionUID = 5494653124928456L;
        /**
         * Code 100 under "app_check_req". It sends appid, appsign, device_id, uid and context, any
         * of which is dropped when null; nothing is logged.
         */
        public static final int OP_CMD = OpCmd.OP_OPEN_APP_CHECK;
        public String appid;
        public String appSign;
        public String deviceId;
        public String uid;
        public String context;

        public OpenCheckAppReq(String appid, String appSign,
                               String deviceId, String uid, String context) {
            this.appid = appid;
            this.appSign = appSign;
            this.deviceId = deviceId;
            this.uid = uid;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "appid", appid);
            put(j, "appsign", appSign);
            put(j, "device_id", deviceId);
            put(j, "uid", uid);
            put(j, "context", context);
            put(getParentJsonObject(), "app_check_req", j);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 通过账号密码登录请求
     */
    public static class OpenPwdLoginReq extends AuthBaseReq {
        private static final long serialVersionUID = -345124578579279087L;
        /**
         * Code 101 under "pwd_login_auth". It sends the same fields as LoginReq plus appid,
         * appsign and device_id, and logs the user the same way LoginReq does.
         */
        public static final int OP_CMD = OpCmd.OP_OPEN_PWD_LOGIN;

        public int strategy = STRATEGY.NONE;
        public String user;
        public String passwordSha1;
        public String strategyToken;
        public String appid;
        public String appSign;
        public String deviceId;
        public String context;

        public OpenPwdLoginReq(String user, String passwordSha1, int strategy, String strategyToken,
                               String appid, String appSign, String deviceId, String context) {
            this.user = user;
            this.passwordSha1 = passwordSha1;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.appid = appid;
            this.appSign = appSign;
            this.deviceId = deviceId;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "user", user);
            put(j, "password", passwordSha1);
            put(j, "strategy", Integer.toString(strategy));
            put(j, "stra_token", strategyToken);
            put(j, "appid", appid);
            put(j, "appsign", appSign);
            put(j, "device_id", deviceId);
            put(j, "context", context);
            put(getParentJsonObject(), "pwd_login_auth", j);
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1,
                    Global.getAppId(),
                    user,
                    "0",
                    Integer.toString(OP_CMD),
                    Integer.toString(strategy),
                    context,
                    "0",
                    null);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }

    /**
     * 通过蘑菇曲通行证和签名信息来登录请求
     */
    public static class OpenCreditLoginReq extends AuthBaseReq {
        private static final long serialVersionUID = -3798767449279087L;
        /**
         * Code 102 under "credit_login_auth". It sends the same fields as CreditLoginReq plus
         * appid, appsign and device_id, but takes the credit only from its caller.
         */
        public static final int OP_CMD = OpCmd.OP_OPEN_CREDIT_LOGIN;
        public int strategy = STRATEGY.NONE;
        public String uid;
        public String credit;
        public String strategyToken;
        public String appid;
        public String appSign;
        public String deviceId;
        public String context;

        public OpenCreditLoginReq(String uid, String credit, int strategy, String strategyToken,
                                  String appid, String appSign, String deviceId, String context) {
            this.uid = uid;
            this.credit = credit;
            this.strategy = strategy;
            this.strategyToken = strategyToken;
            this.appid = appid;
            this.appSign = appSign;
            this.deviceId = deviceId;
            this.context = context;
        }

        @Override
        public String getContext() {
            return context;
        }

        @Override
        public byte[] marshall() {
            JSONObject j = new JSONObject();
            put(j, "uid", uid);
            put(j, "credit", credit);
            put(j, "strategy", Integer.toString(strategy));
            put(j, "stra_token", strategyToken);
            put(j, "appid", appid);
            put(j, "appsign", appSign);
            put(j, "device_id", deviceId);
            put(j, "context", context);
            put(getParentJsonObject(), "credit_login_auth", j);
            // Unlike CreditLoginReq, this log entry puts the uid in the fourth argument and "0" in
            // the fifth.
            LogHelper.getInstance().logToDBForCommon("req_log",
                    1,
                    Global.getAppId(),
                    uid,
                    "0",
                    Integer.toString(OP_CMD),
                    Integer.toString(strategy),
                    context,
                    "0",
                    null);
            return super.marshall();
        }

        @Override
        public int opCmd() {
            return OP_CMD;
        }
    }
}
