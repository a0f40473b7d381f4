/*
 * Reports heading changes from the orientation sensor: start registers for updates at UI rate,
 * stop unregisters, and each reading goes to the listener only when it differs from the previous
 * reading by more than one degree.
 */
package net.mirerex.cheyouyou.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器：把手机朝向(绕z轴的角度)报给监听者，用于地图上"我的位置"的方向箭头
 */
public class MapOrientationSensor implements SensorEventListener {

	private final SensorManager sensorManager;
	private OnOrientationListener onOrientationListener;
	private float lastX;

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}

	public MapOrientationSensor(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnOrientationListener(OnOrientationListener listener) {
		onOrientationListener = listener;
	}

	@SuppressWarnings("deprecation")
	public void start() {
		// Devices without the service or the sensor get no updates and no error.
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			float x = event.values[SensorManager.DATA_X];
			// 变化超过1度才通知，免得地图频繁重画
			if (Math.abs(x - lastX) > 1.0 && onOrientationListener != null) {
				onOrientationListener.onOrientationChanged(x);
			}
			// Updated on every reading, not only on reported ones, so 10.0, then 10.8, then 11.9
			// reports only 11.9; a wrap from 359.5 to 0.3 reports because the difference is 359.2.
			lastX = x;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
