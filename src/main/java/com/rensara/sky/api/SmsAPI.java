/*
 * Retrofit interface to send an SMS code to a mobile number and check a code for it.
 */
package com.rensara.sky.api;

import com.rensara.sky.response.Response;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SmsAPI {

    @GET("/api/v1/sms/send")
    Observable<Response<Object>> smsSend(@Query("mobile") String mobile);

    @GET("/api/v1/sms/check")
    Observable<Response<Object>> smsCheck(@Query("mobile") String mobile, @Query("code") String code);

}
