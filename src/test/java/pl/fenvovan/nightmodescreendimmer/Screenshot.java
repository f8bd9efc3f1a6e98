/*
 * Renders MainActivity under Robolectric and saves its window's drawing as a PNG without asserting
 * anything.
 */
package pl.fenvovan.nightmodescreendimmer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import pl.fenvovan.nightmodescreendimmer.activity.MainActivity;

/**
 * Native graphics mode makes Canvas drawing produce real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screenshot {

	@Test
	public void show() throws Exception {
		View view = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// PNG is lossless, so the quality of 100 has no effect. The target directory must already
		// exist, or FileOutputStream throws.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/main_activity.png"));
	}

}
