/*
 * Shows a loaded native ad full screen in a dialog and keeps the close control hidden until a
 * timed sequence ends. onCreate sets up the window, picks one of two layouts, sizes the exclusion
 * grid and calls bindNativeAd. bindNativeAd fills the ad views, registers the ad, then either
 * enables closing at once or calls startCountdown. startCountdown posts a runnable on the
 * main-thread handler, and each tick runs updateCountdown. updateCountdown moves the phase field
 * forward by wall-clock time measured from startTime and reposts itself until phase passes 20.
 */
package ads.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import ads.DialogHolder;
import ads.DialogHost;
import mygame.plugin.myads.util.GridForExcludeTouch;
import mygame.unity.plugin.R;

public class NativeAdDialog extends Dialog implements DialogHost {
    public NativeAd nativeAd = null;
    public ClosePolicy closePolicy;
    public String placementId;
    /**
     * The constructor replaces this default. Values of 4 or more choose the open-store sequence
     * when that layout exists and layoutVariant is not 2.
     */
    public int countdownSeconds = 3;
    /**
     * When true and no other dialog is registered in DialogHolder.current, bindNativeAd shows the
     * close button at once with no countdown.
     */
    public boolean closeReady = false;
    public ImageView closeImage;
    public Button closeButton;
    public TextView countText;
    public VideoController videoController = null;

    public GridForExcludeTouch excludeTouchGrid;
    public int gridColumns = 4;
    public int gridRows = 4;
    public String mediationFilter = "";
    public boolean showAppIcon = false;
    public int layoutVariant = 0;

    public LinearLayout openStoreLayout;
    /**
     * Bound to the main looper, so ticks run on the UI thread where they can change views.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable tickRunnable;
    /**
     * Millisecond timestamp that each phase measures from. It is reset at each phase change.
     */
    public long startTime = 0;
    public int phase = 0;

    /**
     * Only stores the arguments and applies the fullscreen black theme; no views exist until
     * onCreate.
     */
    public NativeAdDialog(Context context, String placementId, ClosePolicy closePolicy, NativeAd nativeAd, int countdownSeconds, boolean closeReady, int gridColumns, int gridRows, String mediationFilter, boolean showAppIcon, int layoutVariant)
    {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.closePolicy = closePolicy;
        this.nativeAd = nativeAd;
        this.countdownSeconds = countdownSeconds;
        this.closeReady = closeReady;
        this.gridColumns = gridColumns;
        this.gridRows = gridRows;
        this.mediationFilter = mediationFilter;
        this.showAppIcon = showAppIcon;
        this.layoutVariant = layoutVariant;
        this.placementId = placementId;
    }

    /**
     * Returns false when the ad, its response info or the adapter class name is null. Otherwise
     * MediationMatcher decides, and the result sets the exclusion grid's visibility.
     */
    public final boolean hasMediationMatch() {
        if (nativeAd != null && nativeAd.getResponseInfo() != null && nativeAd.getResponseInfo().getMediationAdapterClassName() != null) {
            return MediationMatcher.matches(nativeAd.getResponseInfo().getMediationAdapterClassName(), mediationFilter);
        }
        return false;
    }

    // Phases: 0 = countdown shown, 10/11 = open-store prompt, 20 = countdown done, above 20 = close enabled.
    private void updateCountdown(Button closeButton, TextView countText) {
        // Returns without reposting, so ticking stops once close is enabled.
        if (phase > 20) {
            countText.setVisibility(View.INVISIBLE);
            closeImage.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setEnabled(true);
            if (openStoreLayout != null) openStoreLayout.setVisibility(View.INVISIBLE);
            return;
        }

        long now = System.currentTimeMillis();
        if (phase == 0) {
            // Integer millisecond count; the shown number rounds up. With 3 seconds and 1200 ms
            // elapsed, remaining is 1800 and (1800 + 999) / 1000 shows 2.
            long remaining = countdownSeconds * 1000 - (now - startTime);
            if (remaining <= 0) {
                // The countdown has ended, so startTime restarts the clock for phase 20's
                // one-second wait before close.
                phase = 20;
                startTime = now;
                countText.setVisibility(View.INVISIBLE);
            } else {
                countText.setText(String.valueOf((remaining + 999) / 1000));
            }
        } else if (phase == 10) {
            long elapsed = now - startTime;
            // The open-store prompt appears after 2000 ms when countdownSeconds is 6 or more,
            // otherwise after 1000 ms.
            long delay = countdownSeconds >= 6 ? 2000 : 1000;
            if (elapsed >= delay) {
                phase = 11;
                // Keeps the tick's overshoot so phase 11 counts from when the delay ended. With
                // delay 1000 and elapsed 1016, startTime becomes now minus 16.
                startTime = now - (elapsed - delay);
                if (openStoreLayout != null) {
                    openStoreLayout.setAlpha(0f);
                    openStoreLayout.setVisibility(View.VISIBLE);
                    openStoreLayout.animate().alpha(1f).setDuration(150).setListener(null);
                }
            }
        } else if (phase == 11) {
            // Phase 11 lasts countdownSeconds minus 2 seconds and then jumps straight to 21,
            // skipping phase 20's wait. For 4 seconds that is 1000 + 2000 ms in total; for 6 it is
            // 2000 + 4000 ms.
            long remaining = (countdownSeconds - 2) * 1000 - (now - startTime);
            if (remaining <= 0) {
                phase = 21;
                if (openStoreLayout != null) openStoreLayout.setVisibility(View.INVISIBLE);
            }
        } else if (phase == 20) {
            if (now - startTime >= 1000) {
                phase = 21;
            }
        }
        // About one frame later; the tick after phase exceeds 20 shows the close controls.
        handler.postDelayed(tickRunnable, 16);
    }

    /**
     * Needs onCreate to have set the content view and excludeTouchGrid first, because views are
     * looked up from the dialog.
     */
    public final void bindNativeAd(NativeAd nativeAd, NativeAdView nativeAdView)
    {
        if (hasMediationMatch()) {
            excludeTouchGrid.setVisibility(View.VISIBLE);
        } else {
            excludeTouchGrid.setVisibility(View.INVISIBLE);
        }

        MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);
        nativeAdView.setMediaView(mediaView);
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setPriceView(nativeAdView.findViewById(R.id.ad_price));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));

        // The icon is hidden only for layout 0 without showAppIcon. The check further down uses
        // the same condition, so the icon is only filled when it was registered.
        if (!showAppIcon && layoutVariant == 0) {
            nativeAdView.findViewById(R.id.ad_app_icon).setVisibility(View.INVISIBLE);
        } else {
            ImageView iconImageView = nativeAdView.findViewById(R.id.ad_app_icon);
            iconImageView.setClipToOutline(true);
            iconImageView.setVisibility(View.VISIBLE);
            nativeAdView.setIconView(iconImageView);
        }

        if (nativeAdView.getHeadlineView() != null) {
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        mediaView.setMediaContent(nativeAd.getMediaContent());
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
        TextView description = nativeAdView.findViewById(R.id.ad_des);
        if (description != null) {
            nativeAdView.setBodyView(description);
            // A null body, price or call to action hides its view with INVISIBLE, which keeps its
            // layout space.
            if (nativeAd.getBody() == null) {
                nativeAdView.getBodyView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
            }
        }
        if (nativeAdView.getPriceView() != null) {
            if (nativeAd.getPrice() == null) {
                nativeAdView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.getPriceView()).setText(nativeAd.getPrice());
            }
        }
        if (nativeAdView.getCallToActionView() != null) {
            if (nativeAd.getCallToAction() == null) {
                nativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
        }
        if ((showAppIcon || layoutVariant != 0) && nativeAdView.getIconView() != null) {
            if (nativeAd.getIcon() == null) {
                nativeAdView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                nativeAdView.getIconView().setVisibility(View.VISIBLE);
            }
        }

        // Called after every asset view is registered so the ad SDK knows all of them.
        nativeAdView.setNativeAd(nativeAd);

        // The controller is kept only when the media has video content; otherwise the field is
        // cleared.
        VideoController videoController = nativeAd.getMediaContent() != null ? nativeAd.getMediaContent().getVideoController() : null;
        if (videoController != null && videoController.hasVideoContent()) {
            this.videoController = videoController;
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks()
            {
                @Override
                public void onVideoEnd()
                {
                    super.onVideoEnd();
                }
            });
        } else {
            this.videoController = null;
        }
        // These close views belong to the dialog layout, not to the NativeAdView.
        openStoreLayout = findViewById(R.id.po_open_store);
        closeButton = findViewById(R.id.ad_close);
        countText = findViewById(R.id.tv_count);
        closeImage = findViewById(R.id.ad_imgclose);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The instant close is dropped when a different dialog is already registered as current.
        if (closeReady) {
            if ((DialogHolder.current != null) && (DialogHolder.current != NativeAdDialog.this)) {
                closeReady = false;
            }
        }
        if (closeReady) {
            countText.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setEnabled(true);
            countText.setText("");
            // With an open-store layout, the ready state shows that layout instead of the close
            // image.
            if(openStoreLayout != null) {
                openStoreLayout.setVisibility(View.VISIBLE);
                closeImage.setVisibility(View.INVISIBLE);
            }
            else {
                closeImage.setVisibility(View.VISIBLE);
            }
        } else {
            startCountdown();
        }
    }

    @Override
    public void startCountdown() {
        // Does nothing until bindNativeAd has found closeButton. It hides every close control
        // before timing starts.
        if (closeButton != null) {
            closeImage.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            closeButton.setEnabled(false);
            if (openStoreLayout != null) openStoreLayout.setVisibility(View.INVISIBLE);

            // The open-store path starts at phase 10 with no number shown; otherwise phase 0 shows
            // a whole-second count.
            if (countdownSeconds >= 4 && openStoreLayout != null && layoutVariant != 2) {
                phase = 10;
                countText.setVisibility(View.INVISIBLE);
            } else {
                phase = 0;
                countText.setVisibility(View.VISIBLE);
                countText.setText(String.valueOf(countdownSeconds));
            }

            // Created once and reused on later calls.
            if (tickRunnable == null) {
                tickRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateCountdown(closeButton, countText);
                    }
                };
            }
            startTime = System.currentTimeMillis();
            handler.postDelayed(tickRunnable, 16);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // FLAG_FULLSCREEN is set before super.onCreate builds the window content.
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // On API 30 and later, hides the navigation bar; a swipe shows it for a moment.
        if (window != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = window.getDecorView().getWindowInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.navigationBars());
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        }

        // The first dialog to get here stays current; bindNativeAd's closeReady check compares
        // against it.
        if (DialogHolder.current == null) {
            DialogHolder.current = this;
        }

        // Layout 0 uses native_full; any other value uses native_full_layout1.
        if (layoutVariant == 0) {
            setContentView(R.layout.native_full);
        } else {
            setContentView(R.layout.native_full_layout1);
        }
        NativeAdView nativeAdView = findViewById(R.id.native_ad_view);

        excludeTouchGrid = findViewById(R.id.ad_excluseflic);
        excludeTouchGrid.setGridSize(gridColumns, gridRows);
        excludeTouchGrid.setMediationFilter(mediationFilter,false);

        // Runs after the grid is found, because bindNativeAd sets the grid's visibility.
        bindNativeAd(nativeAd, nativeAdView);

        // Back presses and outside taps do not dismiss the dialog.
        setCancelable(false);

        // Runs after bindNativeAd so that closeButton has been found.
        closePolicy.attach(closeButton);
    }
}
