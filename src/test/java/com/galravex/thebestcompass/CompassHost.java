/*
 * Runs MainActivity under Robolectric as a device would host it. start fits the simulated device
 * with sensors and a GPS state before building the activity, sense and fix push readings and fixes
 * through the system services' shadows, and text reads back a shown field. run drives these from
 * system properties in that order, prints what the screen then shows, and stops the activity's
 * timeout thread. MainActivityTest reuses the same static helpers.
 */
package com.galravex.thebestcompass;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part, which Android does on a device and Robolectric does here: the README's start
 * command runs it. Options, as -D properties: gravity=x,y,z and magnetic=x,y,z (readings),
 * without=accelerometer or without=magnetometer (a sensor left out), fix=latitude,longitude,altitude
 * (a GPS fix), gps=off (GPS switched off).
 */
@RunWith(RobolectricTestRunner.class)
public class CompassHost {

	/** Gives the device its sensors and GPS state, then builds the screen through create, start and resume. */
	static ActivityController<MainActivity> start(boolean accelerometer, boolean magnetometer, boolean gps) {
		// Sensors are added before the activity is built, so they are already present through
		// create, start and resume; a sensor left out makes getDefaultSensor return null, which
		// sense relies on.
		Context context = RuntimeEnvironment.getApplication();
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (accelerometer) {
			shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		if (magnetometer) {
			shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		}
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		// The controller comes back resumed, so callers can still pause and resume it later.
		return Robolectric.buildActivity(MainActivity.class).create().start().resume();
	}

	/** Sends a reading from the device's sensor of that type, if it has one, to its listeners. */
	static void sense(int type, float... values) {
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(type);
		// A reading for a sensor the device lacks is dropped silently, so without=magnetometer
		// together with magnetic=... sends nothing.
		if (sensor != null) {
			shadowOf(sensorManager).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(sensor, values).build());
		}
	}

	/** Delivers a GPS fix as the provider does, a second after the one before. */
	static void fix(double latitude, double longitude, double altitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		// The fix carries both a wall-clock time and an elapsed-realtime stamp, as a provider's
		// fixes do.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Moves the main looper's clock on by just over a second and runs what the delivery
		// posted, so the next fix is stamped more than 1000 ms after this one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
	}

	static String text(MainActivity activity, int id) {
		// An id that is not a TextView throws ClassCastException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when the property is unset. Otherwise the value is split on commas and each
	 * part is trimmed and parsed, so "0, 0, 9.81" gives {0.0, 0.0, 9.81}; a set but empty value
	 * gives one empty part, and parseDouble throws on it.
	 */
	private static double[] numbers(String property) {
		String value = System.getProperty(property);
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",");
		double[] numbers = new double[parts.length];
		for (int i = 0; i < parts.length; i++) {
			numbers[i] = Double.parseDouble(parts[i].trim());
		}
		return numbers;
	}

	private static void sense(int type, String property) {
		double[] reading = numbers(property);
		if (reading != null) {
			// Needs at least three numbers: fewer throw ArrayIndexOutOfBoundsException, and any
			// extra are ignored.
			sense(type, (float) reading[0], (float) reading[1], (float) reading[2]);
		}
	}

	@Test
	public void run() {
		// Only the exact words accelerometer or magnetometer drop a sensor; any other value keeps
		// both. GPS is off only for gps=off, and an unset property counts as on.
		String without = System.getProperty("without", "");
		MainActivity activity = start(!without.equals("accelerometer"), !without.equals("magnetometer"),
				!"off".equals(System.getProperty("gps"))).get();
		sense(Sensor.TYPE_ACCELEROMETER, "gravity");
		sense(Sensor.TYPE_MAGNETIC_FIELD, "magnetic");
		double[] fix = numbers("fix");
		if (fix != null) {
			// Like the readings, the fix needs at least three numbers.
			fix(fix[0], fix[1], fix[2]);
		}
		System.out.println("direction: " + text(activity, R.id.textDirection));
		System.out.println("tilt:      " + text(activity, R.id.textHorizon));
		System.out.println("location:  " + text(activity, R.id.myLocationText));
		System.out.println("altitude:  " + text(activity, R.id.textAltitude));
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast:     " + ShadowToast.getTextOfLatestToast());
		}
		// Interrupted so the thread does not outlast the run; it can be null, hence the check.
		if (activity.timeoutThread != null) {
			activity.timeoutThread.interrupt();
		}
	}
}
