/*
 * Runs under JUnit only so that Robolectric can supply Android's classes. The test asserts nothing
 * and passes unless starting, drawing or writing fails.
 */
package dk.DalviVan.www;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.ClubServer;

/**
 * The start, not a test: launches DalviVanActivity, the manifest's launcher, in Robolectric beside the
 * club server's stand-in, writes a PNG of the screen that it shows into target/ and prints its path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// Started before the activity, so the proxy settings are in place for the app's first
		// requests.
		ClubServer.start();
		View screen = Robolectric.buildActivity(DalviVanActivity.class).setup().get().getWindow().getDecorView();
		// The decor view has a size only after setup() has laid it out, and NATIVE graphics mode
		// makes draw put real pixels into the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream fails if target/
		// does not exist.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The start screen: " + png.getAbsolutePath());
	}
}
