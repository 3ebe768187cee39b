/*
 * Runs a diamond top-up in two steps. pay builds an order string and runs the payment SDK's
 * PayTask on a worker thread, posting the raw result map to the handler under SDK_PAY_FLAG. The
 * handler's owner then passes that map to showPay. On success, showPay adds the bought count to
 * the user's diamond total, saves the user to Bmob, and posts SDK_PAY_END once the save succeeds.
 */
package com.raltatro.cuterun.biz;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.raltatro.cuterun.entity.UserEntity;
import com.raltatro.cuterun.util.Const;
import com.raltatro.cuterun.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

/**
 * 支付宝充值钻石
 */
public class PayBiz {
    private Handler handler;
    private Activity activity;

    public PayBiz(Handler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    /**
     * 发起支付，结果以SDK_PAY_FLAG发给handler
     */
    public void pay(long count) {
        //订单信息；RSA2_PRIVATE只是占位密钥，所以不签名
        final String orderInfo = "app_id=" + Const.APPID
                + "&biz_content={\"total_amount\":\"" + count + "\",\"subject\":\"充值钻石\",\"out_trade_no\":\"" + DateUtil.getDateTag() + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}"
                + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&timestamp=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
                + "&version=1.0";
        // payV2 blocks until the payment UI finishes, so it runs off the main thread; the result
        // comes back through the handler on the handler's own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                handler.sendMessage(handler.obtainMessage(Const.SDK_PAY_FLAG, result));
            }
        }).start();
    }

    /**
     * 处理支付结果：成功则把钻石加到用户上并保存
     */
    public void showPay(Object result, UserEntity user, long payCount) {
        // Only a resultStatus of "9000" counts as paid; any other or missing value shows the
        // failure toast.
        if ("9000".equals(((Map) result).get("resultStatus"))) {
            // The total is kept as a string, so a stored "120" plus a payCount of 30 is saved as
            // "150".
            user.setTotalDiamond(String.valueOf(Integer.parseInt(user.getTotalDiamond()) + payCount));
            user.update(user.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        handler.sendEmptyMessage(Const.SDK_PAY_END);
                    }
                }
            });
        } else {
            Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }
}
