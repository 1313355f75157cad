/*
 * Stand-in for a loaded native ad of Google's mobile ads SDK, an ad service that does not run
 * here. A caller builds it from its assets, with no network.
 */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Built directly from its assets, unlike the SDK's abstract NativeAd, which only an ad load hands
 * out; destroy, images and the star rating are absent here.
 */
public class NativeAd {
    private final String headline;
    private final String body;
    private final String price;
    private final String callToAction;
    private final Image icon;
    private final MediaContent mediaContent;
    private final ResponseInfo responseInfo;

    public NativeAd(String headline, String body, String price, String callToAction, Image icon, MediaContent mediaContent, ResponseInfo responseInfo) {
        this.headline = headline;
        this.body = body;
        this.price = price;
        this.callToAction = callToAction;
        this.icon = icon;
        this.mediaContent = mediaContent;
        this.responseInfo = responseInfo;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getPrice() {
        return price;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
