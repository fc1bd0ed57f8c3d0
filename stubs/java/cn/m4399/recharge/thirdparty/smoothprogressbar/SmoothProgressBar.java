/*
 * The name under which the program uses the served castorflex SmoothProgressBar library
 * (com.github.castorflex.smoothprogressbar:library 1.1.0): a thin class over it, no copy of it.
 */
package cn.m4399.recharge.thirdparty.smoothprogressbar;

import android.content.Context;
import android.util.AttributeSet;

public class SmoothProgressBar extends fr.castorflex.android.smoothprogressbar.SmoothProgressBar {

    /**
     * Inflation only; the library also has a Context-only constructor.
     */
    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
