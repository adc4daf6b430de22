/*
 * Loads a gate's tile map and background layer from the files that mapFiles selects, answers
 * terrain lookups by cell, and paints both layers in 16-pixel tiles. The background is always
 * painted at the screen origin, while the map is offset by the camera. setTile pushes each old
 * terrain value onto an undo stack, and restoreTiles puts the cells back in reverse order.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

    // 资源文件路径列表，每4个条目对应一个关卡，使用对应的标准为：地图数据文件、背景图片数据文件、地图瓦片图片文件、背景图片文件
    public static final String[] mapFiles = { "1", "10", "1", "10", "2", "10", "1", "10", "3", "20", "2", "20", "4", "20", "2", "20", "5", "30", "3", "30" };

    private static int mapHeight = 0;

    private static int mapWidth = 0;

    // 背景瓦片尺寸
    private static int bgHeight = 0;

    private static int bgWidth = 0;

    // 背景图数据
    private static byte[] bgTiles = null;

    private static byte[] bgFlags = null;

    // 游戏地图数据：瓦片图块索引；每个位置的地形数据；每个位置的翻转标志
    private static byte[] tileIds = null;

    private static byte[] tileData = null;

    private static byte[] tileFlags = null;

    // 瓦片图像和背景图像
    private static Image bgImage = null;

    private static Image tileImage = null;

    /**
     * Each edit stores the old value and then the cell index; index 0 is never written, so the 300
     * entries hold 149 edits.
     */
    private static short[] undoStack = new short[12 * 25];

    private static int undoCount = 0;

    /**
     * The background data and image are kept.
     */
    public static final void reset() {
        mapWidth = mapHeight = 0;
        tileIds = tileData = tileFlags = null;
        tileImage = null;
    }

    public static final void loadMap(int gate) {
        loadMapData("/minonor/res/data/map/" + mapFiles[gate * 4] + ".map");
        loadBackground("/minonor/res/data/map/" + mapFiles[gate * 4 + 1] + ".bg");
        tileImage = ResourceLoader.loadImage("/minonor/res/picture/map/" + mapFiles[gate * 4 + 2] + ".png");
        bgImage = ResourceLoader.loadImage("/minonor/res/picture/map/" + mapFiles[gate * 4 + 3] + ".png");
    }

    public static final int getTileWidth() {
        return 16;
    }

    public static final int getTileHeight() {
        return 16;
    }

    public static final int getPixelWidth() {
        return mapWidth * getTileWidth();
    }

    public static final int getPixelHeight() {
        return mapHeight * getTileHeight();
    }

    public static final void setTile(int x, int y, byte tile) {

        if (x < 0 || x >= mapWidth) {
            return;
        }
        if (y < 0 || y >= mapHeight) {
            return;
        }

        // Pre-increment writes the value at undoCount+1 and the index at undoCount+2, and
        // restoreTiles pops them in the opposite order.
        undoStack[++undoCount] = tileData[x + y * mapWidth];
        undoStack[++undoCount] = (short) (x + y * mapWidth);
        tileData[x + y * mapWidth] = tile;
    }

    public static final void restoreTiles() {
        int index;
        while (undoCount > 0) {
            index = undoStack[undoCount--];
            tileData[index] = (byte) undoStack[undoCount--];
        }
        undoCount = 0;
    }

    public static final void clearUndo() {
        undoCount = 0;
    }

    public static final byte getTile(int x, int y) {
        if (x >= 0 && x < mapWidth && y >= 0 && y < mapHeight) {
            return tileData[x + y * mapWidth];
        }
        return 0; // 如果单元格无效，则返回0
    }

    // 根据tileIds数据和预加载的图片，渲染地图图层以及其对应的背景图层
    public static final void paint(Graphics g, int cameraX, int cameraY) {
        // The background is painted first, so the map layer draws over it.
        paintLayer(bgImage, g, bgTiles, bgFlags, bgWidth, 0, 0);
        paintLayer(tileImage, g, tileIds, tileFlags, mapWidth, cameraX, cameraY);
    }

    private static final void paintLayer(Image tileImage, Graphics g, byte[] tileIds, byte[] tileFlags, int mapWidth, int cameraX, int cameraY) {

        // getTileWidth() = getTileHeight()
        // 负坐标时向上偏移一个瓦片，保证顶部瓦片被覆盖
        if (cameraY < 0) {
            // Division truncates toward zero, so a negative camera is shifted by one tile first to
            // make topRow land one row higher. For example, cameraY -5 becomes -21, giving topRow
            // -1 instead of 0.
            cameraY -= getTileHeight();
        }

        // 确定可见瓦片范围
        int topRow = cameraY / getTileHeight();
        int bottomRow = (cameraY + ScreenSoftKeys.screenHeight - 1) / getTileHeight();
        int leftCol = cameraX / getTileWidth();
        int rightCol = (cameraX + ScreenSoftKeys.screenWidth - 1) / getTileWidth();
        if (cameraY < 0) {
            cameraY += getTileHeight(); // 恢复原始坐标
        }

        // This is the screen x of the first column, and it is negative when the camera sits inside
        // a tile; with cameraX 20, leftCol is 1 and tileX is -4.
        int tileX = leftCol * getTileWidth() - cameraX;

        for (int col = leftCol; col <= rightCol; col++) {

            int tileY = topRow * getTileHeight() - cameraY;

            for (int row = topRow; row <= bottomRow; row++) {
                // Cells are found as col + row * mapWidth with no bounds check on the column; only
                // indexes outside the array are caught in paintTile.
                paintTile(g, tileImage, tileIds, tileFlags, tileX, tileY, col + row * mapWidth);
                tileY += getTileHeight();
            }
            tileX += getTileWidth();
        }
    }

    // 绘制单个地图瓦片
    private static final void paintTile(Graphics g, Image tileImage, byte[] tileIds, byte[] tileFlags, int x, int y, int pos) {

        // An index outside the layer stops the drawing and calls GameCanvas.changeState(4).
        if (pos < 0 || pos >= tileIds.length) {
            GameMath.ignore(5);
            GameCanvas.changeState(4);
            return;
        }

        int tile = tileIds[pos] & 0xff;

        if (tile == 0xff) {
            return; // 空瓦片跳过绘制
        }

        // 定位源图像中的对应瓦片区域
        int cellX = tile * getTileWidth() % tileImage.getWidth();
        int cellY = tile * getTileWidth() / tileImage.getWidth() * getTileHeight();

        // 翻转标志：每字节存4个瓦片，每个瓦片占2位
        int flip = 0;
        int flags;
        // Each cell uses two bits, with the first cell of a byte in its top bits, so cell 5 reads
        // bits 5 and 4 of byte 1. Bit 0 adds 2 and bit 1 adds 1 to the transform passed to
        // drawRegion.
        if ((flags = ((tileFlags[pos >> 2] & 0xff) >> (3 - (pos & 3)) * 2 & 3)) != 0) {
            if ((flags & 1) != 0) {
                flip = 2;
            }
            if ((flags & 2) != 0) {
                flip |= 1;
            }
        }

        Frame.drawRegion(g, tileImage, cellX, cellY, getTileWidth(), getTileHeight(), flip, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // 加载地图数据：尺寸、瓦片索引、地形数据和翻转标志
    private static final void loadMapData(String url) {

        try {

            InputStream is;

            // 读取地图的宽度和高度
            mapWidth = ((is = ResourceLoader.openResource(url)).read() & 0xff) << 8 | is.read() & 0xff;
            mapHeight = (is.read() & 0xff) << 8 | is.read() & 0xff;
            tileIds = new byte[mapWidth * mapHeight];
            tileData = new byte[mapWidth * mapHeight];
            tileFlags = new byte[mapWidth * mapHeight / 4 + 1];

            GameMath.readFully(is, tileIds);
            GameMath.readFully(is, tileData);
            GameMath.readFully(is, tileFlags);
            is.close();
        }
        catch (Exception ex) {}

    }

    private static final void loadBackground(String url) {
        try {

            InputStream is;
            
            // The background width and height are single unsigned bytes, unlike the 16-bit sizes
            // in the map file.
            bgWidth = (is = ResourceLoader.openResource(url)).read() & 0xFF;
            bgHeight = (is.read()) & 0xFF;
            bgTiles = new byte[bgWidth * bgHeight];
            bgFlags = new byte[bgTiles.length / 4 + 1];

            GameMath.readFully(is, bgTiles);
            GameMath.readFully(is, bgFlags);
            is.close();
        }
         catch (Exception ex) {}
    }

}
