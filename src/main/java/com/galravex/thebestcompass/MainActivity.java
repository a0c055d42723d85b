/*
 * Runs the compass screen: onSensorChanged combines the latest accelerometer and magnetometer
 * readings into a heading and pitch, shows them as direction and level text, stores the heading in
 * azimuth and invalidates CompassView, which reads it back to rotate the dial. showLocation
 * formats a Location's latitude, longitude and altitude for display. onResume registers the
 * sensors and, when GPS is enabled, requests location updates and starts a thread that after 10 s
 * posts a fault message to SignalFaultHandler if locationReceived is still false. onPause removes
 * these registrations and interrupts that thread.
 */
package com.galravex.thebestcompass;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.d_2;

import java.util.Locale;

public class MainActivity extends Activity implements SensorEventListener, Runnable {

	private SensorManager sensorManager;

	private Sensor accelerometer;
	private Sensor magnetometer;
	/**
	 * Latest readings from each sensor; both start as zero arrays until that sensor first reports.
	 */
	float gravity[] = new float[3];
	float geomagnetic[] = new float[3];

	private DisplayMetrics displayMetrics;

	private TextView directionText;

	private AdView adView;

	LocationManager locationManager;
	LocationListener locationListener;
	String provider = null;
	TextView locationText;
	/** 海拔 */
	TextView altitudeText;
	/** 水平仪 */
	private TextView horizonText;

	/**
	 * Shared with CompassView: onSensorChanged writes azimuth in degrees, and CompassView reads it
	 * and fills compassDrawable on its first draw.
	 */
	Drawable compassDrawable = null;
	float azimuth;
	CompassView compassView;
	FrameLayout frameLayout;

	int altitude;
	int counter = 0;
	boolean unusedFlag = false;

	/** 获取不到位置信息时，延迟判断用的线程 */
	Thread timeoutThread;

	/** 获取位置信息的相关变量 */
	boolean locationReceived = false;
	/**
	 * Set by run() when its 10 s wait ends with locationReceived still false.
	 */
	boolean timedOut = false;
	/**
	 * Created in onResume on the main thread, so fault messages from timeoutThread are handled
	 * where views may be touched.
	 */
	Handler handler;

	/**
	 * 格式化坐标信息
	 * 
	 * @param coordinate
	 *            坐标数据
	 * @return 格式化后的坐标数据
	 */
	private String formatCoordinate(double coordinate) {
		// Expects non-negative degrees, since callers pass Math.abs; the fraction becomes whole
		// seconds, then minutes and seconds, e.g. 30.5 gives 1800 s, so 30°30'0".
		int du = (int) coordinate;
		int fen = (int) ((coordinate - du) * 3600) / 60;
		int miao = ((int) ((coordinate - du) * 3600)) % 60;
		return String.valueOf(du) + "°" + String.valueOf(fen) + "'"
				+ String.valueOf(miao) + "\"";
	}

	private void showOrientation(float _azimuth, float _angle) {

		// 将角度转换为方向文字
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// Portrait is requested again on every sensor update, not only at startup.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// getOrientation gives azimuth in -180..180; shifting non-positive values maps it to (0,
		// 360], e.g. -90 becomes 270 (west) and 0 becomes 360 (north).
		if (_azimuth <= 0) {
			_azimuth = _azimuth + 360;
		}

		// The shown degree is truncated, so 359.9 displays as 359.
		int i = (int) _azimuth;
		if (_azimuth > 0 && _azimuth < 22.5 || _azimuth > 337.5
				&& _azimuth <= 360) {
			directionText.setText(R.string.north);
			directionText.append(":" + i + "°");
		} else if (_azimuth >= 22.5 && _azimuth < 67.5) {
			directionText.setText(R.string.eastnorth);
			directionText.append(":" + i + "°");
		} else if (_azimuth > 67.5 && _azimuth <= 112.5) {
			directionText.setText(R.string.east);
			directionText.append(":" + i + "°");
		} else if (_azimuth > 112.5 && _azimuth <= 157.5) {
			directionText.setText(R.string.eastsouth);
			directionText.append(":" + i + "°");
		} else if (_azimuth > 157.5 && _azimuth <= 202.5) {
			directionText.setText(R.string.south);
			directionText.append(":" + i + "°");
		} else if (_azimuth > 202.5 && _azimuth <= 247.5) {
			directionText.setText(R.string.westsouth);
			directionText.append(":" + i + "°");
		} else if (_azimuth > 247.5 && _azimuth <= 292.5) {
			directionText.setText(R.string.west);
			directionText.append(":" + i + "°");
		} else if (_azimuth > 292.5 && _azimuth <= 337.5) {
			directionText.setText(R.string.westnorth);
			directionText.append(":" + i + "°");
		}

		// _angle is pitch in degrees; the level shows its magnitude rounded half up, e.g. -12.6
		// becomes 13.
		if (_angle < 0) {
			_angle = -_angle;
		}
		_angle = (int) (_angle + 0.5);
		horizonText.setText(getString(R.string.horizon) + (int) _angle + "°");

	}

	void showLocation(Location location) {

		// A null location, such as no last known fix, shows the connecting text instead.
		if (location != null) {

			// 获取并补充显示位置信息
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			String latitudeText;
			String longitudeText;

			// 南北/东西由前缀表示，数值取绝对值
			latitudeText = formatCoordinate(Math.abs(latitude));
			// Hemisphere is given by the prefix text, e.g. -33.25 shows with the south prefix and
			// 33°15'0".
			if (latitude >= 0) {
				latitudeText = getString(R.string.location_north) + latitudeText;
			} else {
				latitudeText = getString(R.string.location_south) + latitudeText;
			}

			longitudeText = formatCoordinate(Math.abs(longitude));

			if (longitude >= 0) {
				longitudeText = getString(R.string.location_east) + longitudeText;
			} else {
				longitudeText = getString(R.string.location_west) + longitudeText;
			}
			locationText.setText(latitudeText + longitudeText);

			// Altitude is truncated to whole meters and kept in the altitude field.
			altitude = (int) location.getAltitude();
			altitudeText.setText(getString(R.string.altitude) + ":" + altitude
					+ getString(R.string.meter));

		} else {
			locationText.setText(R.string.gpsconnecting);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// requestWindowFeature must run before setContentView, as the Android framework requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		LinearLayout ad = findViewById(R.id.Layout1);
		adView = new AdView(this);
		adView.setAdUnitId(this.getResources().getString(R.string.ad_unit_id));
		adView.setAdSize(AdSize.a);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		ad.addView(adView, lp);
		adView.a(new d_2().a());

		directionText = findViewById(R.id.textDirection);

		locationText = findViewById(R.id.myLocationText);

		horizonText = findViewById(R.id.textHorizon);

		altitudeText = findViewById(R.id.textAltitude);

		frameLayout = findViewById(R.id.frame);

		RelativeLayout compassViewLayout = findViewById(R.id.compassView);
		RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// This activity is passed twice: as the holder of azimuth and compassDrawable, and as the
		// Context.
		compassView = new CompassView(this, this);

		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		// Chinese-language locales get a different dial image; all others use the default one.
		boolean isZh = TextUtils.equals(language, "zh");
		compassView
				.setImageResource(isZh ? R.drawable.compass_n : R.drawable.compass);

		viewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		compassViewLayout.addView(compassView, viewLayoutParams);

		sensorManager = (SensorManager) this
				.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		// Missing sensors only show a toast here; onSensorChanged later shows the no-compass text
		// instead of the level.
		if (accelerometer == null || magnetometer == null) {
			Toast.makeText(this, R.string.nocompass, Toast.LENGTH_SHORT).show();
		}

		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		// Only enabled providers are considered, preferring fine accuracy with altitude.
		provider = locationManager.getBestProvider(criteria, true);

		// The listener is made here only when GPS is enabled; otherwise onResume makes it once GPS
		// is on.
		if (locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
			locationText.setText(getString(R.string.lat));

		} else {
			Location location = locationManager
					.getLastKnownLocation(provider);

			// Shows the last known fix at once, or the connecting text if there is none.
			showLocation(location);

			locationListener = new LocationUpdateListener(this);
			// LocationListener 在onPause()时释放
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sensor and location listeners are released and the timeout wait is stopped here; onResume
		// starts them again.
		sensorManager.unregisterListener(this);

		// locationListener is still null when GPS was off in onCreate and never on at a resume.
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		if (timeoutThread != null) {
			// Interrupting the sleep in run() throws InterruptedException, which is caught, so no
			// fault message is sent after a pause.
			timeoutThread.interrupt();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both sensors report into onSensorChanged, which tells them apart by type.
		sensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(this, magnetometer,
				SensorManager.SENSOR_DELAY_NORMAL);

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationText.setText(R.string.gpsconnecting);

			// GPS was off in onCreate, so neither the listener nor the provider was set up there.
			if (locationListener == null) {
				provider = LocationManager.GPS_PROVIDER;
				locationListener = new LocationUpdateListener(this);
			}

			// Updates at most every 1000 ms, with no minimum distance.
			locationManager.requestLocationUpdates(provider, 1000, 0,
					locationListener);

			// A new handler and 10 s timeout thread are made on every resume with GPS on.
			handler = new SignalFaultHandler(this);
			timeoutThread = new Thread(this);
			timeoutThread.start();
		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Each event updates only its own sensor's array; the other keeps its last reading.
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			geomagnetic = event.values;
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			gravity = event.values;
		float[] values = new float[3];
		float[] rotationMatrix = new float[9];
		// Builds a 3x3 rotation matrix from gravity and magnetic field; the inclination matrix is
		// not needed, so null is passed.
		SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
		SensorManager.getOrientation(rotationMatrix, values);

		// getOrientation yields radians: values[0] is azimuth and values[1] pitch; only these two
		// are converted and used.
		values[0] = (float) Math.toDegrees(values[0]);
		values[1] = (float) Math.toDegrees(values[1]);
		azimuth = values[0];

		// With a sensor missing the heading is still computed and stored, but only the no-compass
		// text is shown.
		if (accelerometer != null && magnetometer != null) {
			showOrientation(values[0], values[1]);
		} else {
			horizonText.setText(R.string.nocompass);
		}

		// Redraws so CompassView picks up the new azimuth.
		compassView.invalidate();
	}

	@Override
	public void run() {

		try {
			// Runs on timeoutThread: waits 10 s for a first fix before reporting a signal fault.
			Thread.sleep(10000);

			if (!locationReceived) {
				timedOut = true;
				// Views are not touched here; the message is handled by SignalFaultHandler on the
				// thread that created it.
				Message m = handler.obtainMessage();
				m.what = SignalFaultHandler.STATE_SIGNAL_FAULT;
				handler.sendMessage(m);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
