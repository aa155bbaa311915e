/*
 * Base presenter that keeps the attached view in mView and gathers each request's Disposable, so
 * detachView can cancel them all at once and drop the view.
 */
package com.zenlero.bcat.persenter;

import com.zenlero.bcat.ui.BaseView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the presenters: holds the view while attached and disposes its requests on detach.
 */
public class RxPresenter<T extends BaseView> implements BasePersenter<T>, SubscriptionEnable {

    protected T mView;

    private CompositeDisposable mCompositeDisposable;

    @Override
    public void addSubscription(Disposable disposable) {
        // Created lazily, and again after a detach, because a disposed CompositeDisposable would
        // at once dispose anything added to it later.
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void attachView(T view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }
        this.mView = null;
    }
}
