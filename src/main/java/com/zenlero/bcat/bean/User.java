/*
 * Gson target for the login reply: success says whether the login worked, msg carries the reason
 * when it did not, and obj holds the id, WeChat id, nickname, phone and icon address on success.
 */
package com.zenlero.bcat.bean;

/**
 * The server's answer to a WeChat login: the account's profile, or a message when it failed.
 */
public class User {
    private boolean success;
    private String msg;
    /**
     * May be null; WXEntryPersenter treats a missing obj as a failed login even when success is
     * true.
     */
    private ObjBean obj;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {
        private int id;
        private String wechatId;
        private String nickName;
        private String phoneNumber;
        private String iconUrl;

        public int getId() {
            return id;
        }

        public String getWechatId() {
            return wechatId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }
}
