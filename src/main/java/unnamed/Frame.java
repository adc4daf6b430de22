package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite: an image and its frames, grouped by action. The .sprite file
 * holds the number of actions (a byte), then for each action the number of
 * its frames (a byte) and, for each frame, its region of the image: x, y,
 * width, height (big-endian 16-bit).
 */
public final class Frame {

    private Image image = null;

    // per action: x, y, width, height of each frame
    private short[][] frames = null;

    public Frame(String spritePath, String imagePath) {
        image = ResourceLoader.loadImage(imagePath);
        try {
            DataInputStream in = new DataInputStream(ResourceLoader.openResource(spritePath));
            frames = new short[in.readUnsignedByte()][];
            for (int i = 0; i < frames.length; ++i) {
                frames[i] = new short[in.readUnsignedByte() * 4];
                for (int j = 0; j < frames[i].length; ++j) {
                    frames[i][j] = in.readShort();
                }
            }
            in.close();
        } catch (IOException ex) {}
    }

    public final void release() {
        image = null;
        frames = null;
    }

    public final int getFrameCount(int action) {
        return frames[action].length / 4;
    }

    public final int getFrameWidth(int action, int frame) {
        return frames[action][frame * 4 + 2];
    }

    public final int getFrameHeight(int action, int frame) {
        return frames[action][frame * 4 + 3];
    }

    // 绘制一帧，使帧内的点(originX, originY)落在(x, y)
    public final void drawFrame(Graphics g, int action, int frame, int x, int y, int transform, int originX, int originY) {
        short[] f = frames[action];
        drawRegion(g, image, f[frame * 4], f[frame * 4 + 1], f[frame * 4 + 2], f[frame * 4 + 3], transform, x - originX, y - originY, Graphics.TOP | Graphics.LEFT);
    }

    public static final void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        g.drawRegion(image, sx, sy, w, h, transform, x, y, anchor);
    }
}
