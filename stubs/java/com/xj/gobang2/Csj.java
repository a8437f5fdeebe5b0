package com.xj.gobang2;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.xj.gobang2.activity.MainActivity;

/**
 * Stand-in for the ad wrapper: the ad service can't be had here, so no ad is ever shown. init does
 * nothing, cp (interstitial) shows nothing, and open (splash ad) goes on as the end of a splash ad
 * does: it opens MainActivity and closes the splash.
 */
public class Csj {

    public static void init(Activity activity) {
    }

    public void cp(Activity activity) {
    }

    public void open(Activity activity, LinearLayout halfSizeLayout, FrameLayout container) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
