/*
 * Runs the application as a state machine: run() repaints about every 66 ms while unpaused until
 * state becomes 4, and paint() advances frameCounter and draws the screen for the current state.
 * changeState saves the previous state and counter. hideNotify uses that to enter the pause screen
 * (state 5), and the pause screen restores both on the next key input.
 */
package unnamed;

import minonor.environment.engine.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

public final class GameCanvas extends Canvas implements Runnable {
	public static int frameCounter = 0;
	public static int state = 0;
	private static int savedState = 0;
	private static int savedFrameCounter = 0;
	private boolean paused = true;

	public GameCanvas() {
		ScreenSoftKeys.setScreenIndex(ResourceLoader
				.lookupInt(19));
		resume();
	}

	public static final void changeState(int state) {
		// Saving here is what lets paintPaused go back to the interrupted screen and counter.
		savedState = GameCanvas.state;
		savedFrameCounter = frameCounter;
		GameCanvas.state = state;
		frameCounter = 0;
	}

	public final synchronized void run() {
		setFullScreenMode(true);

		// state 4 ends the application
		while (state != 4) {
			long startTime = System.currentTimeMillis();
			if (!paused) {
				repaint();
				serviceRepaints();
			}

			long lastTime;
			// Waits in 10 ms steps until 66 ms have passed since the frame began. A negative
			// difference, from the clock moving back, ends the wait at once.
			while ((lastTime = System.currentTimeMillis() - startTime) >= 0L
					&& lastTime < 66L) {
				try {
					Thread.sleep(10L);
				} catch (InterruptedException e) {
				}
			}
		}

		try {
			Midlet.instance.destroyApp(true);
		} catch (MIDletStateChangeException e) {
		}
	}

	private void pause() {
		if (!paused) {
			paused = true;
		}
	}

	public final void resume() {
		if (paused) {
			paused = false;
			setFullScreenMode(true);
		}
	}

	public final void paint(Graphics g) {
		frameCounter++;
		// Resets before reaching Integer.MAX_VALUE, so the counter never wraps to a negative
		// value.
		if (frameCounter >= 0x7fffffff) {
			frameCounter = 0;
		}

		try {
			switch (state) {
			case 0:
				SplashScreen.render(g);
				break;
			case 1:
				MenuScreen.render(g);
				break;
			case 2:
				GameFlow.render(g);
				break;
			case 3:
				SmsMenu.render(g);
				break;
			case 5:
				paintPaused(g);
				break;
			}
			// Skipped when a renderer throws, because it sits inside the same try block.
			KeyState.endFrame();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private static void paintPaused(Graphics g) {
		PixelRenderer.drawPanel(g, 0, 0, ScreenSoftKeys.screenWidth, ScreenSoftKeys.screenHeight);
		TextRenderer.drawPage(g, ResourceLoader
				.lookupString(125), ScreenSoftKeys.screenWidth / 2,
				ScreenSoftKeys.screenHeight / 2, ScreenSoftKeys.screenWidth, ScreenSoftKeys.screenHeight / 2, 3,
				TextRenderer.smallFont);
		if (KeyState.hasFrameInput()) {
			state = savedState;
			// paint already incremented the counter before this call, and the next paint
			// increments it again. For example, a saved value of 40 becomes 39 here and 40 on the
			// resumed screen's first frame.
			frameCounter = savedFrameCounter - 1;
			MusicPlayer.resume();
		}
	}

	public final void keyPressed(int code) {
		KeyState.press(code);
	}

	public final void keyReleased(int code) {
		KeyState.release(code);
	}

	public final void pointerPressed(int x, int y) {
	}

	public final void pointerReleased(int x, int y) {
	}

	public final void hideNotify() {
		// Returning when already paused keeps changeState from overwriting savedState with 5,
		// which would leave nothing to resume to.
		if (state == 5) {
			return;
		}

		super.hideNotify();
		pause();
		MusicPlayer.pause();
		switch (state) {
		case 2:
			GameFlow.exitStage();
			break;
		}
		changeState(5);
	}

	public final void showNotify() {
		super.showNotify();
		resume();
	}
}
