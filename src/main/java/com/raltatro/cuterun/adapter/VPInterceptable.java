/*
 * A ViewPager whose paging can be switched off. When the flag is true, both touch hooks return
 * false without calling the pager, so a swipe can neither start nor continue. When it is false,
 * the pager handles touches as usual.
 */
package com.raltatro.cuterun.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动的ViewPager
 */
public class VPInterceptable extends ViewPager {
    private boolean isIntercept = false;//true时禁止滑动

    public VPInterceptable(Context context) {
        super(context);
    }

    public VPInterceptable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntercept(boolean intercept) {
        isIntercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isIntercept && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !isIntercept && super.onTouchEvent(ev);
    }
}
