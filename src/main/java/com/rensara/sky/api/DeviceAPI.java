/*
 * Retrofit interface for device management, gateway commands, photos, notifications and templates;
 * calls return RxJava Observables of the Response wrapper, with POST bodies built by the caller as
 * raw RequestBody.
 */
package com.rensara.sky.api;

import com.rensara.sky.model.HomeModel;
import com.rensara.sky.model.MessageModel;
import com.rensara.sky.model.PickPhotoModel;
import com.rensara.sky.model.TemplateModel;
import com.rensara.sky.model.response.DownloadResonse;
import com.rensara.sky.response.Response;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * 功    能：设备相关接口
 */
public interface DeviceAPI {

    @POST("/api/v1/device/add")
    Observable<Response<Object>> deviceAdd(@Body RequestBody Device);

    @POST("/api/v1/device/update")
    Observable<Response<Object>> deviceUpdate(@Body RequestBody Device);

    @POST("/api/v1/device/deleteAll")
    Observable<Response<Object>> deviceDeleteAll(@Body RequestBody AppCmd);

    /**
     * Separate endpoint from deviceDeleteAll, taking the same kind of command body.
     */
    @POST("/api/v1/device/deleteAll-new")
    Observable<Response<Object>> deviceDelete(@Body RequestBody AppCmd);

    @POST("/api/v1/device/transfer")
    Observable<Response<Object>> transfer(@Body RequestBody Transfer);

    @POST("/api/v1/device/switch")
    Observable<Response<Object>> deviceSwitch(@Body RequestBody Device);

    @GET("/api/v1/device/list/{userId}")
    Observable<Response<List<HomeModel>>> deviceList(@Path("userId") String userId);

    /**
     * Same path as deviceDownload in BackupAPI, returning the same response type.
     */
    @GET("/api/v1/device/backup/download/{deviceId}")
    Observable<Response<DownloadResonse>> deviceDownload(@Path("deviceId") String deviceId);

    @POST("/api/v1/gateway/cmd")
    Observable<Response<Object>> cmd(@Body RequestBody cmdString);

    @GET("/api/v1/photo/listAll")
    Observable<Response<List<PickPhotoModel>>> photoListAll();

    /**
     * The deviceSn argument fills the {deviceId} path segment.
     */
    @GET("/api/v1/device/notify/list/{deviceId}")
    Observable<Response<List<MessageModel>>> notifyList(@Path("deviceId") String deviceSn);

    @GET("/api/v1/template/detail/{templateId}")
    Observable<Response<TemplateModel>> templateDetail(@Path("templateId") String templateId);

    /**
     * Paging by start offset and limit, sent as query parameters.
     */
    @GET("/api/v1/template/list")
    Observable<Response<List<TemplateModel>>> templateList(@Query("start") int s, @Query("limit") int l);

    /**
     * Returns the raw Response type, so callers get no typed payload; the password travels as the
     * devicePwd query parameter.
     */
    @GET("/api/v1/device/active-status/{deviceId}")
    Observable<Response> getActiveStatus(@Path("deviceId") String deviceSn, @Query("devicePwd") String pwd);

    @POST("/api/v1/device/modifyPsw")
    Observable<Response<Object>> modifyPsw(@Body RequestBody requestBody);
}
