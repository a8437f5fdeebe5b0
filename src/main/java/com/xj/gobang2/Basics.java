package com.xj.gobang2;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of every screen. onCreate sets the content from initLayout(), puts a top bar with imgLeft
 * and titleView above it when topView() is true, then runs initView, AdjustmentUI, setClick and
 * requestData in that order.
 */
public abstract class Basics extends FragmentActivity {

    protected String TAG = getClass().getSimpleName();
    protected TextView titleView;
    protected ImageView imgLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = getLayoutInflater().inflate(initLayout(), null);
        if (topView()) {
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
            LinearLayout bar = new LinearLayout(this);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setBackgroundColor(getResources().getColor(R.color.deepor));
            imgLeft = new ImageView(this);
            imgLeft.setPadding(size / 4, size / 4, size / 4, size / 4);
            bar.addView(imgLeft, size, size);
            titleView = new TextView(this);
            titleView.setTextSize(18);
            titleView.setTextColor(getResources().getColor(R.color.white));
            bar.addView(titleView);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, size);
            root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            setContentView(root);
        } else {
            setContentView(content);
        }
        initView();
        AdjustmentUI();
        setClick();
        requestData();
    }

    protected abstract int initLayout();

    protected abstract boolean topView();

    protected abstract void initView();

    protected abstract void AdjustmentUI();

    protected abstract void setClick();

    protected abstract void requestData();

    /** Dark (true) or light status bar icons; screens that draw under the status bar override it. */
    public void changStatusIconCollor(boolean setDark) {
    }
}
