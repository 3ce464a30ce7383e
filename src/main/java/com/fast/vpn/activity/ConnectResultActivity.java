/*
 * Drives a result screen that starts an elapsed-time counter, shows the current server's flag,
 * name and host from VpnController, runs a looping five-star rating sweep, and places ads.
 * onCreate calls setupViews, which fills the info, binds the stars, fills the inline adCard from
 * the first ready native source (or requests one and waits for onLoaded), and preloads ads for
 * other placements. onCreate then calls showConnectedAd for a full-layout native ad or an
 * interstitial. The adLayout overlay, the adCountingDown flag and the star animation chain share
 * state: closing the overlay by skip or back restarts the sweep from star1.
 */
package com.fast.vpn.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import app.ads.ConnectInterstitialAdCache;
import app.ads.ConnectNativeAdLoader;
import app.ads.DisconnectInterstitialAdCache;
import app.ads.InterstitialAdCache;
import app.ads.NativeAdCache;
import app.ads.NativeAdCallback;
import app.ads.NativeAdLoader;
import app.ads.NativeAdPreloader;
import app.ads.AppOpenAdManager;
import app.data.prefs.VpnPrefs;

import com.fast.vpn.base.BaseActivity;
import com.fast.vpn.base.BaseApplication;
import com.fast.vpn.utils.AppUtils;
import com.fast.vpn.utils.DrawableUtils;
import com.fast.vpn.utils.LifecycleTracker;
import com.fast.vpn.utils.NativeAdHelper;
import com.fast.vpn.utils.VpnController;
import com.free.superfast.vpn.proxy.R;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ConnectResultActivity extends BaseActivity implements View.OnClickListener, NativeAdCallback {

    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;
    private RelativeLayout adLayout;
    private CardView adCard;
    /**
     * Set once an ad view is added to adCard; onLoaded checks it so that a late load does not add
     * a second ad.
     */
    private boolean adShown = false;
    private AppCompatImageView serverIcon;
    /**
     * True from the moment a skip countdown is created until it reaches zero; onKeyDown refuses to
     * close the overlay while it is set.
     */
    private boolean adCountingDown;

    /**
     * Fills adCard from the first ready source, in the order NativeAdLoader, NativeAdCache,
     * NativeAdPreloader, and starts a NativeAdLoader load only when none is ready. The listener is
     * set before the checks, so a load started here, or one already running, reports to onLoaded.
     */
    private void loadAd() {
        if (VpnPrefs.getBoolean("con_page_enable", false) &&
                NativeAdHelper.shouldShowAd()) {
            NativeAdLoader.getInstance().listener = ConnectResultActivity.this;
            if (NativeAdLoader.getInstance().isAdReady()) {
                showNativeAd(NativeAdLoader.getInstance().takeNativeAd());
                return;
            }
            if(NativeAdCache.getInstance().isAdReady()){
                showNativeAd(NativeAdCache.getInstance().takeNativeAd());
                return;
            }
            if(NativeAdPreloader.getInstance().isAdReady()){
                UnifiedNativeAd ad = NativeAdPreloader.getInstance().takeNativeAd();
                // If the preloader reports ready but hands back null, nothing is shown and no load
                // is started.
                if(ad != null){
                    showNativeAd(ad);
                }
                return;
            }
            NativeAdLoader.getInstance().loadAd();
        }
    }


    private void bindStars() {
        star1 = findViewById(R.id.iv_score1);
        star2 = findViewById(R.id.iv_score2);
        star3 = findViewById(R.id.iv_score3);
        star4 = findViewById(R.id.iv_score4);
        star5 = findViewById(R.id.iv_score5);
    }

    /**
     * Starts the timer at zero and writes the server's flag, name and host into the info views.
     */
    private void setupInfo() {
        final Chronometer timer = findViewById(R.id.timer);
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Elapsed time is measured against the wall-clock base set below, and the listener
                // replaces the shown text on every tick. Formatting the count as a Date in UTC
                // turns it into a duration: 3,725,000 ms shows 01 : 02 : 05. HH is the hour of
                // day, so the hours start again at 00 after 24 hours.
                long elapsedMillis = System.currentTimeMillis() - chronometer.getBase();
                Date dt = new Date(elapsedMillis);
                SimpleDateFormat sdf = new SimpleDateFormat("HH : mm : ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                timer.setText(sdf.format(dt));
            }
        });
        // The base is set before start, so the first tick reads close to 00 : 00 : 00.
        timer.setBase(System.currentTimeMillis());
        timer.start();

        serverIcon = findViewById(R.id.server_icon);
        Drawable flag = DrawableUtils.getFlagDrawable(this, VpnController.getInstance().getServer().countryCode);
        // The generic list icon is used when no flag drawable exists for the country code, or when
        // the server's name equals the default server name string; otherwise the flag is shown.
        if (flag == null || VpnController.getInstance().getServer().name.equals(BaseApplication.getInstance().getString(R.string.server_name_default))) {
            serverIcon.setImageDrawable(DrawableUtils.getDrawable(this, R.drawable.fastest_server_list));
        } else {
            serverIcon.setImageDrawable(flag);
        }

        // The name and host views keep their layout text when the value is null or empty.
        if (!TextUtils.isEmpty(VpnController.getInstance().getServer().name)) {
            ((TextView) findViewById(R.id.country_name)).setText(VpnController.getInstance().getServer().name);
        }
        if (!TextUtils.isEmpty(VpnController.getInstance().getServer().host)) {
            ((TextView) findViewById(R.id.country_ip)).setText(VpnController.getInstance().getServer().host);
        }
    }

    /**
     * Order matters here: adCard must be found before loadAd may call showNativeAd, and the star
     * fields must be bound before onCreate starts animateStar.
     */
    private void setupViews() {
        adLayout = findViewById(R.id.ad_layout);
        adCard = findViewById(R.id.ad);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupInfo();
        bindStars();
        loadAd();
        // Preloads for the disconnect placement. Type 1 fills the shared NativeAdCache; any other
        // type fills the disconnect interstitial cache. Each load gets a null callback.
        if (VpnPrefs.getBoolean("disconnected_enable", false)&&
                NativeAdHelper.shouldShowAd()) {
            if (VpnPrefs.getDisconnectAdType() == 1) {
                NativeAdCache.getInstance().loadAd(null);
            } else {
                DisconnectInterstitialAdCache.getInstance().loadAd(null);
            }
        }
        // Preloads for the RELIVE placement by hot-start type: 0 uses the native preloader, 1 the
        // interstitial cache, 2 the app-open manager; other values load nothing.
        if (VpnPrefs.getBoolean("RELIVE_ENABLE", false) &&
                NativeAdHelper.shouldShowAd()) {
            if (VpnPrefs.getAdOpenTypeHotstart() == 0) {
                NativeAdPreloader.getInstance().loadAd(null);
            } else if (VpnPrefs.getAdOpenTypeHotstart() == 1) {
                InterstitialAdCache.getInstance().loadAd(null);
            } else if (VpnPrefs.getAdOpenTypeHotstart() == 2) {
                AppOpenAdManager.getInstance().loadAd();
            }

        }

    }

    /**
     * Returns true only when a native ad was placed in adLayout. The interstitial branch shows an
     * ad but still returns false, and onCreate ignores the result. Nothing happens while
     * LifecycleTracker reports the app is not in the foreground.
     */
    private boolean showConnectedAd(){
        if (VpnPrefs.getBoolean("CONNECTED_ENABLE", false)
                && NativeAdHelper.shouldShowAd()) {

            if(!LifecycleTracker.foreground){
                return false;
            }

            // Type 1 takes the first ready native ad from ConnectNativeAdLoader, then
            // NativeAdCache, then NativeAdPreloader. loadAd ran earlier in setupViews, so adCard
            // may already have taken an ad from the last two.
            if (VpnPrefs.getConnectedAdType() == 1) {
                if (ConnectNativeAdLoader.getInstance().isAdReady()) {
                    return showAdInLayout(ConnectNativeAdLoader.getInstance().takeNativeAd());
                }
                if (NativeAdCache.getInstance().isAdReady()) {
                    return showAdInLayout(NativeAdCache.getInstance().takeNativeAd());
                }
                if(NativeAdPreloader.getInstance().isAdReady()){
                    return showAdInLayout(NativeAdPreloader.getInstance().takeNativeAd());
                }
            } else if (VpnPrefs.getConnectedAdType() == 0) {
                if (ConnectInterstitialAdCache.getInstance().isAdReady()) {
                    ConnectInterstitialAdCache.getInstance().takeAd().show();
                    NativeAdHelper.incrementShowCount();
                }else if(DisconnectInterstitialAdCache.getInstance().isAdReady()){
                    DisconnectInterstitialAdCache.getInstance().takeAd().show();
                    NativeAdHelper.incrementShowCount();
                }else if(InterstitialAdCache.getInstance().isAdReady()){
                    InterstitialAdCache.getInstance().takeAd().show();
                    NativeAdHelper.incrementShowCount();
                }
            }
        }
        return false;
    }

    /**
     * On a rating tap, star N and every star before it turn yellow and the rest turn grey. Only
     * the tapped star replays its animation, with clicked set, so the sweep chain does not
     * continue. Stars 1 to 4 show a thanks toast; star 5 instead stores fivestar and calls
     * AppUtils.openPlayStoreUpdate. Click listeners are attached only by animateStar's delayed
     * task, so taps do nothing before then.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_score1) {
            star1.setImageResource(R.drawable.vpn_star_yellow);
            star2.setImageResource(R.drawable.vpn_star_grey);
            star3.setImageResource(R.drawable.vpn_star_grey);
            star4.setImageResource(R.drawable.vpn_star_grey);
            star5.setImageResource(R.drawable.vpn_star_grey);
            animateStar(star1, true);

            Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.iv_score2) {
            star1.setImageResource(R.drawable.vpn_star_yellow);
            star2.setImageResource(R.drawable.vpn_star_yellow);
            star3.setImageResource(R.drawable.vpn_star_grey);
            star4.setImageResource(R.drawable.vpn_star_grey);
            star5.setImageResource(R.drawable.vpn_star_grey);
            animateStar(star2, true);
            Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.iv_score3) {
            star1.setImageResource(R.drawable.vpn_star_yellow);
            star2.setImageResource(R.drawable.vpn_star_yellow);
            star3.setImageResource(R.drawable.vpn_star_yellow);
            star4.setImageResource(R.drawable.vpn_star_grey);
            star5.setImageResource(R.drawable.vpn_star_grey);
            animateStar(star3, true);
            Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();

        } else if (v.getId() == R.id.iv_score4) {
            star1.setImageResource(R.drawable.vpn_star_yellow);
            star2.setImageResource(R.drawable.vpn_star_yellow);
            star3.setImageResource(R.drawable.vpn_star_yellow);
            star4.setImageResource(R.drawable.vpn_star_yellow);
            star5.setImageResource(R.drawable.vpn_star_grey);
            animateStar(star4, true);
            Toast.makeText(this, R.string.rate_thanks, Toast.LENGTH_SHORT).show();

        } else if (v.getId() == R.id.iv_score5) {
            star1.setImageResource(R.drawable.vpn_star_yellow);
            star2.setImageResource(R.drawable.vpn_star_yellow);
            star3.setImageResource(R.drawable.vpn_star_yellow);
            star4.setImageResource(R.drawable.vpn_star_yellow);
            star5.setImageResource(R.drawable.vpn_star_yellow);
            animateStar(star5, true);
            VpnPrefs.putBoolean("fivestar", true);
            AppUtils.openPlayStoreUpdate();

        }
    }

    /**
     * showConnectedAd runs after setupViews so that adLayout and the star fields exist. The sweep
     * starts at star1 even if an overlay ad now covers it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_con_succ);
        setupViews();
        showConnectedAd();
        animateStar(star1, false);
    }

    /**
     * The loader is a shared singleton. Its listener is cleared only when it still points here, so
     * a later load cannot call into this destroyed screen, and a listener registered afterwards by
     * anything else stays attached.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (NativeAdLoader.getInstance().listener == this) {
            NativeAdLoader.getInstance().listener = null;
        }
    }

    /**
     * While the overlay ad is visible, back is always consumed. It closes the overlay and restarts
     * the sweep only when VpnPrefs allows back and the skip countdown has ended. When the overlay
     * is hidden or absent, the default back handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && adLayout != null && adLayout.getVisibility() == View.VISIBLE) {
            if(VpnPrefs.isAdCanBack() && !adCountingDown){
                animateStar(star1, false);
                adLayout.setVisibility(View.GONE);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A null ad is ignored and adShown stays false, so a later onLoaded can still fill the card.
     * The view is inflated with the application context and no parent, which is why layout params
     * are passed to addView.
     */
    private void showNativeAd(UnifiedNativeAd nativeAd) {
        if (nativeAd != null) {
            UnifiedNativeAdView nativeAdView;
            nativeAdView = (UnifiedNativeAdView) LayoutInflater.from(BaseApplication.getInstance())
                    .inflate(R.layout.con_page_ad_layout, null);
            adShown = true;
            NativeAdHelper.populateNativeAdView(nativeAd, nativeAdView);
            adCard.addView(nativeAdView,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adCard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces adLayout's children with a populated native ad view and wires its skip button to
     * hide the overlay and restart the sweep. It then fades the overlay in over 200 ms. Returns
     * false for a null ad or when any exception is thrown; the exception is swallowed.
     */
    private boolean showAdInLayout(UnifiedNativeAd nativeAd){
        try{
            UnifiedNativeAdView adView = NativeAdHelper.inflateAdLayout();
            if(nativeAd != null){
                NativeAdHelper.populateNativeAdView(nativeAd, adView);
                adLayout.removeAllViews();
                adLayout.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                TextView skip = adView.findViewById(R.id.skip_ad);
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        animateStar(star1, false);
                        adLayout.setVisibility(View.GONE);
                    }
                });

                adLayout.setVisibility(View.VISIBLE);
                adLayout.animate().alpha(1f).setDuration(200).start();
                // With the timer option on, skip stays disabled and ignores taps until the
                // countdown runnable enables it again.
                if (VpnPrefs.getBoolean("SPLASH_NATIVE_AD_SHOW_TIMER", false)) {
                    skip.setEnabled(false);
                    skip.post(createSkipCountdown(skip));
                }

                return true;
            }
        }catch (Exception ignored){
        }
        return false;
    }


    /**
     * Sets adCountingDown as soon as the runnable is built, before it first runs. Each run shows
     * the remaining seconds and reposts itself one second later. With a skip time of 3, the text
     * reads 3, 2, 1; on the fourth run, about 3 s after the first, the flag clears and skip is
     * enabled. A skip time of 0 or less enables skip on the first run.
     */
    private Runnable createSkipCountdown(TextView skip) {
        adCountingDown = true;
        return new Runnable() {
            int time = VpnPrefs.getSkipAdTime();
            @Override
            @SuppressLint("StringFormatMatches")
            public void run() {
                if (time > 0) {
                    skip.setText(String.format(BaseApplication.getInstance().getString(R.string.skip_ad_format), time));
                    time--;
                    skip.postDelayed(this, 1000);
                } else {
                    adCountingDown = false;
                    // Removes any pending copy of this runnable before the final state is set.
                    skip.removeCallbacks(this);
                    skip.setText(BaseApplication.getInstance().getString(R.string.skip_ad));
                    skip.setEnabled(true);
                }
            }
        };
    }

    /**
     * Plays the star_show animation on one star. When clicked is false, the end of the animation
     * lights the next star and animates it, giving a chain from 1 to 5 that then greys all five
     * and stops. star1 is set yellow on every call. Each call also posts a task for 1400 ms later;
     * for unclicked calls it attaches this activity as click listener to all five stars, so rating
     * taps start working 1400 ms after the first sweep step.
     */
    public void animateStar(final ImageView star, boolean clicked) {
        star1.setImageResource(R.drawable.vpn_star_yellow);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.star_show);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                int id = star.getId();
                // Clicked animations end without chaining, which leaves the colors set by onClick.
                if (!clicked) {
                    if (id == R.id.iv_score1) {
                        star2.setImageResource(R.drawable.vpn_star_yellow);
                        animateStar(star2, false);
                    } else if (id == R.id.iv_score2) {
                        star3.setImageResource(R.drawable.vpn_star_yellow);
                        animateStar(star3, false);
                    } else if (id == R.id.iv_score3) {
                        star4.setImageResource(R.drawable.vpn_star_yellow);
                        animateStar(star4, false);
                    } else if (id == R.id.iv_score4) {
                        star5.setImageResource(R.drawable.vpn_star_yellow);
                        animateStar(star5, false);
                    } else if (id == R.id.iv_score5) {
                        star1.setImageResource(R.drawable.vpn_star_grey);
                        star2.setImageResource(R.drawable.vpn_star_grey);
                        star3.setImageResource(R.drawable.vpn_star_grey);
                        star4.setImageResource(R.drawable.vpn_star_grey);
                        star5.setImageResource(R.drawable.vpn_star_grey);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        star1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!clicked) {
                    star1.setOnClickListener(ConnectResultActivity.this);
                    star2.setOnClickListener(ConnectResultActivity.this);
                    star3.setOnClickListener(ConnectResultActivity.this);
                    star4.setOnClickListener(ConnectResultActivity.this);
                    star5.setOnClickListener(ConnectResultActivity.this);
                }
            }
        }, 1400);

        star.startAnimation(animation);

    }

    /**
     * Called by NativeAdLoader after a load started in loadAd. It ignores the passed ad and takes
     * one from the loader instead, and the adShown check keeps a second ad out of adCard.
     */
    @Override
    public void onLoaded(UnifiedNativeAd nativeAd) {
        if(!adShown)
            showNativeAd(NativeAdLoader.getInstance().takeNativeAd());
    }

    /**
     * Nothing is retried on failure; adCard simply receives no ad.
     */
    @Override
    public void onFailed() {

    }
}
