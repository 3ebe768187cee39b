/*
 * Hosts the libGDX star effect as a fragment. onCreateView builds the GL view with an 8-bit RGBA
 * surface and no motion sensors. When that view is a SurfaceView, it is placed on top and made
 * translucent so the layout below shows through. The add methods and the destroy-callback setter
 * pass straight to the single effect object created along with the fragment.
 */
package com.raltatro.cuterun.box2d;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

/**
 * 主界面上透明的Box2D星星层
 */
public class Box2DFragment extends AndroidFragmentApplication {
    private Box2dEffectView effectView = new Box2dEffectView();

    public Box2DFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        //透明背景
        config.r = config.g = config.b = config.a = 8;
        //不需要重力感应
        config.useAccelerometer = false;
        config.useCompass = false;
        View view = initializeForView(effectView, config);
        // A GL view that is not a SurfaceView gets no transparency setup here.
        if (view instanceof SurfaceView) {
            ((SurfaceView) view).setZOrderOnTop(true);
            ((SurfaceView) view).getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
        return view;
    }

    public void setOnBallDestroy(Box2dEffectView.OnBallDestroy onBallDestroy) {
        effectView.setOnBallDestroy(onBallDestroy);
    }

    public void addStar(boolean isLeft, boolean flag) {
        effectView.addStar(isLeft, flag);
    }

    public void addDiamond(boolean isLeft, boolean flag) {
        effectView.addDiamond(isLeft, flag);
    }
}
