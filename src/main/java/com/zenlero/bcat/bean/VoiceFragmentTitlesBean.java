package com.zenlero.bcat.bean;

import java.util.List;

/**
 * The product lines, one tab each on the voice screen.
 */
public class VoiceFragmentTitlesBean {
    private boolean success;
    private List<ObjBean> obj;

    public boolean isSuccess() {
        return success;
    }

    public List<ObjBean> getObj() {
        return obj;
    }

    public static class ObjBean {
        private String productLine;

        public String getProductLine() {
            return productLine;
        }
    }
}
