/*
 * Draws with an LCDUI Graphics by two routes: ARGB pixel arrays passed to drawRGB, and vector
 * primitives. fillPixelRect and the panel methods reuse one 24-row strip filled with the requested
 * color. drawGradientBackground writes a full-screen buffer and blits it in a single call. The
 * vector helpers draw arrows, a crosshair, two circles with a rotating pair of triangles, and a
 * value bar. Both arrays are sized from ScreenSoftKeys at class load, so the screen size must be
 * known by then. The grid arrays start null, so initGrid must run before drawGrid.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PixelRenderer {
	private static int[] pixels;
	private static int[] buffer;
	private static int[] cellPixels;
	private static int[] cornerPixels;
	private static int[] horizontalEdgePixels;
	private static int[] verticalEdgePixels;
	private static int cellWidth;
	private static int cellHeight;

	/**
	 * Refills the whole strip on every call, so any color, including alpha, can be used. It then
	 * draws downward in bands of up to 24 rows. For example, a height of 50 gives bands of 24, 24
	 * and 2 rows.
	 */
	public static final void fillPixelRect(Graphics g, int color, int x, int y,
			int width, int height) {
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = color;
		}
		g.setClip(x, y, width, height);

		// the host's drawRGB ignores the clip: keep to the rectangle and the screen
		int left = Math.max(x, 0);
		int right = Math.min(x + width, ScreenSoftKeys.screenWidth);
		for (int i = y; i < (y + height); i += 24) {
			g.drawRGB(pixels, 0, ScreenSoftKeys.screenWidth, left, i,
					right - left, Math.min(24, y + height - i), true);
		}
		g.setClip(0, 0, ScreenSoftKeys.screenWidth, ScreenSoftKeys.screenHeight);
	}

	/**
	 * Outlines the rectangle but leaves its four corner pixels unset, because each side starts and
	 * ends one pixel in from the corners.
	 */
	private static void drawFrame(Graphics g, int color, int pos_x, int pos_y,
			int width, int height) {
		g.setColor(color);
		g.drawLine(pos_x + 1, pos_y, (pos_x + width) - 2, pos_y);
		g.drawLine(pos_x + 1, (pos_y + height) - 1, (pos_x + width) - 2,
				(pos_y + height) - 1);
		g.drawLine(pos_x, pos_y + 1, pos_x, (pos_y + height) - 2);
		g.drawLine((pos_x + width) - 1, pos_y + 1, (pos_x + width) - 1,
				(pos_y + height) - 2);
	}

	public static final void drawFramedBox(Graphics g, int fillColor, int outerColor,
			int innerColor, int pos_x, int pos_y, int width, int height) {
		fillPixelRect(g, fillColor, pos_x, pos_y, width, height);

		drawFrame(g, outerColor, pos_x, pos_y, width, height);
		// The inner frame is inset 2 pixels on every side, leaving a one-pixel gap of fill between
		// the two outlines.
		drawFrame(g, innerColor, pos_x + 2, pos_y + 2, width - 4, height - 4);
	}

	public static final void drawPanel(Graphics g, int pos_x, int pos_y,
			int width, int height) {
		// semi-transparent black background
		drawFramedBox(g, -1073741824, 5100522, 3306690, pos_x, pos_y, width, height);
	}

	/**
	 * Clamps the rectangle to the screen and writes the color into the matching rows of the
	 * full-screen buffer. It returns early if the rectangle starts right of or below the screen,
	 * or is empty. If the rectangle lies wholly left of or above the screen, the computed row
	 * length or row range is non-positive, so nothing is written.
	 */
	private static final void fillBuffer(int color, int x, int y, int width,
			int height) {
		if (x >= ScreenSoftKeys.screenWidth || y >= ScreenSoftKeys.screenHeight || width <= 0
				|| height <= 0) {
			return;
		}

		int startX = Math.max(0, x);
		int endX = Math.min(x + width, ScreenSoftKeys.screenWidth);
		int startY = Math.max(0, y);
		int endY = Math.min(y + height, ScreenSoftKeys.screenHeight);
		int line = endX - startX;

		// The index starts at the clamped corner and moves one screen row per y, so the buffer
		// stays laid out exactly like the screen.
		int index = startX + (startY * ScreenSoftKeys.screenWidth);
		for (int i = startY; i < endY; i++) {
			for (int j = 0; j < line; j++) {
				buffer[index + j] = color;
			}
			index += ScreenSoftKeys.screenWidth;
		}
	}

	private static final void blitBuffer(Graphics g, int x, int y, int width,
			int height) {
		if (x >= ScreenSoftKeys.screenWidth || y >= ScreenSoftKeys.screenHeight || width <= 0
				|| height <= 0) {
			return;
		}

		int startX = Math.max(0, x);
		int endX = Math.min(x + width, ScreenSoftKeys.screenWidth);
		int startY = Math.max(0, y);
		int endY = Math.min(y + height, ScreenSoftKeys.screenHeight);

		// Offsetting into the buffer by the clamped corner makes drawRGB copy the same
		// sub-rectangle to the same screen position.
		int index = startX + (startY * ScreenSoftKeys.screenWidth);
		g.drawRGB(buffer, index, ScreenSoftKeys.screenWidth, startX, startY,
				endX - startX, endY - startY, true);
	}

	public static final void drawGradientBackground(Graphics g) {
		int color = 0;
		int alpha = 0;

		// black rows whose alpha grows from top to bottom
		for (int i = 0; i < ScreenSoftKeys.screenHeight; i++) {
			fillBuffer(color, 0, i, ScreenSoftKeys.screenWidth, 1);

			// Alpha is kept with 8 fractional bits, so row i gets (203 * i) >> 8. For example, row
			// 100 gets alpha 79. The cap of 65380 >> 8 is 255, reached from row 322 on.
			alpha += 203;
			if (alpha > 65380) {
				alpha = 65380;
			}
			color = ((alpha >> 8) & 255) << 24;
		}
		blitBuffer(g, 0, 0, ScreenSoftKeys.screenWidth, ScreenSoftKeys.screenHeight);
	}

	public static final void drawArrow(Graphics g, int pos_x, int pos_y,
			int width, int fillColor, int edgeColor, boolean vertical, boolean reversed) {
		// reversed flips dir, which mirrors the arrow so it points the opposite way along its
		// axis.
		byte dir = (byte) (reversed ? -1 : 1);
		// An even width is reduced to odd so the two halves of width >> 1 are symmetric about the
		// tip. For example, a width of 10 becomes 9, with half-width 4.
		if (width % 2 == 0) {
			width--;
		}

		g.setColor(edgeColor);
		if (vertical) {
			// The tip is at (pos_x, pos_y) and the base is half a width away, below it when dir is
			// 1. A vertical arrow with dir 1 therefore points up.
			g.fillTriangle(pos_x, pos_y, pos_x - (width >> 1), pos_y + dir
					* (width >> 1), pos_x + (width >> 1), pos_y + dir
					* (width >> 1));
		} else {
			// The base is at pos_x - dir * half, so with dir 1 the arrow points right.
			g.fillTriangle(pos_x, pos_y, pos_x - dir * (width >> 1), pos_y
					- (width >> 1), pos_x - dir * (width >> 1), pos_y
					+ (width >> 1));
		}

		g.setColor(fillColor);
		if (vertical) {
			// The fill triangle is moved one pixel toward the base and narrowed by 2 at each base
			// corner, so edgeColor stays visible as a border.
			g.fillTriangle(pos_x, pos_y + dir, pos_x - (width >> 1) + 2, pos_y
					+ dir * (width >> 1) - dir, pos_x + (width >> 1) - 2, pos_y
					+ dir * (width >> 1) - dir);
		} else {
			g.fillTriangle(pos_x - dir, pos_y, pos_x - dir * (width >> 1) + dir,
					pos_y - (width >> 1) + 2, pos_x - dir * (width >> 1) + dir,
					pos_y + (width >> 1) - 2);
		}
	}

	/**
	 * Draws a 5-pixel plus at the centre and four T-shaped ticks 8 pixels out, each with a 2-pixel
	 * stem toward the centre.
	 */
	public static final void drawCrosshair(Graphics g, int pos_x, int pos_y) {
		g.setColor(15807519);

		g.drawLine(pos_x - 2, pos_y, pos_x + 2, pos_y);
		g.drawLine(pos_x, pos_y - 2, pos_x, pos_y + 2);

		g.drawLine(pos_x - 2, pos_y - 8, pos_x + 2, pos_y - 8);
		g.drawLine(pos_x, pos_y - 8, pos_x, pos_y - 8 + 2);

		g.drawLine(pos_x - 2, pos_y + 8, pos_x + 2, pos_y + 8);
		g.drawLine(pos_x, pos_y + 8, pos_x, pos_y + 8 - 2);

		g.drawLine(pos_x - 8, pos_y, pos_x - 8 + 2, pos_y);
		g.drawLine(pos_x - 8, pos_y - 2, pos_x - 8, pos_y + 2);

		g.drawLine(pos_x + 8, pos_y, pos_x + 8 - 2, pos_y);
		g.drawLine(pos_x + 8, pos_y - 2, pos_x + 8, pos_y + 2);
	}

	public static final void drawCirclePair(Graphics g, boolean mode,
			int pos_x1, int pos_y1, int pos_x2, int pos_y2, int radius1,
			int radius2, int delta) {
		g.setClip(0, 0, ScreenSoftKeys.screenWidth, ScreenSoftKeys.screenHeight);

		g.setColor(65280);
		// Each circle gets an outline ring one pixel larger than the circle, then the disc is
		// outlined and filled in its own color.
		g.drawArc((pos_x1 - radius1) - 1, (pos_y1 - radius1) - 1,
				(radius1 * 2) + 2, (radius1 * 2) + 2, 0, 360);
		g.setColor(16711680);
		g.drawArc(pos_x1 - radius1, pos_y1 - radius1, radius1 * 2,
				radius1 * 2, 0, 360);
		g.fillArc(pos_x1 - radius1, pos_y1 - radius1, radius1 * 2,
				radius1 * 2, 0, 360);

		g.setColor(65280);
		g.drawArc((pos_x2 - radius2) - 1, (pos_y2 - radius2) - 1,
				(radius2 * 2) + 2, (radius2 * 2) + 2, 0, 360);
		g.setColor(0);
		g.drawArc(pos_x2 - radius2, pos_y2 - radius2, radius2 * 2,
				radius2 * 2, 0, 360);
		g.fillArc(pos_x2 - radius2, pos_y2 - radius2, radius2 * 2,
				radius2 * 2, 0, 360);

		g.setColor(16776960);

		// two rotated triangles inscribed in the second circle
		int[] point = new int[2];
		int topX = pos_x2;
		int topY = pos_y2 - radius2;
		int lowLeftX = pos_x2 - ((radius2 * GameMath.sin(60)) >> 8);
		int lowLeftY = pos_y2 + (radius2 >> 1);
		int lowRightX = pos_x2 + ((radius2 * GameMath.sin(60)) >> 8);
		int lowRightY = pos_y2 + (radius2 >> 1);

		rotatePoint(mode, pos_x2, pos_y2, topX, topY, delta, point);
		int up1X = point[0];
		int up1Y = point[1];
		rotatePoint(mode, pos_x2, pos_y2, lowLeftX, lowLeftY, delta, point);
		int up2X = point[0];
		int up2Y = point[1];
		rotatePoint(mode, pos_x2, pos_y2, lowRightX, lowRightY, delta, point);
		int up3X = point[0];
		int up3Y = point[1];

		int bottomX = pos_x2;
		int bottomY = pos_y2 + radius2;
		int highLeftX = pos_x2 - ((radius2 * GameMath.sin(60)) >> 8);
		int highLeftY = pos_y2 - (radius2 >> 1);
		int highRightX = pos_x2 + ((radius2 * GameMath.sin(60)) >> 8);
		int highRightY = pos_y2 - (radius2 >> 1);

		rotatePoint(mode, pos_x2, pos_y2, bottomX, bottomY, delta, point);
		int down1X = point[0];
		int down1Y = point[1];
		rotatePoint(mode, pos_x2, pos_y2, highLeftX, highLeftY, delta, point);
		int down2X = point[0];
		int down2Y = point[1];
		rotatePoint(mode, pos_x2, pos_y2, highRightX, highRightY, delta, point);
		int down3X = point[0];
		int down3Y = point[1];

		g.drawLine(up1X, up1Y, up2X, up2Y);
		g.drawLine(up1X, up1Y, up3X, up3Y);
		g.drawLine(up2X, up2Y, up3X, up3Y);

		g.drawLine(down1X, down1Y, down2X, down2Y);
		g.drawLine(down1X, down1Y, down3X, down3Y);
		g.drawLine(down2X, down2Y, down3X, down3Y);
	}

	/**
	 * Rotates (pos_x2, pos_y2) around (pos_x1, pos_y1) by delta and writes the result into output.
	 * The offset is shifted left 8, multiplied by the sine and cosine values, then scaled back by
	 * >> 8 and / 256 before the centre is added again.
	 */
	private static final void rotatePoint(boolean mode, int pos_x1,
			int pos_y1, int pos_x2, int pos_y2, int delta, int[] output) {
		int dx = pos_x2 - pos_x1;
		dx <<= 8;
		int dy = pos_y2 - pos_y1;
		dy <<= 8;

		if (mode) {
			output[0] = (((dx * GameMath.cos(delta)) - (dy * GameMath
					.sin(delta))) >> 8)
					/ 256;
			output[1] = (((dx * GameMath.sin(delta)) + (dy * GameMath
					.cos(delta))) >> 8)
					/ 256;
		} else {
			output[0] = (((dx * GameMath.sin(delta)) - (dy * GameMath
					.cos(delta))) >> 8)
					/ 256;
			output[1] = (((dx * GameMath.cos(delta)) + (dy * GameMath
					.sin(delta))) >> 8)
					/ 256;
		}

		output[0] += pos_x1;
		output[1] += pos_y1;
	}

	public static final void drawValueBar(Graphics g, int value, int maxValue,
			int pos_x, int pos_y, int width, int height) {
		// A non-positive value returns before anything is drawn, including the frame.
		if (value <= 0) {
			return;
		}

		maxValue = Math.abs(maxValue);
		if (maxValue == 0) {
			GameMath.ignore(23);
			return;
		}

		// Picks the color by the fraction of maxValue. For example, with maxValue 100, values
		// below 10 alternate between two colors on odd and even frames, values below 50 use a
		// third color, and higher values use a fourth.
		if (value < (maxValue / 10)) {
			g.setColor(GameCanvas.frameCounter % 2 != 0 ? 16777215 : 16711680);
		} else if (value < (maxValue / 2)) {
			g.setColor(16776960);
		} else {
			g.setColor(63393);
		}

		// The fill width is not clamped. For example, value 30 of 100 with width 50 gives 15
		// pixels, but a value above maxValue extends past the frame.
		g.fillRect(pos_x, pos_y, (value * width) / maxValue, height);
		drawFrame(g, 16711680, pos_x - 1, pos_y - 1, width + 2, height + 2);
	}

	public static final void fillScreen(Graphics g, int color) {
		g.setClip(0, 0, ScreenSoftKeys.screenWidth, ScreenSoftKeys.screenHeight);
		g.setColor(color);
		g.fillRect(0, 0, ScreenSoftKeys.screenWidth, ScreenSoftKeys.screenHeight);
	}

	/**
	 * Builds the pixel arrays that drawGrid stamps. width and height must each be at least 2,
	 * because a smaller size gives the edge arrays a negative length and throws
	 * NegativeArraySizeException.
	 */
	public static final void initGrid(int fillColor, int edgeColor, int width,
			int height) {
		cellWidth = width;
		cellHeight = height;

		cornerPixels = new int[1];
		horizontalEdgePixels = new int[cellWidth - 2];
		verticalEdgePixels = new int[cellHeight - 2];
		cellPixels = new int[cellWidth * cellHeight];

		cornerPixels[0] = edgeColor;

		for (int i = 0; i < horizontalEdgePixels.length; i++) {
			horizontalEdgePixels[i] = edgeColor;
		}

		for (int i = 0; i < verticalEdgePixels.length; i++) {
			verticalEdgePixels[i] = edgeColor;
		}

		for (int i = 0; i < cellPixels.length; i++) {
			cellPixels[i] = fillColor;
		}
	}

	/**
	 * Draws a cell centred on the point, with borders just outside it. For example, a 10 by 6 cell
	 * at (50, 50) fills x 45–54 and y 47–52, with edges at row 46, row 53, column 44 and column
	 * 55. The corner pixels land on the cell's own corners, (45, 47) and (54, 52) among them.
	 */
	public static final void drawGrid(Graphics g, int pos_x, int pos_y) {
		g.drawRGB(cellPixels, 0, cellWidth, pos_x - (cellWidth / 2), pos_y
				- (cellHeight / 2), cellWidth, cellHeight, true);
		g.drawRGB(horizontalEdgePixels, 0, cellWidth - 2, pos_x
				- ((cellWidth / 2) - 1), pos_y - ((cellHeight / 2) + 1),
				cellWidth - 2, 1, true);
		g.drawRGB(horizontalEdgePixels, 0, cellWidth - 2, pos_x
				- ((cellWidth / 2) - 1), pos_y + (cellHeight / 2),
				cellWidth - 2, 1, true);
		g.drawRGB(verticalEdgePixels, 0, 1, pos_x - ((cellWidth / 2) + 1),
				pos_y - ((cellHeight / 2) - 1), 1, cellHeight - 2, true);
		g.drawRGB(verticalEdgePixels, 0, 1, pos_x + (cellWidth / 2), pos_y
				- ((cellHeight / 2) - 1), 1, cellHeight - 2, true);

		g.drawRGB(cornerPixels, 0, 1, pos_x - (cellWidth / 2),
				pos_y - (cellHeight / 2), 1, 1, true);
		g.drawRGB(cornerPixels, 0, 1, pos_x - (cellWidth / 2), pos_y
				+ (cellHeight / 2) - 1, 1, 1, true);
		g.drawRGB(cornerPixels, 0, 1, pos_x + ((cellWidth / 2) - 1), pos_y
				- (cellHeight / 2), 1, 1, true);
		g.drawRGB(cornerPixels, 0, 1, pos_x + ((cellWidth / 2) - 1), pos_y
				+ ((cellHeight / 2) - 1), 1, 1, true);
	}

	static {
		// The strip holds 24 rows, matching the band height that fillPixelRect draws.
		pixels = new int[ScreenSoftKeys.screenWidth * 24];
		buffer = new int[ScreenSoftKeys.screenWidth * ScreenSoftKeys.screenHeight];

		cellPixels = null;
		cornerPixels = null;
		horizontalEdgePixels = null;
		verticalEdgePixels = null;
		cellWidth = 0;
		cellHeight = 0;
	}
}
