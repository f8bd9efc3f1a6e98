/*
 * Opaque black view; how dark the screen gets depends on the view alpha applied from outside.
 */
package pl.fenvovan.nightmodescreendimmer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** Paints the screen black; PopupService sets its alpha. */
public class OverlayView extends View {

	public OverlayView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
	}

}
