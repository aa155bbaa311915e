/*
 * Fetches the news list from the device service and hands it to the view on the main thread. An
 * unsuccessful reply, a null or empty list and a request error are all treated as failure.
 */
package com.zenlero.bcat.persenter;

import com.zenlero.bcat.bean.NewsBean;
import com.zenlero.bcat.http.BuildFactory;
import com.zenlero.bcat.http.DeviceApi;
import com.zenlero.bcat.persenter.contract.MoreFragmentContract;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MoreFragmentPersenter extends RxPresenter<MoreFragmentContract.View> implements
    MoreFragmentContract.Presenter{

    @Override
    public void getNews() {
        // safeSubscribe wraps the observer, so an exception thrown inside onNext disposes the
        // request and is routed to onError.
        BuildFactory.getInstance().create(DeviceApi.class, "http://api.device-service.example:7901/")
            .getNews()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribe(new Observer<NewsBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addSubscription(d);
            }

            @Override
            public void onNext(NewsBean newsBean) {
                if (mView == null){
                    return;
                }
                if (newsBean.isSuccess()){
                    List<NewsBean.ObjBean> datas = newsBean.getObj();
                    // An empty list is reported as a failure, so the view never receives an empty
                    // list.
                    if (datas != null && datas.size() > 0){
                        mView.getNewsSuccess(datas);
                    }else {
                        mView.getNewsFaild();
                    }
                }else{
                    mView.getNewsFaild();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mView == null){
                    return;
                }
                mView.getNewsFaild();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
