/*
 * A full-width popup with album, camera and cancel entries. Choosing album or camera posts
 * SELECT_PHOTO_ALBUM or SELECT_PHOTO_CAMERA to the given handler. Any tap closes the popup.
 */
package com.raltatro.cuterun.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.raltatro.cuterun.R;
import com.raltatro.cuterun.util.Const;

/**
 * 选择头像的弹窗 结果通过handler发出
 */
public class PhotoPopWindow extends PopupWindow implements View.OnClickListener {
    private Handler handler;

    public PhotoPopWindow(Context context, Handler handler) {
        // Inflated without a parent; the last constructor argument makes the popup focusable.
        super(View.inflate(context, R.layout.pop_photo, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.handler = handler;
        //点击外部消失
        setOutsideTouchable(true);
        // On older Android versions, a touch outside closes the popup only when a background
        // drawable is set; the transparent ColorDrawable adds no visible backdrop.
        setBackgroundDrawable(new ColorDrawable(0));
        View view = getContentView();
        view.findViewById(R.id.tv_album).setOnClickListener(this);
        view.findViewById(R.id.tv_camera).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_album:
                handler.sendEmptyMessage(Const.SELECT_PHOTO_ALBUM);
                break;
            case R.id.tv_camera:
                handler.sendEmptyMessage(Const.SELECT_PHOTO_CAMERA);
                break;
        }
        // Cancel has no case of its own, so it only reaches dismiss.
        dismiss();
    }
}
