/*
 * Gson target for one product line's themes. Each entry pairs a sub-line name with a theme that
 * carries an id, a price flag, an ownership flag, a picture address, four audio clip addresses and
 * the theme package address.
 */
package com.zenlero.bcat.bean;

import java.util.List;

/**
 * The voice themes of one product line. Addresses come without "http://"; free is 0 for a paid
 * theme.
 */
public class VoiceItemBean {
    private boolean success;
    private List<ObjBean> obj;

    public boolean isSuccess() {
        return success;
    }

    public List<ObjBean> getObj() {
        return obj;
    }

    public static class ObjBean {
        private String subLine;
        private ThemeBean theme;

        public String getSubLine() {
            return subLine;
        }

        public ThemeBean getTheme() {
            return theme;
        }

        public static class ThemeBean {
            private int id;
            /**
             * Only 0 has a stated meaning (paid), so compare against 0 rather than testing for 1.
             */
            private int free;
            /**
             * Gson fills each field from the JSON key of the same name, so renaming any of these
             * fields breaks parsing silently.
             */
            private boolean ifOwnByUser;
            private String picAddr;
            /**
             * These four clip addresses, like picAddr and themeAddr, come without the scheme,
             * which must be added before use.
             */
            private String stayAuAddr;
            private String btConnAuAddr;
            private String openingAuAddr;
            private String powerOffAuAddr;
            private String themeAddr;

            public int getId() {
                return id;
            }

            public int getFree() {
                return free;
            }

            public boolean isIfOwnByUser() {
                return ifOwnByUser;
            }

            public String getPicAddr() {
                return picAddr;
            }

            public String getStayAuAddr() {
                return stayAuAddr;
            }

            public String getBtConnAuAddr() {
                return btConnAuAddr;
            }

            public String getOpeningAuAddr() {
                return openingAuAddr;
            }

            public String getPowerOffAuAddr() {
                return powerOffAuAddr;
            }

            public String getThemeAddr() {
                return themeAddr;
            }
        }
    }
}
