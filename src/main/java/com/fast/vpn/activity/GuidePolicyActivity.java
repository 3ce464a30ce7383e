/*
 * Acts as a first screen with two paths, chosen by the privacy_policy flag. Without the flag, a
 * policy screen is shown whose start button records acceptance and opens HomeActivity. With the
 * flag, the screen either waits 3 s, or, when splash ads are enabled, loads a native, interstitial
 * or app-open ad by configured type while a timeout runs. The timeout, skip, ad close or dismiss,
 * load failure and back exits all go through goHome, whose navigated flag lets only the first
 * caller open HomeActivity.
 */
package com.fast.vpn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ads.AppOpenAdLoader;
import app.ads.InterstitialAdLoader;
import app.ads.NativeAdCallback;
import app.ads.NativeAdFallbackLoader;
import app.data.prefs.VpnPrefs;

import com.fast.vpn.base.BaseActivity;
import com.fast.vpn.base.BaseApplication;
import com.fast.vpn.utils.NativeAdHelper;
import com.free.superfast.vpn.proxy.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.wang.avi.AVLoadingIndicatorView;

public class GuidePolicyActivity extends BaseActivity implements AppOpenAdLoader.Listener {

    private RelativeLayout adLayout;
    private long startTime;
    /**
     * Set when an ad is displayed; the splash timeout then leaves navigation to the ad's own exit.
     */
    private boolean adShown;
    private boolean navigated;
    /**
     * True while the skip countdown runs; back cannot leave the native ad screen during that time.
     */
    private boolean countingDown;

    /**
     * Being synchronized and checking navigated makes the first call win; later calls from the
     * timeout, ad callbacks or failure delays return at once. It resets the shared AppOpenAdLoader
     * fields that loadAd sets for the app-open type, which detaches this activity from the
     * singleton.
     */
    private synchronized void goHome() {
        if(navigated){
            return;
        }
        AppOpenAdLoader.getInstance().showWhenLoaded = false;
        AppOpenAdLoader.getInstance().listener = null;
        AppOpenAdLoader.getInstance().currentActivity = null;
        navigated = true;
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Starts the splash ad for the configured type (0 native, 1 interstitial, 2 app-open; other
     * values load nothing) and records startTime for the failure delay. The timeout after
     * getSplashAdWaitTime ms goes home only if no ad has been shown.
     */
    private void loadAd() {
        ((AVLoadingIndicatorView) findViewById(R.id.loading)).show();
        startTime = System.currentTimeMillis();
        if(VpnPrefs.getAdOpenTypeSplash() == 0){
            loadNativeAd();
        }else if(VpnPrefs.getAdOpenTypeSplash() == 1){
            loadInterstitialAd();
        }else if(VpnPrefs.getAdOpenTypeSplash() == 2){
            AppOpenAdLoader.getInstance().listener = this;
            AppOpenAdLoader.getInstance().showWhenLoaded = true;
            AppOpenAdLoader.getInstance().currentActivity = this;
            AppOpenAdLoader.getInstance().loadAd();
        }
        findViewById(R.id.imageView3).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(adShown){
                    return;
                }
                goHome();
            }
        }, VpnPrefs.getSplashAdWaitTime());

    }

    /**
     * The start button does not go through goHome. It finishes and then stores privacy_policy,
     * which still runs because finish only requests the close, so the next launch takes the ad
     * path in onCreate.
     */
    private void setupPrivacyText() {
        TextView privacyText = findViewById(R.id.tv_privacy);
        Button start = findViewById(R.id.btn_start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuidePolicyActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
                VpnPrefs.putBoolean("privacy_policy", true);
            }
        });
        String pText = getString(R.string.policy_tips);
        SpannableString ss = new SpannableString(pText);
        // The clickable span covers the whole policy text, draws it underlined in the given color,
        // and opens PrivacyPolicyActivity when tapped.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuidePolicyActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#099285"));
                ds.setUnderlineText(true);
            }
        }, 0, pText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the tap highlight, and the text is appended after a space
        // to the layout's text. LinkMovementMethod is what makes the span respond to taps.
        privacyText.setHighlightColor(0);
        privacyText.append(" ");
        privacyText.append(ss);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Uses a new NativeAdFallbackLoader for each call. On load it returns early if navigation
     * already happened, and goes home when the layout has no ad_layout or the ad is null.
     * Otherwise it counts the show, sets adShown so the timeout does not leave, and fills
     * ad_layout full screen with the ad, whose skip button goes home.
     */
    private void loadNativeAd(){
        NativeAdFallbackLoader nativeAdFallbackLoader = new NativeAdFallbackLoader();
        nativeAdFallbackLoader.loadNativeAd(new NativeAdCallback() {
            @Override
            public void onLoaded(UnifiedNativeAd nativeAd) {
                if(navigated){
                    return;
                }
                // adLayout is assigned only here, so onBackPressed sees null for the interstitial
                // and app-open types.
                adLayout = findViewById(R.id.ad_layout);
                if(adLayout == null){
                    goHome();
                    return;
                }
                if(nativeAd == null){
                    goHome();
                    return;
                }
                NativeAdHelper.incrementShowCount();
                adShown = true;
                UnifiedNativeAdView gAdView = NativeAdHelper.inflateAdLayout();
                NativeAdHelper.populateNativeAdView(nativeAd, gAdView);
                adLayout.removeAllViews();
                adLayout.addView(gAdView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                adLayout.setVisibility(View.VISIBLE);
                adLayout.animate().alpha(1f).setDuration(400).start();
                TextView skip = gAdView.findViewById(R.id.skip_ad);

                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goHome();
                    }
                });
                if (VpnPrefs.getBoolean("SPLASH_NATIVE_AD_SHOW_TIMER", false)) {
                    skip.setEnabled(false);
                    skip.post(createSkipCountdown(skip));
                }
            }

            @Override
            public void onFailed() {
                // Failure keeps the splash on screen for at least 3000 ms from startTime: a
                // failure at 1200 ms goes home 1800 ms later.
                long timePassed = System.currentTimeMillis() - startTime;
                if(timePassed < 3000){
                    findViewById(R.id.imageView3).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goHome();
                        }
                    }, 3000-timePassed);
                }else{
                    goHome();
                }
            }
        });
    }

    /**
     * Uses the shared InterstitialAdLoader. The callback's nativeAd argument is not used; the
     * loader's interstitialAd is shown instead, with a listener whose close goes home.
     */
    private void loadInterstitialAd(){
        InterstitialAdLoader interstitialAdLoader = InterstitialAdLoader.getInstance();
        interstitialAdLoader.loadAd(new NativeAdCallback() {
            @Override
            public void onLoaded(UnifiedNativeAd nativeAd) {
                if(navigated){
                    return;
                }
                // Setting adShown here makes the splash timeout skip goHome while the interstitial
                // is on screen.
                NativeAdHelper.incrementShowCount();
                adShown = true;
                InterstitialAdLoader.getInstance().interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed(){
                        super.onAdClosed();
                        // After this ad is shown, the screen is left only through this onAdClosed()
                        // override.
                        goHome();
                    }
                });
                InterstitialAdLoader.getInstance().interstitialAd.show();
            }

            @Override
            public void onFailed() {
                // Same 3000 ms minimum as the native failure path.
                long timePassed = System.currentTimeMillis() - startTime;
                if(timePassed < 3000){
                    findViewById(R.id.imageView3).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            goHome();
                        }
                    }, 3000-timePassed);
                }else{
                    goHome();
                }
            }
        });
    }


    /**
     * App-open callbacks: shown blocks the timeout, dismissed goes home, and a load failure uses
     * the same 3000 ms minimum.
     */
    @Override
    public void onShown() {
        adShown = true;
    }

    @Override
    public void onDismissed() {
        goHome();
    }

    /**
     * No action on load; loadAd already set showWhenLoaded and currentActivity on the loader.
     */
    @Override
    public void onLoaded() {

    }

    @Override
    public void onLoadFailed() {
        long timePassed = System.currentTimeMillis() - startTime;
        if(timePassed < 3000){
            findViewById(R.id.imageView3).postDelayed(new Runnable() {
                @Override
                public void run() {
                    goHome();
                }
            }, 3000-timePassed);
        }else{
            goHome();
        }
    }

    /**
     * super is never called, so back never closes this screen directly. The screen leaves only
     * when VpnPrefs allows back, the native ad overlay is visible and its countdown has ended; in
     * every other case back is ignored.
     */
    @Override
    public void onBackPressed() {
        if(!VpnPrefs.isAdCanBack()){
            return;
        }
        if(adLayout != null && adLayout.getVisibility() == View.VISIBLE
                && !countingDown){
            goHome();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as the application's current activity before any ad load starts.
        BaseApplication.getInstance().currentActivity = this;
        if (VpnPrefs.getBoolean("privacy_policy", false)) {
            setContentView(R.layout.activity_guide_policy_ad);
            // Ads load only when both the splash flag and NativeAdHelper.shouldShowAd allow it;
            // otherwise the screen waits a fixed 3000 ms and goes home.
            if(VpnPrefs.getBoolean("SPLASH_ENABLE", false) &&
                    NativeAdHelper.shouldShowAd()) {
                loadAd();
                return;
            }else{
                findViewById(R.id.imageView3).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goHome();
                    }
                }, 3000);
                return;
            }
        }
        setContentView(R.layout.activity_guide_policy);
        setupPrivacyText();
    }

    /**
     * Sets countingDown when the runnable is built. Each run shows the remaining seconds and
     * reposts after one second. A skip time of 2 shows 2, then 1; about 2 s after the first run,
     * skip is enabled again and the flag clears, so back may leave.
     */
    private Runnable createSkipCountdown(TextView skip) {
        countingDown = true;
        return new Runnable() {
            int time = VpnPrefs.getSkipAdTime();
            @Override
            @SuppressLint("StringFormatMatches")
            public void run() {
                if (time > 0) {
                    skip.setText(String.format(getString(R.string.skip_ad_format), time));
                    time--;
                    skip.postDelayed(this, 1000);
                } else {
                    countingDown = false;
                    skip.removeCallbacks(this);
                    skip.setText(BaseApplication.getInstance().getString(R.string.skip_ad));
                    skip.setEnabled(true);
                }
            }
        };
    }
}
