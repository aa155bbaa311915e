package com.zenlero.bcat.base;

import com.zenlero.bcat.persenter.BasePersenter;
import com.zenlero.bcat.ui.BaseView;

/**
 * A tab with a presenter: it is made and attached before initViewsAndEvents and detached with the
 * view.
 */
public abstract class BaseMVPFragment<P extends BasePersenter> extends BaseLazyFragment {
    protected P mPresenter;

    @SuppressWarnings("unchecked")
    @Override
    void attachPresenter() {
        mPresenter = createPresenter();
        mPresenter.attachView((BaseView) this);
    }

    @Override
    void detachPresenter() {
        mPresenter.detachView();
    }

    public abstract P createPresenter();
}
