/*
 * Declares the app server's HTTP endpoints as a Retrofit interface, from which a Retrofit instance
 * generates the code that builds and sends each request. Most calls identify the user by a token
 * and deviceId pair, while login and registerAndGetTrialMembership send a username and password
 * instead. Each method returns an RxJava Single or Observable, so no request is sent until a
 * caller subscribes, and each new subscription sends it again. Form methods put their arguments in
 * the request body, GET methods put them in the query string, and @Body methods pass one request
 * object to the configured converter.
 */
package app.api;

import com.beldedex.neatreader.r2.nrshared.models.GetUserSaleResponse;
import com.beldedex.neatreader.model.CategoryResponse;
import com.beldedex.neatreader.model.LoginResponse;
import com.beldedex.neatreader.model.VersionResponse;
import com.beldedex.neatreader.model.UpdateServerBookMarkRequest;
import com.beldedex.neatreader.model.UpdateServerNoteRequest;
import com.beldedex.neatreader.model.UploadNewBookRequest;
import com.beldedex.neatreader.model.UserProfileResponse;
import com.beldedex.neatreader.model.WxOrderResponse;
import com.beldedex.neatreader.model.CloudResponse;
import com.beldedex.neatreader.model.GeneralResponse;
import com.beldedex.neatreader.model.HandleGPayRequest;
import com.beldedex.neatreader.model.NoteUpdateResponse;
import com.beldedex.neatreader.model.OnlineTransferResponse;
import com.beldedex.neatreader.model.OssConfigResponse;
import com.beldedex.neatreader.model.ReadProgressUpdateResponse;
import com.beldedex.neatreader.model.ServerBookReadInfoResponse;
import com.beldedex.neatreader.model.SignUpResponse;
import com.beldedex.neatreader.model.TokenValidResponse;
import com.beldedex.neatreader.model.BookMarkUpdateResponse;

import io.reactivex.Single;
import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Returning Single and Observable needs an RxJava 2 call adapter factory on the Retrofit instance,
 * or building a call for these methods fails.
 */
public interface ApiService {
    /**
     * Both values go into the query string, and Retrofit leaves out a parameter whose value is
     * null instead of sending it empty.
     */
    @GET("/app/api_v2/getSuitableActivityInfoByUser")
    Observable<GetUserSaleResponse> getSuitableActivityInfo(
            @Query("token") String token, @Query("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/app/api_v2/createWeiXinOrderForAndroid")
    Single<WxOrderResponse> createWeiXinOrder(@Field("orderCode") String orderCode, @Field("amount") String amount);

    @FormUrlEncoded
    @POST("/app/api_v2/getServerCategoryInfo")
    Single<CategoryResponse> getServerCategoryInfo(
            @Field("token") String token,
            @Field("deviceId") String deviceId);

    /**
     * fileType is an int and is written as decimal text, so a value of 3 is sent as fileType=3.
     */
    @FormUrlEncoded
    @POST("/app/api_v2/getCloudBookList")
    Single<CloudResponse> getCloudBookList(@Field("token") String token,
                                           @Field("deviceId") String deviceId, @Field("fileType") int fileType);

    // Google Play purchase success
    @POST("/app/api_v2/handle-pay-google-success")
    Single<GeneralResponse> handlePayGoogleSuccess(@Body HandleGPayRequest request);

    /**
     * categoryInfo is sent as one string along with its update time, and the long is written as
     * plain decimal digits, not as a formatted date.
     */
    @FormUrlEncoded
    @POST("/app/api_v2/updateServerCategoryInfo")
    Single<GeneralResponse> updateServerCategoryInfo(@Field("token") String token,
                                                     @Field("deviceId") String deviceId,
                                                     @Field("categoryInfo") String categoryInfo,
                                                     @Field("categoryInfoUpdateTime") long categoryInfoUpdateTime);

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path, while
     * the paths that start with a slash replace that path and keep only the host.
     */
    @GET("app/api_v2/isTokenValid")
    Single<TokenValidResponse> isTokenValid(@Query("token") String token, @Query("deviceId") String deviceId);

    @POST("/app/api_v2/addNewBookToServer")
    Single<GeneralResponse> addNewBookToServer(@Body UploadNewBookRequest request);

    @FormUrlEncoded
    @POST("/app/api_v2/ossSign2Mobile")
    Single<OssConfigResponse> getOssSign(@Field("token") String token,
                                         @Field("deviceId") String deviceId);

    /**
     * The Observable emits the one parsed response and then completes, or it fails with an error
     * on a network failure or a non-success HTTP status.
     */
    @FormUrlEncoded
    @POST("/app/api_v2/updateServerReadProgress")
    Observable<ReadProgressUpdateResponse> updateServerReadProgress(@Field("token") String token,
                                                                    @Field("deviceId") String deviceId,
                                                                    @Field("bookGuid") String bookGuid,
                                                                    @Field("readProgress") String readProgress,
                                                                    @Field("updateTime") long updateTime);

    @FormUrlEncoded
    @POST("/app/api_v2/getServerBookReadInfo")
    Observable<ServerBookReadInfoResponse> getServerBookReadInfo(@Field("token") String token,
                                                                 @Field("deviceId") String deviceId,
                                                                 @Field("bookGuid") String bookGuid);

    @POST("/app/api_v2/updateServerBookMark")
    Observable<BookMarkUpdateResponse> updateServerBookMark(@Body UpdateServerBookMarkRequest request);

    @POST("/app/api_v2/updateServerNote")
    Observable<NoteUpdateResponse> updateServerNote(@Body UpdateServerNoteRequest request);

    @FormUrlEncoded
    @POST("/app/api_v2/getUserProfile")
    Single<UserProfileResponse> getUserProfile(@Field("token") String token,
                                               @Field("deviceId") String deviceId);
    /**
     * Registration sends the credentials and device details as form fields and takes no token.
     */
    @FormUrlEncoded
    @POST("/app/api_v2/registerAndGetTrialMembership")
    Observable<SignUpResponse> registerAndGetTrialMembership(@Field("username") String userName,
                                                             @Field("password") String password,
                                                             @Field("deviceType") String deviceType,
                                                             @Field("deviceInfo") String deviceInfo,
                                                             @Field("deviceId") String deviceId);

    @FormUrlEncoded
    @POST("/app/api_v2/deleteCloudBook")
    Observable<GeneralResponse> deleteCloudBook(@Field("token") String token,
                                                @Field("deviceId") String deviceId,
                                                @Field("bookGuid") String bookGuid);

    /**
     * The version check needs neither token nor deviceId, only the OS type and the current version
     * as query parameters.
     */
    @GET("/app/api_v2/getNewVersion")
    Observable<VersionResponse> getNewVersion(@Query("osType") String osType,
                                              @Query("version") String version);

    // 登录
    @FormUrlEncoded
    @POST("/app/api_v2/login")
    Observable<LoginResponse> login(@Field("username") String userName,
                                    @Field("password") String password,
                                    @Field("deviceId") String deviceId,
                                    @Field("deviceType") String deviceType,
                                    @Field("deviceInfo") String deviceInfo);

    // 在线传书
    @GET("/app/api_v2/getOnlineTransferBook")
    Single<OnlineTransferResponse> fetchOnlineTransferBook(@Query("accessCode") String accessCode);

}
