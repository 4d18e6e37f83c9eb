/*
 * Works as an OkHttp interceptor that rewrites each outgoing request's headers before proceeding.
 * On the way back it swaps only the response body, so status, headers and media type stay as the
 * server sent them.
 */
package com.rensara.sky.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

/**
 * 모든 요청 헤더에 Accept-Encoding: gzip 을 추가하고
 *
 * gzip 으로 압축된 응답은 풀어서 돌려준다.
 */
public final class GzipInterceptor implements Interceptor
{

    public GzipInterceptor()
    {
    }

    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request originalRequest = chain.request();

        // Because the header is set explicitly here, OkHttp's own transparent decompression does
        // not apply, so the body has to be unzipped below. header() also replaces any
        // Accept-Encoding the caller had already set.
        final Response response = chain.proceed(originalRequest.newBuilder()
                .header("Accept-Encoding", "gzip")
                .build());
        final String contentEncoding = response.header("Content-Encoding");

        // The match is exact and case-sensitive, so a value such as "GZIP" or "gzip, br" is
        // returned still compressed.
        if (contentEncoding != null && contentEncoding.equals("gzip"))
        {
            final Response.Builder builder = response.newBuilder();
            builder.body(gunzip(response.body()));
            return builder.build();
        } else {
            return response;
        }

    }

    private ResponseBody gunzip(final ResponseBody body)
    {
        // The wrapper inflates lazily: each source() call wraps the underlying stream in a new
        // GzipSource. Length is reported as -1 because the inflated size is not known in advance.
        return new ResponseBody()
        {
            @Override
            public MediaType contentType()
            {
                return body.contentType();
            }

            @Override
            public BufferedSource source()
            {
                return Okio.buffer(new GzipSource(body.source()));
            }

            @Override
            public long contentLength()
            {
                return -1;
            }
        };
    }
}
