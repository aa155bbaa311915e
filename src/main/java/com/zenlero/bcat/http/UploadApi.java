/*
 * Retrofit endpoint that posts product, address, s and mac as form fields and returns an
 * Observable of a reply that the app does not read.
 */
package com.zenlero.bcat.http;

import com.zenlero.bcat.bean.UploadDeviceBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UploadApi {

    @FormUrlEncoded
    @POST("registry/upload")
    Observable<UploadDeviceBean> uploadDevice(@Field("product") String product, @Field("address") String address,
                                              @Field("s") String s, @Field("mac") String mac);
}
