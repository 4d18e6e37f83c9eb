/*
 * Retrofit interface for login, registration, mobile and user checks, password reset by code, user
 * backup and device binding. Paths are split between the /api/v1 prefix and routes without it,
 * each returning an RxJava Observable of the Response wrapper.
 */
package com.rensara.sky.api;

import com.rensara.sky.model.LoginDataModel;
import com.rensara.sky.model.UserModel;
import com.rensara.sky.model.response.LoginResponse;
import com.rensara.sky.response.Response;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserAPI {

    /**
     * Path without the /api/v1 prefix and a LoginDataModel payload, unlike login2 which returns
     * LoginResponse.
     */
    @POST("/user/login")
    Observable<Response<LoginDataModel>> login(@Body RequestBody registerModel);

    @POST("/api/v1/user/login")
    Observable<Response<LoginResponse>> login2(@Body RequestBody registerModel);

    @POST("/api/v1/user/register")
    Observable<Response<UserModel>> register(@Body RequestBody registerModel);

    @GET("/api/v1/user/check-mobile")
    Observable<Response<Object>> checkMobile(@Query("mobile") String mobile);

    @POST("/api/v1/user/loginByCode")
    Observable<Response<LoginResponse>> loginByCode(@Body RequestBody registerModel);

    /**
     * The username argument is sent as the mobile query parameter.
     */
    @GET("/api/v1/user/check-user")
    Observable<Response<Object>> checkUser(@Query("mobile") String username);

    @POST("/api/v1/user/password/updateByCode")
    Observable<Response<Object>> updateByCode(@Body RequestBody registerModel);


    /**
     * These three routes lack the /api/v1 prefix; this download yields its payload as a plain
     * string.
     */
    @GET("/backupData/download")
    Observable<Response<String>> download(@Query("userId") String userId);

    @POST("/backupData/upload")
    Observable<Response<Object>> upload(@Body RequestBody Backup);

    @GET("/user/updateDevice")
    Observable<Response<UserModel>> updateDevice(@Query("userId") String userId,@Query("deviceId") String deviceId);
}
