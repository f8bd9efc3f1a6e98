/*
 * Shows a service switch, three option checkboxes and a dim-level seek bar, restores each from
 * default shared preferences in onCreate and writes each back as soon as it changes. Only the
 * switch has an extra effect: it starts or stops PopupService.
 */
package pl.fenvovan.nightmodescreendimmer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import pl.fenvovan.nightmodescreendimmer.R;
import pl.fenvovan.nightmodescreendimmer.service.PopupService;
import pl.fenvovan.nightmodescreendimmer.utils.Utils;

/** Turns the dimmer on and off and stores its settings. */
public class MainActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Default shared preferences, assigned in onCreate before any listener is attached.
	 */
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		bind(R.id.toggle_service, R.string.preferences_service_started, false);
		bind(R.id.check_disable_backlight, R.string.pref_disable_backlight, true);
		bind(R.id.check_minimum_brightness, R.string.pref_minimum_brightness, true);
		bind(R.id.check_show_notification, R.string.pref_key_show_notification, true);

		SeekBar seekBar = findViewById(R.id.seek_alpha);
		// Nothing stored yet means alpha 0.1, which maps to progress 70.
		float alpha = preferences.getFloat(this.getString(R.string.preferences_alpha_key), 0.1f);
		seekBar.setProgress(Utils.alphaToProgress(alpha));
		seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * The key string is stored as the tag so onCheckedChanged can save any bound button without
	 * checking its id. setChecked runs before the listener is set, so restoring a stored true
	 * neither writes it again nor starts the service.
	 */
	private void bind(int id, int key, boolean defaultValue) {
		CompoundButton button = findViewById(id);
		button.setTag(this.getString(key));
		button.setChecked(preferences.getBoolean(this.getString(key), defaultValue));
		button.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		preferences.edit().putBoolean((String) button.getTag(), isChecked).commit();
		if (button.getId() == R.id.toggle_service) {
			Intent intent = new Intent(this, PopupService.class);
			if (isChecked) {
				startService(intent);
			} else {
				stopService(intent);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Runs for every position change, whether the user made it or not, so each intermediate
		// level is saved with a synchronous commit.
		preferences.edit().putFloat(this.getString(R.string.preferences_alpha_key),
				Utils.progressToAlpha(progress)).commit();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
