/*
 * Detects shakes from the accelerometer and reports them to one listener, through a single shared
 * instance bound to the application context. Callers fetch the instance, set the listener, then
 * call registerListener to start receiving sensor events and unregisterListener to stop. Between
 * those calls onSensorChanged does the detection and the rate limiting.
 */
package com.synono.sdk.openapi.base.open.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测（加速度传感器，基于应用上下文，全局一个实例）
 */
public class ShakeUtils implements SensorEventListener {

    private static final float SHAKE_THRESHOLD = 12f;  // 超出重力加速度的阈值(m/s²)
    private static final long SHAKE_INTERVAL = 1000;  // 两次摇一摇最小间隔(ms)

    public volatile static ShakeUtils instance;
    public Context context;
    public SensorManager sensorManager;
    public OnShakeListener onShakeListener;
    /**
     * Wall-clock time of the last reported shake; it starts at 0, so the first strong enough event
     * always passes the interval check.
     */
    public long lastShakeTime;

    private ShakeUtils(Context context) {
        this.context = context;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * 上下文为空时使用 AppUtils 保存的应用上下文
     */
    public static ShakeUtils getInstance(Context context) {
        // Normalising to the application context means activity contexts from one app map to the
        // same instance instead of replacing it.
        Context app = (context != null ? context : AppUtils.getContext()).getApplicationContext();
        // A different application context from the stored one replaces the instance with a new
        // one.
        if (instance == null || instance.context != app) {  // 第一次检测
            synchronized (ShakeUtils.class) { // 加锁
                if (instance == null || instance.context != app) {  // 第二次检测
                    instance = new ShakeUtils(app);
                }
            }
        }
        return instance;
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.onShakeListener = listener;
    }

    /**
     * 注册传感器监听
     */
    public void registerListener() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A device without an accelerometer gets no registration and so never reports a shake.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * 注销传感器监听
     */
    public void unregisterListener() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Deviation of the acceleration magnitude from gravity, so a still device gives about 0 in
        // any orientation; a magnitude of 25 gives about 15.2, which is above the threshold of 12.
        double beyond = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        long now = System.currentTimeMillis();
        // Both conditions must hold, so an event only 800 ms after the last shake is dropped even
        // if it is strong.
        if (beyond > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
            lastShakeTime = now;
            if (onShakeListener != null) {
                onShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 摇一摇回调
     */
    public interface OnShakeListener {
        void onShake();
    }

}
