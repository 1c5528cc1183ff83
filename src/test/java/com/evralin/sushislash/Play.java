// Play: the start of the game on a desk, with Host playing the Android host's part.
// Not a unit test (its name is outside surefire's patterns); run it by name:
//   mvn -q test -Dtest=Play [-Dplay.script=FILE]
// Script lines: tap X Y | drag X1 Y1 X2 Y2 | back | wait MS | shot NAME (writes target/NAME.png);
// blank lines and lines starting with # are skipped. Without a script it waits for the main menu
// and writes target/menu.png.
package com.evralin.sushislash;

import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics lets the surfaces draw real pixels into the Host.screen that Host(true) creates,
 * and the ScreenSurfaceView shadow sends every surface there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Host.SCREEN, shadows = Host.ScreenSurfaceView.class)
public class Play {
	private Host host;

	@Test
	public void play() throws Exception {
		host = new Host(true);
		// When play.script is absent or blank, the default runs: wait for the menu, then shoot it.
		String script = System.getProperty("play.script", "").trim();
		if (script.isEmpty()) {
			host.pass(2500);
			shot("menu");
		} else {
			int n = 0;
			for (String line : Files.readAllLines(Paths.get(script))) {
				// n counts every line, skipped ones too, so an error names the file's own line.
				n++;
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("play: " + line);
				command(line.split("\\s+"), script + ":" + n);
			}
		}
		host.close();
	}

	private void command(String[] w, String where) throws Exception {
		// The key is the word plus its argument count, so "tap 10 20" becomes tap/2, and a wrong
		// number of arguments falls to the error.
		switch (w[0] + "/" + (w.length - 1)) {
		case "tap/2":
			host.tap(num(w[1]), num(w[2]));
			break;
		case "drag/4":
			host.drag(num(w[1]), num(w[2]), num(w[3]), num(w[4]));
			break;
		case "back/0":
			host.back();
			break;
		case "wait/1":
			host.pass(Long.parseLong(w[1]));
			break;
		case "shot/1":
			shot(w[1]);
			break;
		default:
			throw new IllegalArgumentException(where + ": unknown command: " + String.join(" ", w));
		}
	}

	private static float num(String s) {
		return Float.parseFloat(s);
	}

	/** Writes the screen to target/NAME.png, holding the drawing view's holder meanwhile. */
	private void shot(String name) throws Exception {
		// target must already exist, since FileOutputStream does not create directories.
		File file = new File("target", name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			synchronized (host.screenLock()) {
				Host.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		System.out.println("play: wrote " + file);
	}
}
