/*
 * Retrofit interface for backup upload and download of users and devices, each returning an RxJava
 * Observable of the Response wrapper; upload bodies are raw RequestBody objects the caller builds.
 */
package com.rensara.sky.api;

import com.rensara.sky.model.response.DownloadResonse;
import com.rensara.sky.response.Response;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface BackupAPI {

    @POST("/api/v1/backup/upload")
    Observable<Response<Object>> upload(@Body RequestBody user);

    /**
     * The {id} path segment is filled from the argument.
     */
    @GET("/api/v1/backup/download/{id}")
    Observable<Response<DownloadResonse>> download(@Path("id") String userId);

    @POST("/api/v1/device/backup/upload")
    Observable<Response<Object>> deviceUpload(@Body RequestBody device);

    @GET("/api/v1/device/backup/download/{id}")
    Observable<Response<DownloadResonse>> deviceDownload(@Path("id") String deviceId);
}
