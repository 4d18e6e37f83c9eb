/*
 * Extends Glide's RequestBuilder with chainable centerCrop and placeholder shortcuts, each
 * applying a RequestOptions to this builder and returning it typed as GlideRequest.
 */
package com.rensara.sky.utils;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

/**
 * A RequestBuilder that also takes the request options the app uses.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so instances come from GlideRequests, which wraps the builder returned by a
     * RequestManager load call.
     */
    GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    public GlideRequest<TranscodeType> centerCrop() {
        apply(RequestOptions.centerCropTransform());
        return this;
    }

    public GlideRequest<TranscodeType> placeholder(int resourceId) {
        apply(RequestOptions.placeholderOf(resourceId));
        return this;
    }
}
