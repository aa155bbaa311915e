/*
 * Lets a holder accept RxJava Disposables so it can track them.
 */
package com.zenlero.bcat.persenter;

import io.reactivex.disposables.Disposable;

public interface SubscriptionEnable {

    void addSubscription(Disposable disposable);

}
