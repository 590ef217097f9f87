// Stand-in for the hlidskialf ShakeListener (not served by any registry): reports a shake of the device from the accelerometer.
package com.hlidskialf.android.hardware;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	private static final float FORCE_THRESHOLD = 8f;
	private static final int SHAKE_COUNT = 3;
	private static final long SHAKE_WINDOW_MS = 1000;

	private final SensorManager mSensorManager;
	private OnShakeListener mShakeListener;
	private float[] mLastValues;
	private int mShakeCount;
	private long mFirstShakeTime;

	public ShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void resume() {
		Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void pause() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		mLastValues = null;
		mShakeCount = 0;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float[] values = event.values.clone();
		if (mLastValues != null && change(values, mLastValues) > FORCE_THRESHOLD) {
			onShakeMove(SystemClock.uptimeMillis());
		}
		mLastValues = values;
	}

	private void onShakeMove(long now) {
		if (mShakeCount == 0 || now - mFirstShakeTime > SHAKE_WINDOW_MS) {
			mShakeCount = 0;
			mFirstShakeTime = now;
		}
		if (++mShakeCount >= SHAKE_COUNT) {
			mShakeCount = 0;
			if (mShakeListener != null) {
				mShakeListener.onShake();
			}
		}
	}

	private static float change(float[] values, float[] last) {
		float sum = 0;
		for (int i = 0; i < 3; i++) {
			sum += Math.abs(values[i] - last[i]);
		}
		return sum;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
