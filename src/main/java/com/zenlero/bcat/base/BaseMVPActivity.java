package com.zenlero.bcat.base;

import com.zenlero.bcat.persenter.BasePersenter;
import com.zenlero.bcat.ui.BaseView;

/**
 * A screen with a presenter: it is made and attached before initViewsAndEvents and detached on
 * destroy.
 */
public abstract class BaseMVPActivity<P extends BasePersenter> extends BaseAppCompatActivity {
    protected P mPersenter;

    @SuppressWarnings("unchecked")
    @Override
    void attachPresenter() {
        mPersenter = createPresenter();
        mPersenter.attachView((BaseView) this);
    }

    @Override
    void detachPresenter() {
        mPersenter.detachView();
    }

    public abstract P createPresenter();
}
