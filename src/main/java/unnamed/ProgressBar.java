/*
 * Draws a loading bar centred near the bottom of the screen. The bar is a trough of three nested
 * rectangles, a fill proportional to progress / maxProgress, and a percentage label 30 pixels
 * below the bar's top. maxProgress must not be zero, because both the fill width and the label
 * divide by it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
	private static final int barWidth = ScreenSoftKeys.screenWidth - 40;
	private static int barY = ScreenSoftKeys.screenHeight - 80;
	private static int fillColor = 4737096;
	private static int progressColor = 12236032;

	public static final void drawProgress(Graphics g, int progress,
			int maxProgress) {
		g.setClip((ScreenSoftKeys.screenWidth - barWidth) / 2, barY, barWidth, 80);

		g.setColor(fillColor);
		g.fillRect((ScreenSoftKeys.screenWidth - barWidth) / 2, barY, barWidth, 15);
		g.setColor(0);
		g.fillRect(((ScreenSoftKeys.screenWidth - barWidth) / 2) + 3, barY + 3,
				barWidth - 6, 9);
		g.setColor(fillColor);
		g.fillRect(((ScreenSoftKeys.screenWidth - barWidth) / 2) + 5, barY + 5,
				barWidth - 10, 5);
		if (progress > 0) {
			g.setColor(progressColor);
			// The fill width is progress's share of barWidth less the 10-pixel inset. For example,
			// 50 of 100 with barWidth 200 gives 90 pixels.
			g.fillRect(((ScreenSoftKeys.screenWidth - barWidth) / 2) + 5,
					barY + 5, ((progress * barWidth) / maxProgress) - 10, 5);
		}
		TextRenderer.drawText(g, (new StringBuffer()).append(
				(progress * 100) / maxProgress).append("%").toString(),
				ScreenSoftKeys.screenWidth / 2, barY + 30, 1);
	}
}
