/*
 * Stand-in for the media view of Google's mobile ads SDK, an ad service that does not run here:
 * a plain FrameLayout that takes the content and scale type set on it, and plays nothing.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The content is dropped and nothing is drawn, unlike the SDK's view, which renders it.
     */
    public void setMediaContent(MediaContent mediaContent) {
    }

    public void setImageScaleType(ImageView.ScaleType imageScaleType) {
    }
}
