/*
 * Receives the timeout message from MainActivity's background thread and, on the thread that
 * created it, replaces the location text with a signal-fault message and clears the altitude text.
 */
package com.galravex.thebestcompass;

import android.os.Handler;
import android.os.Message;

class SignalFaultHandler extends Handler {

	final MainActivity activity;

	public static final int STATE_SIGNAL_FAULT = 0x0101;

	SignalFaultHandler(MainActivity _activity) {
		super();
		activity = _activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case STATE_SIGNAL_FAULT:
			activity.locationText.setText(R.string.signalfault);
			activity.altitudeText.setText("");

			break;
		}
		super.handleMessage(msg);
	}
}
