/*
 * Builds a banner from the appmsg_layout view, tinted with a Style's colour; show adds it to the
 * activity's content frame and posts its own removal after the Style's duration. The constructor
 * is private, so makeText is the only way to create one.
 */
package com.dalvetia.watercleanerservice.utiles;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvetia.watercleanerservice.R;

/**
 * A banner shown at the top of the activity's content, below the status-bar strip, for the style's duration.
 */
public class AppMsg {
    /**
     * The duration is in milliseconds, since show passes it to postDelayed.
     */
    public static final Style STYLE_ALERT = new Style(3000, 0xffff4444);

    private final Activity activity;
    private final TextView view;
    private final Style style;

    private AppMsg(Activity activity, TextView view, Style style) {
        this.activity = activity;
        this.view = view;
        this.style = style;
    }

    public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
        // Inflated with no parent, so its layout params come only from show; the cast needs the
        // layout's root to be a TextView.
        TextView view = (TextView) activity.getLayoutInflater().inflate(R.layout.appmsg_layout, null);
        view.setText(text);
        view.setBackgroundColor(style.color);
        return new AppMsg(activity, view, style);
    }

    public void show() {
        final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // Pushes the banner below the status-bar strip; this is 0 when the status-bar height
        // resource is not found.
        params.topMargin = SystemBarTintManager.getStatusBarHeight(activity);
        // The view must have no parent here, so one AppMsg can be on screen only once at a time.
        root.addView(view, params);
        // root is final so the delayed removal reaches the same parent the view was added to.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                root.removeView(view);
            }
        }, style.duration);
    }

    public static class Style {
        final int duration;
        final int color;

        public Style(int duration, int color) {
            this.duration = duration;
            this.color = color;
        }
    }
}
