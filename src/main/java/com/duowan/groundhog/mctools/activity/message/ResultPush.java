package com.duowan.groundhog.mctools.activity.message;

/**
 * 推送消息体：body.custom 是再嵌一层 JSON 的 Custom。
 */
public class ResultPush {

    public Body body;

    public static class Body {
        /** 通知正文 */
        public String text;
        /** Custom 的 JSON 文本 */
        public String custom;
    }

    public static class Custom {
        /** 1 通知，2 系统消息，3 回复，4 私信 */
        public int type;
        public int subType;
        public String title;
        public int mcMsgId;
        public long sendUserId;
        public String sendUserNickName;
        public long receiveUserId;
    }
}
