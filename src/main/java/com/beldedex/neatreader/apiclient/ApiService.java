/*
 * Declares the Retrofit endpoints the reader app calls under /app/api_v2: login and registration,
 * token and profile checks, the cloud bookshelf, OSS signing, book upload, bookmark, note and
 * reading-progress sync, categories, payments, version checks and activity info. Each call's
 * response is wrapped in one of the io.reactivex types z_2 or i0_2. Form-encoded methods send
 * their parameters as named fields, @Body methods send a request object serialized by whatever
 * converter Retrofit was built with, and GET methods put their parameters in the query string.
 * Many calls pass token and deviceId together to identify the signed-in session on a device.
 */
package com.beldedex.neatreader.apiclient;

import com.beldedex.neatreader.r2.model.CategoryResponse;
import com.beldedex.neatreader.r2.model.LoginResponse;
import com.beldedex.neatreader.r2.model.VersionResponse;
import com.beldedex.neatreader.r2.nrshared.models.GetUserSaleResponse;

import io.reactivex.i0_2;
import io.reactivex.z_2;

import app.sync2.TokenValidResponse;
import app.sync2.UpdateServerBookMarkRequest;
import app.sync2.BookMarkUpdateResponse;
import app.sync2.UpdateServerNoteRequest;
import app.sync2.UploadNewBookRequest;
import app.sync2.UserProfileResponse;
import app.sync2.CloudResponse;
import app.sync2.WxOrderResponse;
import app.sync2.GeneralResponse;
import app.sync2.HandleGPayRequest;
import app.sync2.NoteUpdateResponse;
import app.sync2.OnlineTransferResponse;
import app.sync2.OssConfigResponse;
import app.sync2.ReadProgressUpdateResponse;
import app.sync2.ServerBookReadInfoResponse;
import app.sync2.SignUpResponse;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit 接口请求
 */
public interface ApiService {

    //Android登录
    @FormUrlEncoded
    @POST("/app/api_v2/login")
    z_2<LoginResponse> login(
            @Field("username") String username,
            @Field("password") String password,
            @Field("deviceId") String deviceId,
            @Field("deviceType") String deviceType,
            @Field("deviceInfo") String deviceInfo
    );

    /**
     * Unlike most paths here, this one has no leading slash, so Retrofit resolves it against the
     * base URL's path rather than the host root. The token and deviceId go in the query string, so
     * they become part of the request URL.
     */
    @GET("app/api_v2/isTokenValid")
    i0_2<TokenValidResponse> isTokenValid(
            @Query("token") String token,
            @Query("deviceId") String deviceId);

    //获取用户信息
    @FormUrlEncoded
    @POST("/app/api_v2/getUserProfile")
    i0_2<UserProfileResponse> getUserProfile(
            @Field("token") String token,
            @Field("deviceId") String deviceId
    );

    //Android获取书架
    @FormUrlEncoded
    @POST("/app/api_v2/getCloudBookList")
    i0_2<CloudResponse> getCloudBookList(
            @Field("token") String token,
            @Field("deviceId") String deviceId,
            @Field("fileType") int fileType
    );

    //OSS签名
    @FormUrlEncoded
    @POST("/app/api_v2/ossSign2Mobile")
    i0_2<OssConfigResponse> ossSign2Mobile(
            @Field("token") String token,
            @Field("deviceId") String deviceId
    );

    //上传新书籍到服务器
    @POST("/app/api_v2/addNewBookToServer")
    i0_2<GeneralResponse> addNewBookToServer(
            @Body UploadNewBookRequest request
    );

    //更新书签
    @POST("/app/api_v2/updateServerBookMark")
    z_2<BookMarkUpdateResponse> updateServerBookMark(
            @Body UpdateServerBookMarkRequest request
    );

    @POST("/app/api_v2/updateServerNote")
    z_2<NoteUpdateResponse> updateServerNote(
            @Body UpdateServerNoteRequest request
    );

    /**
     * This call takes only an access code, with no token or deviceId, so it does not rely on a
     * signed-in session.
     */
    @GET("/app/api_v2/getOnlineTransferBook")
    i0_2<OnlineTransferResponse> getOnlineTransferBook(
            @Query("accessCode") String accessCode
    );

    //获取微信支付编号
    @FormUrlEncoded
    @POST("/app/api_v2/createWeiXinOrderForAndroid")
    i0_2<WxOrderResponse> createWeiXinOrderForAndroid(
            @Field("orderCode") String orderCode,
            @Field("amount") String amount
    );

    //更新分类
    @FormUrlEncoded
    @POST("/app/api_v2/updateServerCategoryInfo")
    i0_2<GeneralResponse> updateServerCategoryInfo(
            @Field("token") String token,
            @Field("deviceId") String deviceId,
            @Field("categoryInfo") String categoryInfo,
            @Field("categoryInfoUpdateTime") long categoryInfoUpdateTime
    );

    //获取分类
    @FormUrlEncoded
    @POST("/app/api_v2/getServerCategoryInfo")
    i0_2<CategoryResponse> getServerCategoryInfo(
            @Field("token") String token,
            @Field("deviceId") String deviceId
    );

    //删除云书籍接口
    @FormUrlEncoded
    @POST("/app/api_v2/deleteCloudBook")
    z_2<GeneralResponse> deleteCloudBook(
            @Field("token") String token,
            @Field("deviceId") String deviceId,
            @Field("bookGuid") String bookGuid);

    //更新阅读进度
    @FormUrlEncoded
    @POST("/app/api_v2/updateServerReadProgress")
    z_2<ReadProgressUpdateResponse> updateServerReadProgress(
            @Field("token") String token,
            @Field("deviceId") String deviceId,
            @Field("bookGuid") String bookGuid,
            @Field("readProgress") String readProgress,
            @Field("updateTime") long updateTime
    );

    //获取阅读进度
    @FormUrlEncoded
    @POST("/app/api_v2/getServerBookReadInfo")
    z_2<ServerBookReadInfoResponse> getServerBookReadInfo(
            @Field("token") String token,
            @Field("deviceId") String deviceId,
            @Field("bookGuid") String bookGuid);

    //检查新版本
    @GET("/app/api_v2/getNewVersion")
    z_2<VersionResponse> getNewVersion(
            @Query("osType") String osType,
            @Query("version") String version
    );

    /**
     * This path uses hyphens where the other endpoints use camelCase, and it must match the server
     * route character for character. The purchase details travel in the request body object.
     */
    @POST("/app/api_v2/handle-pay-google-success")
    i0_2<GeneralResponse> handlePayGoogleSuccess(
            @Body HandleGPayRequest request
    );

    @FormUrlEncoded
    @POST("/app/api_v2/registerAndGetTrialMembership")
    z_2<SignUpResponse> registerAndGetTrialMembership(
            @Field("username") String username,
            @Field("password") String password,
            @Field("deviceType") String deviceType,
            @Field("deviceInfo") String deviceInfo,
            @Field("deviceId") String deviceId
    );

    /**
     * Both the token and the deviceId go in the query string, as with the token check above.
     */
    @GET("/app/api_v2/getSuitableActivityInfoByUser")
    z_2<GetUserSaleResponse> getSuitableActivityInfoByUser(@Query("token") String token,
                                                           @Query("deviceId") String deviceId);
}
