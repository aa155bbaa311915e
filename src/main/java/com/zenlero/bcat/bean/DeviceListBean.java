package com.zenlero.bcat.bean;

import java.util.List;

/**
 * The devices of an account, as the server lists them.
 */
public class DeviceListBean {
    private boolean success;
    private ObjBean obj;

    public boolean isSuccess() {
        return success;
    }

    public ObjBean getObj() {
        return obj;
    }

    public static class ObjBean {
        private List<DevicesBean> devices;

        public List<DevicesBean> getDevices() {
            return devices;
        }

        /**
         * One device: its serial number, its type name and the name the user gave it.
         */
        public static class DevicesBean {
            private String sn;
            private String description;
            private String nickname;

            public String getSn() {
                return sn;
            }

            public String getDescription() {
                return description;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }
        }
    }
}
