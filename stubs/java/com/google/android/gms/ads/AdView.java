// Stand-in for the Google Mobile Ads SDK: banner view. A loaded banner shows a text made from its
// unit id; a tap on it reports a click.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String unitId;
    private AdListener listener;
    private AdSize size;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdSize(AdSize size) {
        this.size = size;
    }

    public void loadAd(AdRequest request) {
        request.answer(unitId, () -> {
            TextView text = new TextView(getContext());
            text.setText("Ad " + unitId);
            float density = getResources().getDisplayMetrics().density;
            removeAllViews();
            addView(text, new LayoutParams((int) (size.width * density), (int) (size.height * density)));
            setOnClickListener(view -> listener.onAdClicked());
            listener.onAdLoaded();
        }, listener::onAdFailedToLoad);
    }

    // Nothing refreshes or plays here, so there is nothing to pause.
    public void pause() {
    }

    public void resume() {
    }

    // A destroyed banner drops what it shows.
    public void destroy() {
        removeAllViews();
    }
}
