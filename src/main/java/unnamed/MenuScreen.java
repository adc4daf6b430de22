/*
 * Runs the title menu, the in-game pause menu and the new-game splash as one state machine over
 * static fields, drawing and reading keys in the same per-frame render call. state picks the
 * screen. subState holds the string id of the chosen entry, which also opens sub-pages such as
 * help, about or level scores. confirming overlays a yes/no page whose handler is chosen by
 * subState. Leaving the menu goes through GameCanvas.changeState and GameFlow, and the save buffer
 * supplies progress and per-level scores.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    /**
     * Both x positions are fixed once from the screen width in the static block.
     */
    private static final int titleMenuX;
    private static final int centerX;
    /**
     * subState is 0 after setState and otherwise a menuItems id. The render methods treat 105, 106
     * and 107 as sub-pages and any other value, including ids whose action has already run, as the
     * menu itself.
     */
    public static int state,    // 0: title, 1: title with continue option, 2: in-game menu, 4: splash
            subState;
    
    /**
     * Cursor within the current list. lastIndex keeps it while a sub-page is open so that going
     * back restores it.
     */
    private static int selectedIndex;
    /**
     * While set, the confirm page replaces the menu and takes over all input for it.
     */
    private static boolean confirming;
    /**
     * Rows 0 and 1 are the title menus without and with continue (103), and row 2 is the in-game
     * menu. Row 3 holds five placeholders used only for their count, the number of level-score
     * rows and cursor stops.
     */
    private static final int[][] menuItems = {
        {102, 104, 105, 106, 107, 108},
        {103, 102, 104, 105, 106, 107, 108},
        {111, 109, 104, 106, 110, 108},
        {-1, -1, -1, -1, -1}
    };
    /**
     * Loaded on demand by the render methods and dropped by clearImages.
     */
    private static Image gameImage;
    private static Image nameImage,
            menuPlayerImage,
            splashPlayerImage;
    private static int lastIndex;

    static {
        titleMenuX = ScreenSoftKeys.screenWidth - 55;
        centerX = ScreenSoftKeys.screenWidth / 2;
        state = 0;
        subState = 102;
        lastIndex = 0;
        selectedIndex = 0;
        confirming = false;
        
        gameImage = null;
        nameImage = null;
        menuPlayerImage = null;
        splashPlayerImage = null;
        
        // Garbage collection is requested around the grid setup so the heap is as free as possible
        // for it.
        System.gc();
        PixelRenderer.initGrid(-1068414684, -1064731312, 84, 22);
        System.gc();
    }
    
    /**
     * Releases the splash images so they can be collected during play; the render methods reload
     * them on the next menu visit.
     */
    private static final void clearImages() {
        splashPlayerImage = null;
        gameImage = null;
        nameImage = null;
        menuPlayerImage = null;
    }
    
    /**
     * States other than 0, 1, 2 and 4 draw nothing.
     */
    public static final void render(Graphics g) {
        switch (state) {
            case 0: // title
            case 1:     //title with continue option
                renderState(g);
                break;
            case 2:     //in game menu
                renderInGameMenu(g);
                break;
            case 4: // splash
                renderSplash(g);
                break;
        }
    }
    
    /**
     * Each state change also resets subState, moves the cursor to the top and cancels any pending
     * confirm.
     */
    public static final void setState(final int state) {
        MenuScreen.state = state;
        subState = 0;
        selectedIndex = 0;
        confirming = false;
    }
    
    /**
     * A save counts only when byte 0 (max level) is from 2 to 62; the value 1 written for a new
     * game counts as no save.
     */
    public static final boolean hasSave() {
        return !((GameMath.readByte(GameFlow.saveBuffer, 0) <= 1)
                || (GameMath.readByte(GameFlow.saveBuffer, 0) >= 63));
    }
    
    /**
     * Level select shows its confirm page over the score list while confirming is set. The menu
     * type is 0 for state 0 and 1 for any other title state.
     */
    private static final void renderState(Graphics g) {
        if (subState == 105) {  //level select
            if (confirming) {
                renderConfirm(g);
            } else {
                renderLevelScores(g);
            }
        } else if (subState == 106) {   //help
            renderHelp(g);
        } else if (subState == 107) {   //about
            renderAbout(g);
        } else {
            GameFlow.toggleAutoScroll();
            renderMenuFrame(g, state == 0 ? 0 : 1, titleMenuX, 35);
        }
    }
    
    /**
     * Only the player picture is loaded here. gameImage must already be loaded by
     * renderSplashImages on the title screen, which the new-game path passes through.
     */
    private static final void renderSplash(final Graphics g) {
        if (splashPlayerImage == null) {
            splashPlayerImage = ResourceLoader.loadImage("/minonor/res/picture/splash/player.png");
        }
        g.drawImage(gameImage, (ScreenSoftKeys.screenWidth - gameImage.getWidth()) / 2, (ScreenSoftKeys.screenHeight - gameImage.getHeight()) / 2, 20);
        g.drawImage(splashPlayerImage, (ScreenSoftKeys.screenWidth - splashPlayerImage.getWidth()) / 2, ScreenSoftKeys.screenHeight - splashPlayerImage.getHeight(), 20);
        TextRenderer.drawWrapped(g, ResourceLoader.lookupString(161), 15, 20, 146, 150, 2, TextRenderer.smallFont);
        ScreenSoftKeys.drawSoftKeys(g, 131, 132);
        if (KeyState.isHeld(262144)) {  //left soft key
            // The menu is set to state 2 before play starts, so the next pause opens the in-game
            // menu.
            clearImages();
            setState(2);
            GameFlow.resetGame();
            GameFlow.setState(10);
            GameCanvas.changeState(2);
        } else {
            // The right soft key goes back to title state 0 without touching the save.
            if (KeyState.isHeld(131072)) {  //right soft key
                setState(0);
            }
        }
    }
    
    private static final void renderInGameMenu(Graphics g) {
        if (subState == 106) {  //help
            renderHelp(g);
        } else {    //other options
            GameFlow.toggleAutoScroll();
            renderMenuFrame(g, 2, centerX, 35);  //render menu
        }
    }
    
    /**
     * A confirm page replaces the whole menu, including its cursor and select handling. Otherwise
     * the menu is drawn first and keys are read afterwards, so a move shows on the next frame.
     */
    private static final void renderMenuFrame(Graphics g, final int type, final int x, final int y) {
        if (confirming) {   //renderConfirm
            renderConfirm(g);
        } else {
            renderHeader(g, type);  //title or frame
            renderOptions(g, type, x, y);  //menu items
            moveCursor(type);
            handleMenuInput(type);
        }
    }
    
    /**
     * The right soft key restores the saved cursor and returns to 111 in game or 102 on the title.
     * renderInGameMenu and renderState show the menu for either value.
     */
    private static final void renderHelp(Graphics g) {
        drawFrame(g);
        PixelRenderer.fillScreen(g, 0);
        TextRenderer.drawText(g, "\u6e38\u620f\u5e2e\u52a9", (ScreenSoftKeys.screenWidth / 2), 2, 1);
        TextRenderer.drawWrapped(g, ResourceLoader.lookupString(123), 16, 22, 145, 166, 2, TextRenderer.smallFont);
        ScreenSoftKeys.drawSoftKeys(g, -1, 132);
        if (KeyState.isHeld(131072)) {
            selectedIndex = lastIndex;
            if (state == 2) {
                subState = 111;
                return;
            }
            if (state == 1 || state == 0) {
                subState = 102;
            }
        }
    }
    
    private static final void renderAbout(Graphics g) {
        drawFrame(g);
        PixelRenderer.fillScreen(g, 0);
        TextRenderer.drawText(g, "\u6e38\u620f\u5173\u4e8e", (ScreenSoftKeys.screenWidth / 2), 2, 1);
        TextRenderer.drawWrapped(g, ResourceLoader.lookupString(126), 16, 22, 145, 166, 2, TextRenderer.smallFont);
        ScreenSoftKeys.drawSoftKeys(g, -1, 132);
        // Left soft key does nothing on this page.
        if (KeyState.isHeld(262144)) { //left soft key
        } else if (KeyState.isHeld(131072)) {   //right soft key
            selectedIndex = lastIndex;
            subState = 102;
        }
    }
    
    /**
     * Rows are 30 pixels apart. Level i+1 reads its score as a short at save offset 2 + 2i, so
     * level 3 reads offset 6. The left soft key opens the confirm page for the highlighted level.
     */
    private static final void renderLevelScores(Graphics g) {
        drawFrame(g);
        PixelRenderer.fillScreen(g, 0);
        TextRenderer.drawText(g, "\u79ef\u5206\u699c", (ScreenSoftKeys.screenWidth / 2), 2, 1);
        for (int i = 0; i < menuItems[3].length; i++) {
            final String name = new StringBuffer("\u7b2c ").append(i + 1).append(" \u5173").toString();
            final short score = GameMath.readShort(GameFlow.saveBuffer, 2 + i * 2);
            if (selectedIndex == i) {
                TextRenderer.colorState = 2;
            }
            if (selectedIndex == i) PixelRenderer.fillPixelRect(g, 2138523904, ScreenSoftKeys.screenWidth / 2 - 70, ScreenSoftKeys.screenHeight / 2 - 75 + 30 * i, 140, 26);
            TextRenderer.drawText(g, name, (ScreenSoftKeys.screenWidth / 2) - 60, (ScreenSoftKeys.screenHeight / 2) - 70 + 30 * i, 0);
            TextRenderer.drawText(g, new StringBuffer().append(score).toString(), (ScreenSoftKeys.screenWidth / 2) + 60, (ScreenSoftKeys.screenHeight / 2) - 70 + 30 * i, 8);
            // Reset each row so only the selected row is highlighted.
            TextRenderer.colorState = 0;
        }
        moveCursor(3);
        ScreenSoftKeys.drawSoftKeys(g, 136, 132);
        if (KeyState.isHeld(131072)) {   //right soft key
            subState = 102;
            selectedIndex = lastIndex;
        } else if (KeyState.isHeld(262144)) { //left soft key
            confirming = true;
        }
    }
    
    /**
     * Types 0 and 1 draw the title pictures; type 2 draws the framed page with its heading.
     */
    private static final void renderHeader(final Graphics g, final int type) {
        if (type == 0 || type == 1) {
            renderSplashImages(g);
        } else if (type == 2) {     //in game menu
            drawFrame(g);
            PixelRenderer.fillScreen(g, 0);
            TextRenderer.drawText(g, "\u6e38\u620f\u4e2d\u83dc\u5355", (ScreenSoftKeys.screenWidth / 2), 2, 1);
        }
    }
    
    /**
     * Only gameImage is tested, so all three title images are loaded together on first use.
     */
    private static final void renderSplashImages(final Graphics g) {
        if (gameImage == null) {
            gameImage = ResourceLoader.loadImage("/minonor/res/picture/splash/game.png");
            nameImage = ResourceLoader.loadImage("/minonor/res/picture/splash/name.png");
            menuPlayerImage = ResourceLoader.loadImage("/minonor/res/picture/splash/player.png");
        }
        g.drawImage(gameImage, (ScreenSoftKeys.screenWidth - gameImage.getWidth()) / 2, (ScreenSoftKeys.screenHeight - gameImage.getHeight()) / 2, 20);
        g.drawImage(nameImage, (ScreenSoftKeys.screenWidth - nameImage.getWidth()) / 2, 8, 20);
        g.drawImage(menuPlayerImage, -30, 50, 20);
    }
    
    /**
     * Blanks the screen, then draws a framed panel at (15, 25), 146 by 170 pixels, with a
     * translucent fill.
     */
    private static final void drawFrame(final Graphics g) {
        PixelRenderer.fillScreen(g, 0);
        PixelRenderer.drawFramedBox(g, 9205596, 6241543, 6241543, 15, 25, 146, 170);
        PixelRenderer.fillPixelRect(g, -863209636, 15, 25, 146, 170);
    }
    
    /**
     * Title menus show only the selected entry, between two arrows that shift by 2 pixels on
     * alternate frames. Other types list every entry 26 pixels apart and box the selected one in
     * state 2. Entry 104 gets a suffix chosen by MusicPlayer.isMusicOn.
     */
    private static final void renderOptions(final Graphics g, final int type, final int x, final int y) {  //render menu
        if (type == 0 || type == 1) {  // title menu
            PixelRenderer.drawGrid(g, x + 10, y + 100);
            TextRenderer.drawText(g,
                    new StringBuffer(String.valueOf(ResourceLoader.lookupString(menuItems[type][selectedIndex])))
                    .append(menuItems[type][selectedIndex] == 104 ? MusicPlayer.isMusicOn() ? "\u5173" : "\u5f00" : "").toString(),
                    x + 10, y + 100, 3);
            PixelRenderer.drawArrow(g, x + 10, y + 70 + (GameCanvas.frameCounter % 2 == 0 ? 0 : 2), 15, 7817472, 16576942, true, false);
            PixelRenderer.drawArrow(g, x + 10, y + 130 + (GameCanvas.frameCounter % 2 == 1 ? 0 : 2), 15, 7817472, 16576942, true, true);
        } else {
            for (int i = 0; i < menuItems[type].length; i++) {  //for each item
                final String item = ResourceLoader.lookupString(menuItems[type][i]);    //get item string
                if (selectedIndex == i) {
                    TextRenderer.colorState = 2;
                }
                int offset = 0;
                if ((state == 0 || state == 1) && subState != 105) {
                    offset = -13;
                    PixelRenderer.drawGrid(g, x, y - 4 + 26 * i);
                }
                if (state == 2) {
                    if (selectedIndex == i) PixelRenderer.fillPixelRect(g, 2138523904, x - 90, y - 6 + 26 * i, 180, 29);
                }
                TextRenderer.drawText(g, menuItems[type][i] == 104 ? new StringBuffer(String.valueOf(item)).append(MusicPlayer.isMusicOn() ? "\u5173" : "\u5f00").toString() : item, x, y + 26 * i + offset, 1);
                TextRenderer.colorState = 0;
            }
        }
        // The right soft-key label shows only in the in-game menu; on the title it is -1.
        ScreenSoftKeys.drawSoftKeys(g, 130, state == 2 ? 132 : -1);
    }
    
    private static final void handleMenuInput(final int type) {
        if (type == 0 || type == 1) {
            handleSelect();
        } else if (type == 2) {
            handleInGameMenuInput();
        }
    }
    
    /**
     * Select stores the highlighted id in subState, so pages such as help or level select take
     * over on the next frame. Actions without a page run here.
     */
    private static final void handleSelect() {
        if (KeyState.isHeld(327712)) { // select
            subState = menuItems[state == 0 ? 0 : 1][selectedIndex];
            switch (subState) {
                case 102: // new game
                    // Without a save, new game writes level 1 and 3 lives, hands the buffer to
                    // ResourceLoader.transferRecord, reads the values back and goes straight to
                    // the splash. With a save, it asks first through renderConfirmNewGame.
                    if (!hasSave()) {
                        GameMath.writeByte(GameFlow.saveBuffer, 0, 1); // maxLevel
                        GameMath.writeByte(GameFlow.saveBuffer, 1, 3); // maxLife
                        ResourceLoader.transferRecord(GameFlow.saveBuffer, true);
                        GameFlow.maxLevel = GameMath.readByte(GameFlow.saveBuffer, 0); // maxLevel
                        Actor.maxLives = GameMath.readByte(GameFlow.saveBuffer, 1); // maxLife
                        GameFlow.level = 1;
                        setState(4);
                        TextRenderer.resetScroll();
                        break;
                    }
                    confirming = true;
                    break;
                    
                case 103: // continue
                    clearImages();
                    GameFlow.level = GameFlow.getBitLimit(false);
                    setState(2);    // change state
                    GameCanvas.changeState(2);
                    GameFlow.setState(1);
                    break;
                    
                case 105: // level select
                    // Remember the menu cursor and start the score list at level 1.
                    lastIndex = selectedIndex;
                    selectedIndex = 0;
                    break;
                    
                case 108: // exit
                    confirming = true;
                    break;
                    
                // subState stays 104, which renderState treats as the menu, so the list stays on
                // screen with the new suffix.
                case 104: // toggle music
                    MusicPlayer.toggleMusic();
                    break;
                    
                case 106: //help
                    lastIndex = selectedIndex;
                    selectedIndex = 0;
                    TextRenderer.resetScroll();
                    break;
                case 107: //about
                    lastIndex = selectedIndex;
                    selectedIndex = 0;
                    TextRenderer.resetScroll();
                default:
                    break;
            }
        }
    }
    
    /**
     * Select runs the highlighted in-game action. The right soft key resumes play the same way as
     * entry 111.
     */
    private static final void handleInGameMenuInput() {
        if (KeyState.isHeld(327712)) { // select
            subState = menuItems[2][selectedIndex];
            switch (subState) {
                case 104:   // music on/off
                    MusicPlayer.toggleMusic();
                    break;
                    
                case 106:   // help
                    lastIndex = selectedIndex;
                    selectedIndex = 0;
                    TextRenderer.resetScroll();
                    break;
                    
                case 108:   // exit
                    confirming = true;
                    break;
                    
                case 111:   // continue game
                    KeyState.reset();
                    // Resuming resets a player that is not falling and makes it retreat, as
                    // DialogBox does when it closes.
                    if (GameFlow.player != null && !GameFlow.player.isFalling()) {
                        GameFlow.player.resetMotion();
                        GameFlow.player.retreat();
                    }
                    setState(2);    // change state
                    GameCanvas.changeState(2);
                    break;
                    
                // Restart and back to title only raise the confirm page; renderConfirmRestart and
                // renderConfirmBackToTitle do the work.
                case 109:   // restart level
                    confirming = true;
                    break;
                    
                case 110:   // back to title
                    confirming = true;
                    break;
            }
        } else if (KeyState.isHeld(131072)) { // right soft key
            KeyState.reset();
            if (GameFlow.player != null && !GameFlow.player.isFalling()) {
                GameFlow.player.resetMotion();
                GameFlow.player.retreat();
            }
            setState(2);    // change state
            GameCanvas.changeState(2);
        }
    }
    
    /**
     * Wraps in both directions: with 6 entries, up from 0 gives 5 and down from 5 gives 0. Up and
     * down are checked separately, so holding both in one frame leaves the cursor where it was.
     */
    private static final void moveCursor(final int type) {
        final int length = menuItems[type].length;
        if (KeyState.isHeld(16388)) {   //up
            selectedIndex = --selectedIndex < 0 ? length - 1 : selectedIndex;
        }
        if (KeyState.isHeld(33024)) {   //down
            selectedIndex = ++selectedIndex >= length ? 0 : selectedIndex;
        }
    }
    
    /**
     * Any subState without a case draws nothing while confirming stays set.
     */
    private static final void renderConfirm(final Graphics g) {
        switch (subState) {
            case 102:
                renderConfirmNewGame(g);
                break;
                
            case 105:
                renderConfirmLevel(g);
                break;
                
            case 108:
                renderConfirmExit(g);
                break;
                
            case 109:
                renderConfirmRestart(g);
                break;
                
            case 110:
                renderConfirmBackToTitle(g);
                break;
        }
    }
    
    /**
     * Confirming a new game over an existing save rewrites the same level-1, 3-lives record and
     * goes to the splash.
     */
    private static final void renderConfirmNewGame(final Graphics g) {
        renderConfirmDialog(g, 115);
        if (KeyState.isHeld(262144)) {
            confirming = false;
            GameMath.writeByte(GameFlow.saveBuffer, 0, 1); // maxLevel
            GameMath.writeByte(GameFlow.saveBuffer, 1, 3); // maxLife
            ResourceLoader.transferRecord(GameFlow.saveBuffer, true);
            GameFlow.maxLevel = GameMath.readByte(GameFlow.saveBuffer, 0); // maxLevel
            Actor.maxLives = GameMath.readByte(GameFlow.saveBuffer, 1); // maxLife
            GameFlow.level = 1;
            setState(4);
            TextRenderer.resetScroll();
        } else if (KeyState.isHeld(131072)) {
            confirming = false;
        }
    }
    
    /**
     * Restarts the current level: the game is reset and the menu state is set to 2 before GameFlow
     * enters state 1.
     */
    private static final void renderConfirmRestart(final Graphics g) {
        renderConfirmDialog(g, 114);
        if (KeyState.isHeld(262144)) {
            confirming = false;
            setState(2);    // change state
            GameCanvas.changeState(2);
            GameFlow.resetGame();
            GameFlow.setState(1);
        } else if (KeyState.isHeld(131072)) {
            confirming = false;
        }
    }
    
    /**
     * After the reset, the title shows the continue entry only if the save still passes hasSave.
     */
    private static final void renderConfirmBackToTitle(final Graphics g) {
        renderConfirmDialog(g, 112);
        if (KeyState.isHeld(262144)) {
            KeyState.reset();
            confirming = false;
            GameFlow.resetGame();
            setState(hasSave() ? 1 : 0);
        } else if (KeyState.isHeld(131072)) {
            confirming = false;
        }
    }
    
    /**
     * The left soft key leaves through canvas state 4; the right soft key just closes the page.
     */
    private static final void renderConfirmExit(final Graphics g) {
        renderConfirmDialog(g, 113);
        if (KeyState.isHeld(262144)) {
            GameCanvas.changeState(4);
        } else if (KeyState.isHeld(131072)) {
            confirming = false;
        }
    }
    
    /**
     * A level is playable when its stored score is nonzero, it is level 1, or GameFlow.autoScroll
     * is set. A playable level shows message 121 and starts on the left soft key; for example,
     * index 2 sets level 3. A locked level shows 122, and the left soft key opens the SMS menu
     * with messages 140 and 141.
     */
    private static final void renderConfirmLevel(final Graphics g) {
        renderConfirmDialog(g,
                GameMath.readShort(GameFlow.saveBuffer, 2 + selectedIndex * 2) != 0
                || selectedIndex == 0
                || GameFlow.autoScroll ? 121 : 122);    // confirm dialog
        if (KeyState.isHeld(262144) && (GameMath.readShort(GameFlow.saveBuffer, 2 + selectedIndex * 2) != 0
                || selectedIndex == 0
                || GameFlow.autoScroll)) {
            GameFlow.level = selectedIndex + 1;
            clearImages();
            setState(2);
            GameCanvas.changeState(2);
            GameFlow.setState(1);
        } else if (KeyState.isHeld(262144)) {   // locked: buy by SMS
            SmsMenu.messageIndex = 140;
            SmsMenu.confirmMessageIndex = 141;
            GameCanvas.changeState(3);
        } else {
            if (KeyState.isHeld(131072)) {
                confirming = false;
            }
        }
    }
    
    /**
     * The soft-key labels switch to 135 and 132 under the same locked-level test as
     * renderConfirmLevel. Every other confirm page uses 128 and 129.
     */
    private static final void renderConfirmDialog(final Graphics g, final int message) {
        drawFrame(g);
        PixelRenderer.fillScreen(g, 0);
        TextRenderer.drawText(g, "\u786e\u8ba4\u754c\u9762", (ScreenSoftKeys.screenWidth / 2), 2, 1);
        TextRenderer.drawPage(g, ResourceLoader.lookupString(message), (ScreenSoftKeys.screenWidth / 2), (ScreenSoftKeys.screenHeight / 2), 140, 178, 3, TextRenderer.smallFont);
        ScreenSoftKeys.drawSoftKeys(g,
                subState == 105 && GameMath.readShort(GameFlow.saveBuffer, 2 + selectedIndex * 2) == 0 && selectedIndex != 0 && !GameFlow.autoScroll ? 135 : 128,
                subState == 105 && GameMath.readShort(GameFlow.saveBuffer, 2 + selectedIndex * 2) == 0 && selectedIndex != 0 && (!GameFlow.autoScroll) ? 132 : 129);
    }
}
