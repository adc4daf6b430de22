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

	public static final void drawFramedBox(Graphics g, int color0, int color1,
			int color2, int pos_x, int pos_y, int width, int height) {
		fillPixelRect(g, color0, pos_x, pos_y, width, height);

		drawFrame(g, color1, pos_x, pos_y, width, height);
		drawFrame(g, color2, pos_x + 2, pos_y + 2, width - 4, height - 4);
	}

	public static final void drawPanel(Graphics g, int pos_x, int pos_y,
			int width, int height) {
		// semi-transparent black background
		drawFramedBox(g, -1073741824, 5100522, 3306690, pos_x, pos_y, width, height);
	}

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

		int index = startX + (startY * ScreenSoftKeys.screenWidth);
		g.drawRGB(buffer, index, ScreenSoftKeys.screenWidth, startX, startY,
				endX - startX, endY - startY, true);
	}

	public static final void drawGradientBackground(Graphics g) {
		int index = 0;
		int temp = 0;

		// black rows whose alpha grows from top to bottom
		for (int i = 0; i < ScreenSoftKeys.screenHeight; i++) {
			fillBuffer(index, 0, i, ScreenSoftKeys.screenWidth, 1);

			temp += 203;
			if (temp > 65380) {
				temp = 65380;
			}
			index = ((temp >> 8) & 255) << 24;
		}
		blitBuffer(g, 0, 0, ScreenSoftKeys.screenWidth, ScreenSoftKeys.screenHeight);
	}

	public static final void drawArrow(Graphics g, int pos_x, int pos_y,
			int width, int color0, int color1, boolean mode, boolean reversed) {
		byte dir = (byte) (reversed ? -1 : 1);
		if (width % 2 == 0) {
			width--;
		}

		g.setColor(color1);
		if (mode) {
			g.fillTriangle(pos_x, pos_y, pos_x - (width >> 1), pos_y + dir
					* (width >> 1), pos_x + (width >> 1), pos_y + dir
					* (width >> 1));
		} else {
			g.fillTriangle(pos_x, pos_y, pos_x - dir * (width >> 1), pos_y
					- (width >> 1), pos_x - dir * (width >> 1), pos_y
					+ (width >> 1));
		}

		g.setColor(color0);
		if (mode) {
			g.fillTriangle(pos_x, pos_y + dir, pos_x - (width >> 1) + 2, pos_y
					+ dir * (width >> 1) - dir, pos_x + (width >> 1) - 2, pos_y
					+ dir * (width >> 1) - dir);
		} else {
			g.fillTriangle(pos_x - dir, pos_y, pos_x - dir * (width >> 1) + dir,
					pos_y - (width >> 1) + 2, pos_x - dir * (width >> 1) + dir,
					pos_y + (width >> 1) - 2);
		}
	}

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
		int temp0 = 60;

		// two rotated triangles inscribed in the second circle
		int[] tempPoint = new int[2];
		int temp1_x = pos_x2;
		int temp1_y = pos_y2 - radius2;
		int temp2_x = pos_x2 - ((radius2 * GameMath.sin(temp0)) >> 8);
		int temp2_y = pos_y2 + (radius2 >> 1);
		int temp3_x = pos_x2 + ((radius2 * GameMath.sin(temp0)) >> 8);
		int temp3_y = pos_y2 + (radius2 >> 1);

		rotatePoint(mode, pos_x2, pos_y2, temp1_x, temp1_y, delta, tempPoint);
		int temp4_x = tempPoint[0];
		int temp4_y = tempPoint[1];
		rotatePoint(mode, pos_x2, pos_y2, temp2_x, temp2_y, delta, tempPoint);
		int temp5_x = tempPoint[0];
		int temp5_y = tempPoint[1];
		rotatePoint(mode, pos_x2, pos_y2, temp3_x, temp3_y, delta, tempPoint);
		int temp6_x = tempPoint[0];
		int temp6_y = tempPoint[1];

		int temp7_x = pos_x2;
		int temp7_y = pos_y2 + radius2;
		int temp8_x = pos_x2 - ((radius2 * GameMath.sin(temp0)) >> 8);
		int temp8_y = pos_y2 - (radius2 >> 1);
		int temp9_x = pos_x2 + ((radius2 * GameMath.sin(temp0)) >> 8);
		int temp9_y = pos_y2 - (radius2 >> 1);

		rotatePoint(mode, pos_x2, pos_y2, temp7_x, temp7_y, delta, tempPoint);
		int temp10_x = tempPoint[0];
		int temp10_y = tempPoint[1];
		rotatePoint(mode, pos_x2, pos_y2, temp8_x, temp8_y, delta, tempPoint);
		int temp11_x = tempPoint[0];
		int temp11_y = tempPoint[1];
		rotatePoint(mode, pos_x2, pos_y2, temp9_x, temp9_y, delta, tempPoint);
		int temp12_x = tempPoint[0];
		int temp12_y = tempPoint[1];

		g.drawLine(temp4_x, temp4_y, temp5_x, temp5_y);
		g.drawLine(temp4_x, temp4_y, temp6_x, temp6_y);
		g.drawLine(temp5_x, temp5_y, temp6_x, temp6_y);

		g.drawLine(temp10_x, temp10_y, temp11_x, temp11_y);
		g.drawLine(temp10_x, temp10_y, temp12_x, temp12_y);
		g.drawLine(temp11_x, temp11_y, temp12_x, temp12_y);
	}

	private static final void rotatePoint(boolean mode, int pos_x1,
			int pos_y1, int pos_x2, int pos_y2, int delta, int[] output) {
		int temp0_x = pos_x2 - pos_x1;
		temp0_x <<= 8;
		int temp0_y = pos_y2 - pos_y1;
		temp0_y <<= 8;

		if (mode) {
			output[0] = (((temp0_x * GameMath.cos(delta)) - (temp0_y * GameMath
					.sin(delta))) >> 8)
					/ 256;
			output[1] = (((temp0_x * GameMath.sin(delta)) + (temp0_y * GameMath
					.cos(delta))) >> 8)
					/ 256;
		} else {
			output[0] = (((temp0_x * GameMath.sin(delta)) - (temp0_y * GameMath
					.cos(delta))) >> 8)
					/ 256;
			output[1] = (((temp0_x * GameMath.cos(delta)) + (temp0_y * GameMath
					.sin(delta))) >> 8)
					/ 256;
		}

		output[0] += pos_x1;
		output[1] += pos_y1;
	}

	public static final void drawValueBar(Graphics g, int value0, int value1,
			int pos_x, int pos_y, int width, int height) {
		if (value0 <= 0) {
			return;
		}

		value1 = Math.abs(value1);
		if (value1 == 0) {
			GameMath.ignore(23);
			return;
		}

		if (value0 < (value1 / 10)) {
			g.setColor(GameCanvas.frameCounter % 2 != 0 ? 16777215 : 16711680);
		} else if (value0 < (value1 / 2)) {
			g.setColor(16776960);
		} else {
			g.setColor(63393);
		}

		g.fillRect(pos_x, pos_y, (value0 * width) / value1, height);
		drawFrame(g, 16711680, pos_x - 1, pos_y - 1, width + 2, height + 2);
	}

	public static final void fillScreen(Graphics g, int color) {
		g.setClip(0, 0, ScreenSoftKeys.screenWidth, ScreenSoftKeys.screenHeight);
		g.setColor(color);
		g.fillRect(0, 0, ScreenSoftKeys.screenWidth, ScreenSoftKeys.screenHeight);
	}

	public static final void initGrid(int color0, int color1, int width,
			int height) {
		cellWidth = width;
		cellHeight = height;

		cornerPixels = new int[1];
		horizontalEdgePixels = new int[cellWidth - 2];
		verticalEdgePixels = new int[cellHeight - 2];
		cellPixels = new int[cellWidth * cellHeight];

		cornerPixels[0] = color1;

		for (int i = 0; i < horizontalEdgePixels.length; i++) {
			horizontalEdgePixels[i] = color1;
		}

		for (int i = 0; i < verticalEdgePixels.length; i++) {
			verticalEdgePixels[i] = color1;
		}

		for (int i = 0; i < cellPixels.length; i++) {
			cellPixels[i] = color0;
		}
	}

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
