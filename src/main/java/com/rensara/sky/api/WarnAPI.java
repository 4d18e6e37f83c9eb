/*
 * Retrofit interface for a device's warning messages: listing page by page, adding and deleting,
 * each returning an RxJava Observable of the Response wrapper.
 */
package com.rensara.sky.api;

import com.rensara.sky.model.AlarmModel;
import com.rensara.sky.response.ListData;
import com.rensara.sky.response.Response;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The list call wraps its items in ListData, paged by start and limit.
 */
public interface WarnAPI {

    /**
     * 设备报警列表
     */
    @GET("/api/v1/warn-msg/list")
    Observable<Response<ListData<AlarmModel>>> getWarnList(@Query("start") int start, @Query("limit") int limit, @Query("deviceId") String deviceSn);

    /**
     * 增加预警
     */
    @POST("/api/v1/warn-msg/add")
    Observable<Response<Object>> addWarn(@Body RequestBody requestBody);

    /**
     * 删除预警
     */
    @POST("/api/v1/warn-msg/delete")
    Observable<Response<Object>> deleteWarn(@Body RequestBody requestBody);
}
