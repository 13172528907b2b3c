/*
 * Draws the loading screen and starts the application's loading thread on its first paint. A
 * second instance serves as the error screen: with exitRequested set, painting it ends the
 * application. After startup, run() detaches the application from the loading instance so it can
 * be freed.
 */
package garrara.timestore;

import garrara.GlobalTime;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class SplashScreen extends Canvas {

	/**
	 * Paint can run many times, but the loading thread must be started only once.
	 */
	boolean firstPaint = true;
	GlobalTime app;
	public boolean exitRequested;

	public SplashScreen(GlobalTime app) {
		this.app = app;
	}
	
	protected void paint(Graphics g) {
		// Drawing still continues after the exit request for this paint.
		if (exitRequested) {
			app.destroyApp(false);
			app.notifyDestroyed();
		}
		
		// background
		g.setColor(160, 224, 255);
		g.fillRect(
			0,
			0,
			getWidth(),
			getHeight() - SiemensAppResources.instance.bottomInset
		);
		
		// app name
		g.setColor(0, 0, 0);
		Font oldFont = g.getFont();
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
		g.drawString(
			"#!GlobalTime",
			getWidth() / 2,
			getHeight() / 2,
			Graphics.HCENTER | Graphics.BASELINE
		);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(
			"Loading...",
			getWidth() / 2,
			getHeight() - g.getFont().getHeight(),
			Graphics.HCENTER | Graphics.BASELINE
		);
	
		// web address at the top
		g.drawString(
			"brightline.example",
			getWidth() / 2,
			0,
			Graphics.HCENTER | Graphics.TOP
		);
		g.setFont(oldFont);
		
		// start creating the display
		if (firstPaint) {
			firstPaint = false;
			// The application object is the Runnable, so this thread runs its startup sequence.
			Thread thread = new Thread(this.app);
			thread.start();
		}
	}
	
	/**
	 * Called once startup finishes; only the loading instance is detached, never the error screen
	 * that still needs app.
	 */
	public void detachApp() {
		app = null;
	}
	
}
