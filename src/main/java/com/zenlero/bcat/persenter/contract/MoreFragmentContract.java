/*
 * Contract for the news tab: after getNews, the view expects getNewsSuccess with the list of news
 * items, or getNewsFaild.
 */
package com.zenlero.bcat.persenter.contract;

import com.zenlero.bcat.bean.NewsBean;
import com.zenlero.bcat.persenter.BasePersenter;
import com.zenlero.bcat.ui.BaseView;

import java.util.List;

public interface MoreFragmentContract {

    interface View extends BaseView {
        void getNewsSuccess(List<NewsBean.ObjBean> datas);

        void getNewsFaild();
    }

    interface Presenter extends BasePersenter<View> {
        void getNews();
    }
}
