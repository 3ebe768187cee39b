/*
 * A confirm dialog with no title bar, showing a title, a message, and yes and no buttons. Each
 * button only forwards to the listener set through its setter, and the setter also replaces the
 * button label when the text is non-null. Listeners must be set before the buttons are tapped, and
 * the dialog never dismisses itself.
 */
package com.raltatro.cuterun.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.raltatro.cuterun.R;

/**
 * 场景购买/设置确认框
 */
public class SceneDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnYes;
    private Button btnNo;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public SceneDialog(Context context) {
        super(context);
        // Must run before setContentView; it removes the window title, so the layout's own title
        // view is the only title shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_scene);
        initView();
        addListener();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        btnYes = (Button) findViewById(R.id.btn_yes);
        btnNo = (Button) findViewById(R.id.btn_no);
    }

    private void addListener() {
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesOnclickListener.onYesClick();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noOnclickListener.onNoClick();
            }
        });
    }

    /**
     * Writes into the layout's title view rather than the window title, which has been removed.
     */
    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    /**
     * Null text keeps the label from the layout, and the listener is replaced either way.
     */
    public void setYesOnclickListener(String text, onYesOnclickListener onYesOnclickListener) {
        if (text != null) {
            btnYes.setText(text);
        }
        yesOnclickListener = onYesOnclickListener;
    }

    public void setNoOnclickListener(String text, onNoOnclickListener onNoOnclickListener) {
        if (text != null) {
            btnNo.setText(text);
        }
        noOnclickListener = onNoOnclickListener;
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
