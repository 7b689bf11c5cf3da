package app.view.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {

    /**
     * A shake needs three fast samples, each within 300 ms of the previous fast one; reported
     * shakes are at least 600 ms apart.
     */
    private static final int REQUIRED_SHAKES = 3;
    private static final float SHAKE_THRESHOLD = 400.0f;
    private static final long MAX_MOVEMENT_BETWEEN_SHAKE_SAMPLES_MS = 300;
    private static final long MIN_SHAKE_WINDOW = 600;
    private static final long MIN_TIME_BETWEEN_SAMPLES_MS = 100;

    private ShakeListener listener;
    private long lastShakeTime;
    private long lastMovementTime;
    private long lastSampleTime;
    /**
     * These start values make the first sample compare against a sum of -3, and a lastSampleTime
     * of 0 lets it past the 100 ms gate.
     */
    private float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;
    private int shakeCount = 0;

    public ShakeDetector(ShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent se) {
        // Stop if we're not an accelerometer
        if (se.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;

        float[] values = se.values;

        long curTime = System.currentTimeMillis();

        // Reset counter if we've exceeded the max movement limit
        if (curTime - lastMovementTime > MAX_MOVEMENT_BETWEEN_SHAKE_SAMPLES_MS) {
            shakeCount = 0;
        }

        if ((curTime - lastSampleTime) > MIN_TIME_BETWEEN_SAMPLES_MS) {
            long diffTime = curTime - lastSampleTime;
            // Calculate movement speed since the last sample
            float speed = Math.abs(values[0] + values[1] + values[2] - lastX - lastY - lastZ) / diffTime * 10000;
            if (speed > SHAKE_THRESHOLD) {
                shakeCount++;
                // Make sure we require at least three shake samples within the threshold
                if (shakeCount >= REQUIRED_SHAKES) {
                    // Make sure the window of time between shakes is at least n milliseconds
                    if (curTime - lastShakeTime > MIN_SHAKE_WINDOW) {
                        // Inside the 600 ms window shakeCount is not reset, so the next fast
                        // sample can fire once the window has passed.
                        lastShakeTime = curTime;
                        shakeCount = 0;
                        // Register a shake
                        if (listener != null) {
                            listener.onShake();
                        }
                    }
                }
                lastMovementTime = curTime;
            }
            // Set our latest sample position
            lastSampleTime = curTime;
            lastX = values[0];
            lastY = values[1];
            lastZ = values[2];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor se, int accuracy) {
        // ignore
    }
}
