/*
 * A LinearLayout that passes its width measure spec in place of the height one, so its height is
 * measured under the same constraint as its width; the constructors only forward to LinearLayout.
 */
package com.evretor.dini.feedback.Models;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GridViewLayout extends LinearLayout {
    public GridViewLayout(Context context) {
        super(context);
    }

    public GridViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); //Snap to width
    }
}
