/*
 * Counts today's steps from the hardware step counter and serves the total to clients over a
 * Messenger. onCreate opens the step database, loads today's saved total and registers for counter
 * events. Each event adds the difference from the previous reading to the total and writes it back
 * under today's date. A client sends MSG_FROM_CLIENT with replyTo set and receives MSG_FROM_SERVER
 * with the total under the "step" key. Both the sensor events and the handler run on the main
 * thread.
 */
package com.raltatro.cuterun.service;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.raltatro.cuterun.util.Const;
import com.raltatro.cuterun.util.DateUtil;
import com.raltatro.cuterun.util.DbUtils;

/**
 * 计步服务：用计步传感器统计当天步数，存入数据库，通过Messenger回复给界面
 */
public class StepService extends Service implements SensorEventListener {
    private SensorManager sensorManager;
    private SQLiteDatabase db;
    private String today;
    private int step;//今日步数
    private int lastValue = -1;//上次传感器读数(开机以来的步数)，-1表示还没有读数

    private Messenger messenger = new Messenger(new StepHandler());

    class StepHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any other message code is ignored and gets no reply.
            if (msg.what == Const.MSG_FROM_CLIENT) {
                // The date is checked before replying, so a request made after midnight reports
                // the new day's total rather than yesterday's.
                checkDate();
                Message reply = Message.obtain(null, Const.MSG_FROM_SERVER);
                Bundle bundle = new Bundle();
                bundle.putInt("step", step);
                reply.setData(bundle);
                try {
                    // The client must set replyTo, because the reply is sent to that Messenger.
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //读取今天已保存的步数
        db = DbUtils.createDb(this, Const.USER_DB_NAME);
        today = DateUtil.getTodayDate();
        step = DbUtils.getStep(db, today);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 到了新的一天，步数从0开始
     */
    private void checkDate() {
        if (!today.equals(DateUtil.getTodayDate())) {
            today = DateUtil.getTodayDate();
            step = DbUtils.getStep(db, today);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The counter reports the steps since boot as a float.
        int value = (int) event.values[0];
        //第一次读数只作为基准
        if (lastValue >= 0) {
            checkDate();
            // Example: readings of 1000 and then 1012 add 12 steps, which are saved under today's
            // date at once.
            step += value - lastValue;
            DbUtils.saveStep(db, today, step);
        }
        // Updated on every event, so each difference covers only the steps since the previous
        // event; the first event after the service starts adds nothing.
        lastValue = value;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients that bind receive this Messenger's binder and reach StepHandler through it.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before closing the database, so no late event writes to a closed handle.
        sensorManager.unregisterListener(this);
        db.close();
    }
}
