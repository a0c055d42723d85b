/*
 * Checks MainActivity through CompassHost's helpers: each test builds the activity on a simulated
 * device, feeds it sensor readings, GPS fixes or lifecycle steps, and compares the shown texts,
 * toasts, window settings or dial drawing with expected values. The activity field keeps the last
 * activity opened so that stopTimeout can interrupt its timeout thread after every test; any other
 * activity a test starts has to have its thread interrupted by that test.
 */
package com.galravex.thebestcompass;

import static com.galravex.thebestcompass.CompassHost.fix;
import static com.galravex.thebestcompass.CompassHost.sense;
import static com.galravex.thebestcompass.CompassHost.start;
import static com.galravex.thebestcompass.CompassHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Tests that start through a controller instead of open must assign this themselves, or their
	 * timeout thread is left running.
	 */
	private MainActivity activity;

	private MainActivity open(boolean accelerometer, boolean magnetometer, boolean gps) {
		activity = start(accelerometer, magnetometer, gps).get();
		return activity;
	}

	@After
	public void stopTimeout() {
		if (activity != null && activity.timeoutThread != null) {
			activity.timeoutThread.interrupt();
		}
	}

	@Test
	public void startShowsFullScreenPortraitDialAndAd() {
		// Keeps the default locale so that the finally block can restore it for later tests.
		Locale english = Locale.getDefault();
		open(true, true, true);
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(((ViewGroup) activity.findViewById(R.id.Layout1)).getChildAt(0) instanceof AdView);
		// getCreatedFromResId tells which drawable resource the dial image was loaded from.
		assertEquals(R.drawable.compass, shadowOf(activity.compassView.getDrawable()).getCreatedFromResId());
		assertEquals(0, ShadowToast.shownToastCount());
		try {
			Locale.setDefault(Locale.CHINA);
			MainActivity chinese = start(true, true, true).get();
			// This second activity is not in the field, so its timeout thread is stopped here
			// instead of in stopTimeout.
			chinese.timeoutThread.interrupt();
			assertEquals(R.drawable.compass_n, shadowOf(chinese.compassView.getDrawable()).getCreatedFromResId());
		} finally {
			Locale.setDefault(english);
		}
	}

	@Test
	public void startWithoutMagnetometerWarnsAndTiltSaysNoCompass() {
		open(true, false, true);
		assertEquals(activity.getString(R.string.nocompass), ShadowToast.getTextOfLatestToast());
		// Gravity straight along z, that is the device lying flat.
		sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		assertEquals(activity.getString(R.string.nocompass), text(activity, R.id.textHorizon));
	}

	@Test
	public void headingNamesTheSectorAndTurnsTheDial() {
		open(true, true, true);
		sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		// With the device flat, this field's horizontal part lies along -x, which is expected to
		// read as a heading of 90, named East.
		sense(Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40);
		assertEquals("East:90°", text(activity, R.id.textDirection));
		float[] turned = new float[1];
		// The Canvas subclass adds up every rotate call, so turned holds how far the dial image
		// was turned while drawing.
		activity.compassView.draw(new Canvas() {
			@Override
			public void rotate(float degrees) {
				turned[0] += degrees;
			}
		});
		// The dial turns by the negative of the heading: a 90 heading gives -90.
		assertEquals(-90f, turned[0], 0.01f);
		sense(Sensor.TYPE_MAGNETIC_FIELD, -10, -30, -40);
		// The horizontal part (-10, -30) gives a bearing of about 161.6; the expected 161 shows
		// that the degrees are cut off, not rounded.
		assertEquals("South:161°", text(activity, R.id.textDirection));
	}

	@Test
	public void tiltDropsTheSignAndRounds() {
		open(true, true, true);
		// Gravity tipped 12.6 degrees about the x axis gives a pitch of -12.6.
		sense(Sensor.TYPE_ACCELEROMETER, 0, 2.1399f, 9.5738f);
		sense(Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40);
		assertEquals("Tilt: 13°", text(activity, R.id.textHorizon));
	}

	@Test
	public void pauseReleasesListenersAndResumeRegistersThem() {
		ActivityController<MainActivity> controller = start(true, true, true);
		activity = controller.get();
		controller.pause();
		sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		sense(Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40);
		fix(31.5, 121.25, 123.7);
		// Empty texts show that nothing sent while paused reached the activity.
		assertEquals("", text(activity, R.id.textDirection));
		assertEquals("", text(activity, R.id.textAltitude));
		controller.resume();
		sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		sense(Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40);
		fix(31.5, 121.25, 123.7);
		assertEquals("East:90°", text(activity, R.id.textDirection));
		// 123.7 m shows as 123.
		assertEquals("Altitude:123 m", text(activity, R.id.textAltitude));
	}

	@Test
	public void fixesShowHemispheresAndWholeMetres() {
		open(true, true, true);
		fix(31.5, 121.25, 123.7);
		// 31.5 is 31 degrees and 0.5 × 60 = 30 minutes; 121.25 is 121 degrees 15 minutes.
		assertEquals("N 31°30'0\"  E 121°15'0\"", text(activity, R.id.myLocationText));
		assertEquals("Altitude:123 m", text(activity, R.id.textAltitude));
		fix(-33.875, -70.5, -12.9);
		// Negative values switch to S and W and are shown as their size: 33.875 gives 33 degrees,
		// 0.875 × 60 = 52.5 minutes, so 52'30". An altitude of -12.9 shows as -12, so whole metres
		// are cut toward zero.
		assertEquals("S 33°52'30\"  W 70°30'0\"", text(activity, R.id.myLocationText));
		assertEquals("Altitude:-12 m", text(activity, R.id.textAltitude));
	}

	@Test
	public void gpsOffAsksForGpsAndOnWaitsForAFix() {
		ActivityController<MainActivity> controller = start(true, true, false);
		activity = controller.get();
		// With GPS off, the location line shows the lat string.
		assertEquals(activity.getString(R.string.lat), text(activity, R.id.myLocationText));
		// GPS switched on while the screen shows, then the user leaves and comes back.
		shadowOf(activity.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Turning GPS on alone does not change the text; the test expects the change only after
		// the pause and resume.
		controller.pause().resume();
		assertEquals(activity.getString(R.string.gpsconnecting), text(activity, R.id.myLocationText));
		fix(31.5, 121.25, 123.7);
		assertEquals("N 31°30'0\"  E 121°15'0\"", text(activity, R.id.myLocationText));
		// Stopped now because open replaces the field, and stopTimeout would then reach only the
		// new activity.
		activity.timeoutThread.interrupt();
		open(true, true, true);
		assertEquals(activity.getString(R.string.gpsconnecting), text(activity, R.id.myLocationText));
	}

	@Test
	public void noFixInTenSecondsIsASignalFaultUntilAFixComes() throws InterruptedException {
		open(true, true, true);
		// join blocks until the timeout thread ends, and idle then runs what it posted to the main
		// thread.
		activity.timeoutThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.signalfault), text(activity, R.id.myLocationText));
		// The fault leaves the altitude blank.
		assertEquals("", text(activity, R.id.textAltitude));
		fix(31.5, 121.25, 123.7);
		assertEquals("N 31°30'0\"  E 121°15'0\"", text(activity, R.id.myLocationText));
	}

	@Test
	public void aFixBeforeTheTimeoutMeansNoFault() throws InterruptedException {
		open(true, true, true);
		fix(31.5, 121.25, 123.7);
		// The fix sets locationReceived first, so when the thread ends it shows no fault and the
		// fix stays on screen.
		activity.timeoutThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("N 31°30'0\"  E 121°15'0\"", text(activity, R.id.myLocationText));
		assertEquals("Altitude:123 m", text(activity, R.id.textAltitude));
	}
}
