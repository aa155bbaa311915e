/*
 * Gson target for the news reply: success flags the call, and obj holds the items, each with a
 * title, a description, a page url and a big picture address.
 */
package com.zenlero.bcat.bean;

import java.util.List;

/**
 * The news list. Picture addresses come without "http://"; the page url is a whole address.
 */
public class NewsBean {
    private boolean success;
    /**
     * Gson leaves this null when the reply has no obj, so check it before iterating.
     */
    private List<ObjBean> obj;

    public boolean isSuccess() {
        return success;
    }

    public List<ObjBean> getObj() {
        return obj;
    }

    public static class ObjBean {
        private String title;
        private String description;
        private String url;
        private String bigPicUrl;

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getUrl() {
            return url;
        }

        public String getBigPicUrl() {
            return bigPicUrl;
        }
    }
}
