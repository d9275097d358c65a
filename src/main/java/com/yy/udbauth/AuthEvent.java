/*
 * Turns the UTF-8 JSON bytes that the auth library sends toward the UI into typed event objects.
 * toAuthEvent reads op_cmd and lets newEvent choose a subclass for it, or builds a TimeoutEvent
 * when the static switch is on and timeout is "1". It then calls that object's unmarshall, which
 * each subclass chains to the base so the shared fields are filled too. Null input, an unlisted
 * command or unreadable JSON all yield null.
 */
package com.yy.udbauth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证库回给界面的事件。事件是一个JSON对象：与请求同样的 "op_cmd"，加上 "ui_action"、"description"、
 * "context"，登录类再加 "uid"、"yyid"、"passport"；超时事件带 "timeout":"1"。
 */
public class AuthEvent {
    /**
     * true 时超时单独作为 TimeoutEvent 通知；false 时作为原请求的事件通知
     */
    public static boolean useSeparateTimeoutEvent = false;

    public static class AuthBaseEvent {
        public int uiAction;
        public String description;
        public String context;

        public String getContext() {
            return context;
        }

        /**
         * Absent keys give ui_action -1, an empty description and a null context, because only
         * context is read with a null default.
         */
        void unmarshall(JSONObject j) {
            uiAction = j.optInt("ui_action", -1);
            description = j.optString("description");
            context = j.optString("context", null);
        }
    }

    public static class LoginEvent extends AuthBaseEvent {
        public String uid;
        public String yyid;
        public String passport;

        @Override
        void unmarshall(JSONObject j) {
            // Base fields are filled first; uid, yyid and passport become empty strings when the
            // event lacks them.
            super.unmarshall(j);
            uid = j.optString("uid");
            yyid = j.optString("yyid");
            passport = j.optString("passport");
        }
    }

    /**
     * Adds no fields; only the type tells a watcher which kind of login answered.
     */
    public static class AnonymousEvent extends LoginEvent {
    }

    public static class CreditRenewEvent extends LoginEvent {
    }

    public static class SendSmsEvent extends AuthBaseEvent {
    }

    public static class RegisterEvent extends AuthBaseEvent {
    }

    public static class SmsModPwdEvent extends AuthBaseEvent {
    }

    public static class RefreshPicEvent extends AuthBaseEvent {
    }

    public static class QueryEvent extends AuthBaseEvent {
    }

    public static class VerifySmsCodeEvent extends AuthBaseEvent {
    }

    public static class CheckModPwdEvent extends AuthBaseEvent {
    }

    public static class CheckRegisterEvent extends AuthBaseEvent {
    }

    public static class TimeoutEvent extends AuthBaseEvent {
        /**
         * A TimeoutEvent replaces the per-command type, so this field is the only record of which
         * request timed out; it is OP_INVALID_REQ when op_cmd is absent.
         */
        public int opCmd;

        @Override
        void unmarshall(JSONObject j) {
            super.unmarshall(j);
            opCmd = j.optInt("op_cmd", AuthRequest.OpCmd.OP_INVALID_REQ);
        }
    }

    /**
     * The six listed login commands share LoginEvent. Any command not listed gives null, so
     * toAuthEvent returns null without parsing further.
     */
    private static AuthBaseEvent newEvent(int opCmd) {
        switch (opCmd) {
            case AuthRequest.OpCmd.OP_PASSWORD_LOGIN:
            case AuthRequest.OpCmd.OP_TICKET_LOGIN:
            case AuthRequest.OpCmd.OP_THIRD_LOGIN:
            case AuthRequest.OpCmd.OP_QRCODE_LOGIN:
            case AuthRequest.OpCmd.OP_OPEN_PWD_LOGIN:
            case AuthRequest.OpCmd.OP_OPEN_CREDIT_LOGIN:
                return new LoginEvent();
            case AuthRequest.OpCmd.OP_CREDIT_LOGIN:
                return new CreditRenewEvent();
            case AuthRequest.OpCmd.OP_ANONYMOUS_LOGIN:
                return new AnonymousEvent();
            case AuthRequest.OpCmd.OP_SEND_SMS:
                return new SendSmsEvent();
            case AuthRequest.OpCmd.OP_SMS_REG_LOGIN:
                return new RegisterEvent();
            case AuthRequest.OpCmd.OP_SMS_MOD_PWD:
                return new SmsModPwdEvent();
            case AuthRequest.OpCmd.OP_REFRESH_PIC:
                return new RefreshPicEvent();
            case AuthRequest.OpCmd.OP_QUERY:
                return new QueryEvent();
            case AuthRequest.OpCmd.OP_VERIFY_SMSCODE:
                return new VerifySmsCodeEvent();
            case AuthRequest.OpCmd.OP_CHECK_MOD_PWD:
                return new CheckModPwdEvent();
            case AuthRequest.OpCmd.OP_CHECK_REGISTER:
                return new CheckRegisterEvent();
            default:
                return null;
        }
    }

    /**
     * 解析事件，无法识别时返回null
     */
    public static AuthBaseEvent toAuthEvent(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            JSONObject j = new JSONObject(new String(bytes, "UTF-8"));
            int opCmd = j.optInt("op_cmd", AuthRequest.OpCmd.OP_INVALID_REQ);
            // The timeout test runs before newEvent, so with the switch on even an unlisted
            // command yields a TimeoutEvent. Example: {"op_cmd": OP_PASSWORD_LOGIN, "timeout":
            // "1"} becomes a LoginEvent when the switch is false. When it is true it becomes a
            // TimeoutEvent whose opCmd holds that login command.
            AuthBaseEvent event = useSeparateTimeoutEvent && "1".equals(j.optString("timeout"))
                    ? new TimeoutEvent() : newEvent(opCmd);
            if (event != null) {
                event.unmarshall(j);
            }
            return event;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
