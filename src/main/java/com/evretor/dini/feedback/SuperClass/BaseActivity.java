package com.evretor.dini.feedback.SuperClass;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.evretor.dini.feedback.network.ConnectionStatus;

public abstract class BaseActivity extends AppCompatActivity {

    public static Typeface fontRegular;
    public static Typeface fontSemibold;
    public static Typeface fontBold;
    public boolean isRunning = false, isVisible = false;

    public abstract void initViews();

    public abstract void initListeners();

    public abstract void initData();

    public abstract void initToolbar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fonts are static and shared with the adapters; they are loaded before the init hooks,
        // so the first activity's views get them too.
        fontRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        fontSemibold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");

        // The views are sized from the screen, so its size is known before the init hooks.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ConnectionStatus.screenWidth = metrics.widthPixels;
        ConnectionStatus.screenHeight = metrics.heightPixels;

        // Subclasses build their views before attaching listeners, loading data and setting up the
        // toolbar.
        initViews();
        initListeners();
        initData();
        initToolbar();
    }
}
