/*
 * Draws the connect button's backdrop according to state. Disconnected and connected draw a
 * translucent disc with a solid inner circle at 46% or 61% of maxRadius. Connecting animates a
 * ring spreading out from baseRadius and redraws every interval ms. The show methods switch state,
 * toggle the icon, loading indicator and chronometer, and request a redraw.
 */
package com.fast.vpn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.free.superfast.vpn.proxy.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ConnectView extends View {

    private float centerX;
    private float centerY;
    /**
     * This class never sets timer, iconView or loadingView; the owner must assign them before
     * calling any show method.
     */
    public Chronometer timer;
    public ImageView iconView;
    public AVLoadingIndicatorView loadingView;

    private int state = 1;//1 stand for disconnected,2 for connecting, 3 for connected;

    private int baseRadius = 100;
    private int step = 5;
    /**
     * onSizeChanged replaces this with half the view's width, so the attribute value matters only
     * before the first layout.
     */
    private int maxRadius = 80;

    /**
     * The cast applies to 1000f, then integer division gives 1000 / 30 = 33 ms between frames.
     */
    private int interval = (int) 1000f / 30;
    /**
     * Parallel lists of the ring's growth beyond baseRadius and its alpha. They start as [0] and
     * [255].
     */
    private List<Integer> radii = new ArrayList<>();
    private List<Integer> alphas = new ArrayList<>();

    private Paint ringPaint;

    private Paint fillPaint;

    public ConnectView(Context context) {
        this(context, null, 0);
    }

    public void showConnected() {
        iconView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.hide();
        state = 3;
        timer.setVisibility(View.VISIBLE);
        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Base and tick both use System.currentTimeMillis, so the difference is the
                // elapsed time. Formatted as a UTC time of day it reads as a duration: 3,725,000
                // ms shows "01 : 02 : 05". It wraps to 00 after 24 hours.
                long time = System.currentTimeMillis() - chronometer.getBase();
                Date date = new Date(time);
                SimpleDateFormat sdf = new SimpleDateFormat("HH : mm : ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                timer.setText(sdf.format(date));
            }
        });
        timer.setBase(System.currentTimeMillis());
        timer.start();
        postInvalidate();
    }

    public void showDisconnected() {
        timer.stop();
        timer.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadingView.hide();
        iconView.setVisibility(View.VISIBLE);
        state = 1;
        postInvalidate();
    }

    public void showConnecting() {
        iconView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.smoothToShow();
        state = 2;
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == 2) {
            for (int i = 0; i < radii.size(); i++) {
                int alpha = alphas.get(i);
                fillPaint.setAlpha(alpha);
                int radius = radii.get(i);
                canvas.drawCircle(centerX, centerY, baseRadius + radius, fillPaint);
                // The ring grows and fades by step per frame, with alpha clamped at 1, until it
                // passes maxRadius - baseRadius. With width 400, baseRadius 100 and step 5, it is
                // drawn from radius 100 to 195 while alpha falls from 255 to 160.
                if (alpha <= 0 || radius > maxRadius - baseRadius) {
                    continue;
                }
                alpha = (alpha - step > 0) ? alpha - step : 1;
                alphas.set(i, alpha);
                radii.set(i, radius + step);
            }
            // At the limit, the oldest entry is dropped and a fresh one starts at 0 and 255. One
            // entry is removed for each one added, so the lists keep a single ring. If maxRadius
            // is not above baseRadius, this resets every frame.
            int radius = radii.get(radii.size() - 1);
            if (radius >= maxRadius - baseRadius) {
                alphas.remove(0);
                radii.remove(0);
                radii.add(0);
                alphas.add(255);
            }
            canvas.drawCircle(centerX, centerY, baseRadius, ringPaint);
            // Only this branch schedules another frame, so the animation stops once state changes.
            postInvalidateDelayed(interval);
        } else if (state == 3) {
            fillPaint.setAlpha(76);
            canvas.drawCircle(centerX, centerY, maxRadius * 0.92f, fillPaint);
            canvas.drawCircle(centerX, centerY, maxRadius * 0.61f, ringPaint);
        } else {
            fillPaint.setAlpha(76);
            canvas.drawCircle(centerX, centerY, maxRadius * 0.92f, fillPaint);
            canvas.drawCircle(centerX, centerY, maxRadius * 0.46f, ringPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // w / 2 is integer division before widening, so an odd width such as 401 centers at 200.0.
        centerX = w / 2;
        centerY = h / 2;
        maxRadius = getWidth() / 2;
    }

    public ConnectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConnectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpreadView, defStyleAttr, 0);
        baseRadius = a.getInt(R.styleable.SpreadView_spread_base_radius, baseRadius);
        maxRadius = a.getInt(R.styleable.SpreadView_spread_max_radius, maxRadius);

        int ringColor = a.getColor(R.styleable.SpreadView_spread_ring_color, ContextCompat.getColor(context, R.color.color_527DA0));
        int fillColor = a.getColor(R.styleable.SpreadView_spread_fill_color, ContextCompat.getColor(context, R.color.color_527DA0));
        step = a.getInt(R.styleable.SpreadView_spread_step, step);
        interval = a.getInt(R.styleable.SpreadView_spread_interval, interval);

        a.recycle();

        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setAntiAlias(true);

        alphas.add(255);
        radii.add(0);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setAlpha(255);
        fillPaint.setColor(fillColor);
    }

}
