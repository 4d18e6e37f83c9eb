/*
 * Retrofit interface uploading one multipart file part and returning a string payload in the
 * Response wrapper.
 */
package com.rensara.sky.api;

import com.rensara.sky.response.Response;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface FileAPI {
    /**
     * 功    能：文件上传
     */
    @Multipart
    @POST("/api/v1/file/upload")
    Observable<Response<String>> upload(@Part MultipartBody.Part file);
}
