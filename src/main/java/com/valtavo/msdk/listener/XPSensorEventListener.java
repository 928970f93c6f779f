/*
 * Keeps one accelerometer listener for the whole process, taking its SensorManager from the
 * application context. Registration happens in setOnShakeListener only while not yet registered,
 * so repeated calls just swap the target. stop unregisters the listener and clears the target.
 * onSensorChanged treats any single axis beyond 17 m/s² as a shake and reports at most one per
 * second.
 */
package com.valtavo.msdk.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.startobj.util.log.SOLogUtil;

/**
 * 摇一摇监听: a shared accelerometer listener. setOnShakeListener() starts listening and replaces
 * any earlier listener; stop() stops listening.
 */
public class XPSensorEventListener implements SensorEventListener {

    private static final String TAG = XPSensorEventListener.class.getName();
    // 加速度阈值 m/s²
    private static final float SHAKE_THRESHOLD = 17f;
    // 两次摇一摇最小间隔 ms, so one shake is reported once
    private static final long SHAKE_INTERVAL = 1000;

    private static XPSensorEventListener instance;

    private SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;
    private boolean isRegistered = false;
    private long mLastShakeTime;

    private XPSensorEventListener(Context context) {
        mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static XPSensorEventListener getInstance(Context context) {
        if (instance == null) {
            synchronized (XPSensorEventListener.class) {
                if (instance == null) {
                    instance = new XPSensorEventListener(context);
                }
            }
        }
        return instance;
    }

    // 注册摇一摇监听
    public void setOnShakeListener(OnShakeListener listener) {
        SOLogUtil.d(TAG, "setOnShakeListener()");
        mOnShakeListener = listener;
        if (!isRegistered) {
            Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // With no accelerometer or a failed registration this returns false, so the flag stays
            // false and a later call tries again.
            isRegistered = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    // 注销摇一摇监听
    public void stop() {
        SOLogUtil.d(TAG, "stop()");
        mSensorManager.unregisterListener(this);
        isRegistered = false;
        mOnShakeListener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Each axis is checked alone and includes gravity, about 9.8 at rest. E.g. x = 18 passes,
        // but x = 12 with y = 12 does not, though their combined magnitude is near 17.
        if (Math.abs(x) > SHAKE_THRESHOLD || Math.abs(y) > SHAKE_THRESHOLD || Math.abs(z) > SHAKE_THRESHOLD) {
            long now = System.currentTimeMillis();
            // Readings within 1000 ms of the last reported shake are dropped and do not move the
            // window. E.g. peaks at 0, 600 and 1100 ms report at 0 and 1100.
            if (now - mLastShakeTime < SHAKE_INTERVAL) {
                return;
            }
            mLastShakeTime = now;
            SOLogUtil.d(TAG, "onShake()");
            // The target is null after stop when a late event still arrives.
            if (mOnShakeListener != null) {
                mOnShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
