/*
 * Drives MainActivity and PopupService together under Robolectric. It checks that the switch
 * starts a service that attaches a dimming overlay, that seek bar and option changes reach that
 * overlay, and that stopping removes the overlay, the notification and the started flag. JUnit
 * makes a new instance for each test, so each test begins with a fresh activity.
 */
package pl.fenvovan.nightmodescreendimmer.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.fenvovan.nightmodescreendimmer.R;
import pl.fenvovan.nightmodescreendimmer.activity.MainActivity;
import pl.fenvovan.nightmodescreendimmer.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class DimmerTest {

	MainActivity activity = Robolectric.setupActivity(MainActivity.class);
	PopupService service;

	CompoundButton button(int id) {
		return activity.findViewById(id);
	}

	SeekBar seekBar() {
		return activity.findViewById(R.id.seek_alpha);
	}

	/**
	 * The service does not start by itself: this takes the intent the activity recorded, builds
	 * the service from it, and delivers start id 1.
	 */
	LayoutParams turnOn() {
		button(R.id.toggle_service).toggle();
		Intent intent = shadowOf(activity).getNextStartedService();
		service = Robolectric.buildService(PopupService.class, intent).create().startCommand(0, 1).get();
		assertNotNull(service.mView.getParent());
		return (LayoutParams) service.mView.getLayoutParams();
	}

	/**
	 * Reads the switch's stored flag through the service's preferences field.
	 */
	boolean started() {
		return service.preferences.getBoolean(service.getString(R.string.preferences_service_started), false);
	}

	@Test
	public void turnOnDimsAndFollowsSeekBar() {
		LayoutParams params = turnOn();
		assertTrue(started());
		assertEquals(0.1f, service.mView.getAlpha(), 0);
		// With both options on by default, the two brightness values must add up to 0.
		assertEquals(0, params.buttonBrightness + params.screenBrightness, 0);
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals(service.getString(R.string.app_name), shadowOf(notification).getContentTitle());
		assertEquals(service.getString(R.string.notification_text), shadowOf(notification).getContentText());
		assertTrue(shadowOf(notification).isOngoing());
		Intent reopen = new Intent(service, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Intent has no value equality, so both intents are compared as URI strings.
		assertEquals(reopen.toUri(0), shadowOf(notification.contentIntent).getSavedIntent().toUri(0));

		seekBar().setProgress(60);
		assertEquals(Utils.progressToAlpha(60), service.mView.getAlpha(), 0);
		// After the notification option is flipped while running, the alpha must still match
		// progress 20.
		seekBar().setProgress(20);
		button(R.id.check_show_notification).toggle();
		assertEquals(Utils.progressToAlpha(20), service.mView.getAlpha(), 0);
	}

	@Test
	public void turnOffStopsAndCleansUp() {
		turnOn();
		View first = service.mView;
		// A second start command replaces the overlay, so the first view must be detached.
		service.onStartCommand(null, 0, 2);
		assertNull(first.getParent());
		button(R.id.toggle_service).toggle();
		assertNotNull(shadowOf(activity).getNextStoppedService());
		assertFalse(started());
		service.onDestroy();
		assertNull(service.mView.getParent());
		assertTrue(shadowOf(service).getNotificationShouldRemoved());
		// After onDestroy, a seek bar change must no longer reach the overlay, which keeps the
		// default 0.1.
		seekBar().setProgress(0);
		assertEquals(0.1f, service.mView.getAlpha(), 0);
	}

	@Test
	public void stopServiceRemovesOverlay() {
		turnOn();
		View overlay = service.mView;
		service.stopService(new Intent(service, PopupService.class));
		// stopService does not run onDestroy here, so the test calls it itself.
		service.onDestroy();
		assertNull(overlay.getParent());
		assertFalse(started());
	}

	@Test
	public void storedLevelAndUncheckedOptionsShowAndApply() {
		seekBar().setProgress(60);
		button(R.id.check_disable_backlight).toggle();
		button(R.id.check_minimum_brightness).toggle();
		button(R.id.check_show_notification).toggle();
		// Recreating the activity checks that the stored level and the unchecked boxes are
		// restored.
		activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(60, seekBar().getProgress());
		assertFalse(button(R.id.check_minimum_brightness).isChecked());

		LayoutParams params = turnOn();
		// A sum of -2 means both values stay at BRIGHTNESS_OVERRIDE_NONE (-1) when both options
		// are off.
		assertEquals(-2, params.buttonBrightness + params.screenBrightness, 0);
		assertNull(shadowOf(service).getLastForegroundNotification());
		service.onDestroy();
		// With the notification option off, destroying the service must not report a foreground
		// stop.
		assertFalse(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void utilsMapProgressAlphaAndBrightness() {
		// Alpha 0.1 maps to progress 70, every progress from 0 to 80 must survive the round trip,
		// and progress 60 maps to brightness 80.
		assertEquals(70, Utils.alphaToProgress(0.1f));
		for (int progress = 0; progress <= 80; progress++) {
			assertEquals(progress, Utils.alphaToProgress(Utils.progressToAlpha(progress)));
		}
		assertEquals(80, Utils.alphaToBrightness(Utils.progressToAlpha(60)));
	}

}
