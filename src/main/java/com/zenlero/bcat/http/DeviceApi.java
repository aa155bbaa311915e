/*
 * Retrofit description of the account, device, news and voice endpoints. Each method returns a
 * cold Observable that sends its request only when subscribed. Form-encoded methods take plain
 * Strings as fields. Multipart methods need each value wrapped in a RequestBody, and uploadFile
 * takes a prepared MultipartBody.Part.
 */
package com.zenlero.bcat.http;

import com.zenlero.bcat.bean.DeviceBean;
import com.zenlero.bcat.bean.DeviceListBean;
import com.zenlero.bcat.bean.NewsBean;
import com.zenlero.bcat.bean.User;
import com.zenlero.bcat.bean.VoiceFragmentTitlesBean;
import com.zenlero.bcat.bean.VoiceItemBean;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface DeviceApi {

    @FormUrlEncoded
    @POST("user/wechatLogin")
    Observable<User> wechatLogin(@Field("code") String code);

    /**
     * Multipart parts here are typed RequestBody, so the caller chooses each part's media type.
     */
    @Multipart
    @POST("user/changePhone")
    Observable<DeviceBean> changePhoneNumber(@Part("userId") RequestBody userId, @Part("phoneNumber") RequestBody phone);

    @Multipart
    @POST("user/changeName")
    Observable<DeviceBean> changeUserName(@Part("userId") RequestBody userId, @Part("nickName") RequestBody nickname);

    @Multipart
    @POST("user/changeIcon")
    Observable<DeviceBean> changeIcon(@Part("userId") RequestBody userId, @Part("iconUrl") RequestBody url);

    /**
     * The part carries its own form name and file name, so the annotation gives none.
     */
    @Multipart
    @POST("file/upload")
    Observable<DeviceBean<Object>> uploadFile(@Part MultipartBody.Part file);

    @Multipart
    @POST("device/list")
    Observable<DeviceListBean> getDeviceList(@Part("wechatId") RequestBody wechatId);

    @Multipart
    @POST("device/add")
    Observable<DeviceBean> addDevice(@Part("wechatId") RequestBody wechatId, @Part("description") RequestBody deviceName);

    @Multipart
    @POST("device/rename")
    Observable<DeviceBean> changeDeviceName(@Part("wechatId") RequestBody wechatId, @Part("sn") RequestBody sn, @Part("nickname") RequestBody name);

    /**
     * Unlike the other device calls, this one is form-encoded, so wechatId and sn go as plain
     * Strings.
     */
    @FormUrlEncoded
    @POST("device/delete")
    Observable<DeviceBean> deleteDevice(@Field("wechatId") String wechatId, @Field("sn") String sn);

    @GET("news/list")
    Observable<NewsBean> getNews();

    @GET("voice/titles")
    Observable<VoiceFragmentTitlesBean> getVoiceTitles();

    /**
     * Both values go into the query string; Retrofit omits a parameter whose argument is null.
     */
    @GET("voice/themes")
    Observable<VoiceItemBean> getVoiceItem(@Query("productLine") String productLine, @Query("wechatId") String wechatId);

    @FormUrlEncoded
    @POST("voice/activate")
    Observable<DeviceBean> checkActivationCode(@Field("wechatId") String wechatId, @Field("code") String code);
}
