/*
 * ImageView that spins using the connect_roate animation resource. Every constructor loads that
 * animation, so the field is set before startRotation or stopRotation runs. startRotation attaches
 * the animation to this view and starts it. stopRotation cancels that same Animation object.
 */
package com.fast.vpn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.free.superfast.vpn.proxy.R;

public class ServerRefreshView extends AppCompatImageView {

    private Animation rotateAnimation;

    public ServerRefreshView(Context context) {
        super(context);
        initAnimation();
    }

    private void initAnimation() {
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.connect_roate);
    }

    public void startRotation() {
        startAnimation(rotateAnimation);
    }

    public void stopRotation() {
        rotateAnimation.cancel();
    }

    public ServerRefreshView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public ServerRefreshView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimation();
    }

}
