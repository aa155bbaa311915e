/*
 * Contract for presenters that attach to and release a BaseView.
 */
package com.zenlero.bcat.persenter;

import com.zenlero.bcat.ui.BaseView;

public interface BasePersenter<T extends BaseView> {
    void attachView(T view);
    void detachView();
}
