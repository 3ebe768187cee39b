/*
 * A dialog with no title bar, an amount field and two buttons. The yes button parses the field as
 * a long and passes it to the yes listener, and the no button calls the no listener. The caller
 * sets both listeners through the setters, which can also relabel the buttons. Each listener must
 * be set before its button is tapped. The dialog does not dismiss itself.
 */
package com.raltatro.cuterun.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.raltatro.cuterun.R;

/**
 * 充值钻石弹框
 */
public class PayAddDialog extends Dialog {
    private EditText etCount;
    private Button btnYes;
    private Button btnNo;
    private OnNoOnclickListener noOnclickListener;
    private OnYesOnclickListener yesOnclickListener;

    public PayAddDialog(Context context) {
        super(context);
        // requestWindowFeature must be called before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay_add);
        initView();
        addListener();
    }

    private void initView() {
        etCount = (EditText) findViewById(R.id.et_count);
        btnYes = (Button) findViewById(R.id.btn_yes);
        btnNo = (Button) findViewById(R.id.btn_no);
    }

    private void addListener() {
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //未输入时为0
                long count = 0;
                try {
                    // Empty, non-numeric or out-of-range input leaves count at 0; negative numbers
                    // are passed through as entered.
                    count = Long.parseLong(etCount.getText().toString());
                } catch (NumberFormatException e) {
                }
                yesOnclickListener.onYesClick(count);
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
     * text为null时保留布局中的文字
     */
    public void setNoOnclickListener(String text, OnNoOnclickListener onNoOnclickListener) {
        if (text != null) {
            btnNo.setText(text);
        }
        noOnclickListener = onNoOnclickListener;
    }

    /**
     * Follows the same rule as setNoOnclickListener: null text keeps the button label from the
     * layout.
     */
    public void setYesOnclickListener(String text, OnYesOnclickListener onYesOnclickListener) {
        if (text != null) {
            btnYes.setText(text);
        }
        yesOnclickListener = onYesOnclickListener;
    }

    public interface OnNoOnclickListener {
        void onNoClick();
    }

    public interface OnYesOnclickListener {
        void onYesClick(long count);
    }
}
