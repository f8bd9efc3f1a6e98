/*
 * Shows a full-screen translucent overlay whose opacity comes from a stored alpha preference and
 * keeps it current. onStartCommand loads the default preferences, registers this service as a
 * change listener, and builds a new overlay through showOverlay. It then applies the alpha.
 * showOverlay turns the button-backlight, screen-brightness and notification preferences into
 * window parameters, and may call createNotification to run in the foreground. Later alpha changes
 * reach mView through onSharedPreferenceChanged. onDestroy removes the view, unregisters the
 * listener and leaves the foreground only if a notification was shown.
 */
package pl.fenvovan.nightmodescreendimmer.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import pl.fenvovan.nightmodescreendimmer.R;
import pl.fenvovan.nightmodescreendimmer.activity.MainActivity;
import pl.fenvovan.nightmodescreendimmer.view.OverlayView;

public class PopupService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String TAG = PopupService.class.getSimpleName();
	/**
	 * The current overlay. Each showOverlay call replaces it, and the alpha listener writes to it.
	 */
	View mView;
	WindowManager mWindowManager;
	SharedPreferences preferences;
	/**
	 * Set by createNotification so onDestroy knows whether stopForeground is needed.
	 */
	private boolean notificationVisible = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the alpha key is handled. Other preference changes are ignored.
		if (this.getString(R.string.preferences_alpha_key).equals(key)) {
			float alpha = sharedPreferences.getFloat(key, 0.1f);
			mView.setAlpha(alpha);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String key = this.getString(R.string.preferences_alpha_key);
		float alpha = preferences.getFloat(key, 0.1f);

		Log.d(TAG, "alpha = " + alpha);

		preferences.registerOnSharedPreferenceChangeListener(this);

		showOverlay();

		// Alpha is set after showOverlay, since that call always creates a fresh view.
		mView.setAlpha(alpha);

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Should dim buttons backligth
	 * 
	 * @param dimBacklight
	 * @param params
	 */
	private static void setDimButtons(boolean dimBacklight,
			WindowManager.LayoutParams params) {
		// A value of 0 turns the button backlight off. A value of -1 means no override, so the
		// system value is used.
		params.buttonBrightness = dimBacklight ? 0.0f : -1.0f;
	}

	private static void setDimScreenBacklight(boolean shouldDim,
			WindowManager.LayoutParams params) {

		// A value of 0 asks for the lowest screen brightness. A value of -1 leaves brightness to
		// the system.
		params.screenBrightness = shouldDim ? 0.0f : -1.0f;
	}

	@Override
	public boolean stopService(Intent name) {
		String key = this.getString(R.string.preferences_service_started);

		if (mWindowManager != null) {
			mWindowManager.removeViewImmediate(mView);
			// Clearing the field makes onDestroy skip a second removal of the same view.
			mView = null;
		}

		if (preferences != null) {
			preferences.unregisterOnSharedPreferenceChangeListener(this);
			// Records in the preferences that the service is stopped. commit writes synchronously.
			preferences.edit().putBoolean(key, false).commit();
		}
		return super.stopService(name);
	}

	@Override
	public void onDestroy() {
		// Both checks are needed because stopService may already have removed and cleared the
		// view.
		if (mWindowManager != null && mView != null) {
			mWindowManager.removeViewImmediate(mView);
		}

		if (preferences != null) {
			preferences.unregisterOnSharedPreferenceChangeListener(this);
		}

		// Only leave foreground state if createNotification entered it.
		if (notificationVisible) {
			stopForeground(true);
		}

		super.onDestroy();
		Log.d(TAG, "ON DESTROY");

	}

	private void showOverlay() {

		// Removes the previous overlay so repeated start commands don't stack windows.
		// mWindowManager was set together with mView.
		if (mView != null) {
			mWindowManager.removeViewImmediate(mView);
		}

        mView = new OverlayView(this);

		mWindowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));

		Log.d(TAG, "Window manager callled");
		
		// A full-screen system overlay that never takes input focus. TRANSLUCENT lets content
		// underneath show through the view's alpha.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// All three preferences default to true when unset.
		boolean dimButtonsBacklight = preferences.getBoolean(this
				.getString(R.string.pref_disable_backlight), true);
        boolean dimBacklight = preferences.getBoolean(this
                .getString(R.string.pref_minimum_brightness), true);


        boolean shouldDisplayNotification = preferences.getBoolean(this
                .getString(R.string.pref_key_show_notification), true);

		setDimButtons(dimButtonsBacklight, params);
		setDimScreenBacklight(dimBacklight, params);

		if (shouldDisplayNotification) {
			createNotification();
		}

		mWindowManager.addView(mView, params);

		// Re-applies the same parameters to the view just added.
		mWindowManager.updateViewLayout(mView, params);

	}

	private void createNotification() {

		notificationVisible = true;

		Intent mainActivityIntent = new Intent(this, MainActivity.class);

		mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// FLAG_CANCEL_CURRENT replaces any earlier intent with request code 0. CLEAR_TOP reuses an
		// existing MainActivity.
		PendingIntent pendingintent = PendingIntent.getActivity(this, 0,
				mainActivityIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

		builder.setContentIntent(pendingintent).setAutoCancel(false)
				.setSmallIcon(R.drawable.ic_stat_name)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_name))
				.setContentTitle(this.getString(R.string.app_name))
				.setContentText(this.getString(R.string.notification_text))
				.setOngoing(true);


        // Uses 123 as the notification id and puts the service in the foreground.
        startForeground(123, builder.build());

	}



}
