package com.evretor.dini.feedback.SuperClass;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.a.d;

public abstract class BaseActivity extends d {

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

        // Subclasses build their views before attaching listeners, loading data and setting up the
        // toolbar.
        initViews();
        initListeners();
        initData();
        initToolbar();

        // The fonts are static and shared with the adapters; they are loaded only after the init
        // hooks, so they are still null during the first activity's hooks.
        fontRegular = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
        fontSemibold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");
    }
}
