/*
 * Shows either one centred message or a paged run of dialogue lines, with all state held in static
 * fields so only one dialog is active at a time. setText loads the strings through getLine and
 * picks the mode. render then runs once per frame: it draws the backdrop for the mode, then the
 * text, then the soft keys in paged mode, and last polls keys to advance or close. Closing hands
 * control back through GameFlow.setState(3), so setText must run before the first render.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogBox {
    /**
     * Placement code per line, taken from the first character of each loaded string as a digit;
     * renderMultiline turns it into a box position.
     */
    private static int[] linePlaces;
    /**
     * Display text per slot, with the placement digit removed. Single mode uses only slot 0. Both
     * arrays hold 15 entries, the limit setText checks.
     */
    private static String[] lines;
    /**
     * Y coordinate for paged text, recomputed by renderMultiline each frame before renderLine
     * reads it.
     */
    private static int textTop;
    /**
     * Runs from 0 up to lineCount; reaching lineCount closes the dialog.
     */
    private static int lineIndex;
    private static int lineCount;
    /**
     * 0 draws the single message and 1 the paged lines; any other value draws nothing and reads no
     * keys.
     */
    private static int mode;
    
    static {
        linePlaces = new int[15];
        lines = new String[15];
        textTop = 0;
        lineIndex = 0;
        lineCount = 0;
        mode = 1;
    }
    
    /**
     * Dialog ids 6, 7 and 8 map to string entries 162, 163 and 164; any other id yields the empty
     * string.
     */
    private static final String getLine(final int n) {
        String line = "";
        switch (n) {
            case 6: {
                line = ResourceLoader.lookupString(162);
                break;
            }
            case 7: {
                line = ResourceLoader.lookupString(163);
                break;
            }
            case 8: {
                line = ResourceLoader.lookupString(164);
                break;
            }
        }
        return line;
    }
    
    /**
     * Rejects a count outside 1..15 or a negative first id, passing a distinct code to
     * GameMath.ignore and returning false. In mode 1, ids first..first+count-1 fill slots
     * 0..count-1; for example, first 6 and count 3 load ids 6, 7 and 8 into slots 0 to 2. Mode 0
     * loads only id first.
     */
    public static final boolean setText(final int mode, final int first, final int count) {
        if (count <= 0) {
            GameMath.ignore(2);
            return false;
        }
        if (count > 15) {
            GameMath.ignore(3);
            return false;
        }
        if (first < 0) {
            GameMath.ignore(24);
            return false;
        }
        DialogBox.mode = mode;
        if (DialogBox.mode == 0) {
            DialogBox.lines[0] = getLine(first);
            return true;
        }
        if (DialogBox.mode == 1) {
            for (int i = first; i < first + count; ++i) {
                final String line = getLine(i);
                // A string starting with '2' gives placement '2' - '0' = 2 (the low box), and the
                // rest of the string is shown.
                DialogBox.linePlaces[i - first] = line.charAt(0) - '0';
                DialogBox.lines[i - first] = line.substring(1, line.length());
            }
            // Restart at the first line; a finished dialog leaves lineIndex equal to its old
            // lineCount.
            lineIndex = 0;
            lineCount = count;
            return true;
        }
        return true;
    }
    
    /**
     * Input is polled after drawing, so a key press shows up in the next frame's picture.
     */
    public static final void render(final Graphics graphics) {
        renderMode(graphics);
        renderText(graphics);
        renderFrame(graphics);
        update();
    }
    
    private static final void renderMode(final Graphics graphics) {
        switch (DialogBox.mode) {
            case 0: {
                renderBackdrop(graphics);
                break;
            }
            case 1: {
                renderMultiline(graphics);
                break;
            }
        }
    }
    
    /**
     * Placement 1 puts the 80-pixel black band at y 5, placement 2 or 3 at y 220, and any other
     * value at y 0. The text then starts 10 pixels below the band's top.
     */
    private static final void renderMultiline(final Graphics graphics) {
        int top = 0;
        switch (DialogBox.linePlaces[DialogBox.lineIndex]) {
            case 1: {
                top = 5;
                break;
            }
            case 2:
            case 3: {
                top = 220;
                break;
            }
        }
        DialogBox.textTop = top + 10;
        graphics.setColor(0);
        graphics.fillRect(0, top, ScreenSoftKeys.screenWidth, 80);
    }

    /**
     * If a helper sprite exists, it is placed in world coordinates (camera offset plus the screen
     * point 75 pixels below centre), forced to state 6 and stepped one frame each call.
     */
    private static final void renderBackdrop(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, ScreenSoftKeys.screenHeight / 2 - 23, ScreenSoftKeys.screenWidth, 100);
        if (GameFlow.helperSprite != null) {
            GameFlow.helperSprite.posX = GameFlow.cameraX + ScreenSoftKeys.screenWidth / 2;
            GameFlow.helperSprite.posY = GameFlow.cameraY + ScreenSoftKeys.screenHeight / 2 + 75;
            GameFlow.helperSprite.state = 6;
            GameFlow.helperSprite.paint(graphics);
            GameFlow.helperSprite.advanceFrame();
        }
    }
    
    private static final void renderText(final Graphics graphics) {
        switch (DialogBox.mode) {
            case 0: {
                renderFirstLine(graphics);
                break;
            }
            case 1: {
                renderLine(graphics);
                break;
            }
        }
    }
    
    private static final void renderLine(final Graphics graphics) {
        // Uses textTop set by renderMultiline earlier in this frame, so renderMode must run before
        // renderText.
        TextRenderer.drawPage(graphics, DialogBox.lines[DialogBox.lineIndex], 40, DialogBox.textTop, 160, 178, 0, TextRenderer.smallFont);
    }
    
    private static final void renderFirstLine(final Graphics graphics) {
        TextRenderer.drawPage(graphics, DialogBox.lines[0], ScreenSoftKeys.screenWidth / 2, ScreenSoftKeys.screenHeight / 2, 160, 178, 1, TextRenderer.smallFont);
    }
    
    private static final void renderFrame(final Graphics graphics) {
        switch (DialogBox.mode) {
            case 1: {
                ScreenSoftKeys.drawSoftKeys(graphics, 131, 133);
                break;
            }
        }
    }
    
    private static final void update() {
        switch (DialogBox.mode) {
            case 0: {
                handleSingleInput();
                break;
            }
            case 1: {
                handleLineInput();
                break;
            }
        }
    }
    
    /**
     * Clearing key state after a select press makes one press advance only one line. The right
     * soft key skips to the end. For example, with 3 lines the third press sets the index to 3,
     * and GameFlow.setState(3) runs in the same call.
     */
    private static final void handleLineInput() {
        if (KeyState.isHeld(327712)) {
            KeyState.reset();
            if (DialogBox.lineIndex < DialogBox.lineCount) {
                ++DialogBox.lineIndex;
            }
        }
        else if (KeyState.isHeld(131072)) {
            DialogBox.lineIndex = DialogBox.lineCount;
        }
        if (DialogBox.lineIndex == DialogBox.lineCount) {
            GameFlow.setState(3);
        }
    }
    
    /**
     * Closes only on select. Before the hand-off, a player that is not falling has its motion
     * reset and retreats.
     */
    private static final void handleSingleInput() {
        if (KeyState.isHeld(327712)) {
            KeyState.reset();
            if (GameFlow.player != null && !GameFlow.player.isFalling()) {
                GameFlow.player.resetMotion();
                GameFlow.player.retreat();
            }
            GameFlow.setState(3);
        }
    }
}
