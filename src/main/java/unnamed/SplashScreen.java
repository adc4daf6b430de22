package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders the splash sequence: carrier logos (stage 0), logo (stage 1),
 * text screen (stage 3), title screen (stage 4). Handles stage
 * transitions and key advancement.
 */
public final class SplashScreen {

    /** Current splash stage: 0=carriers, 1=bbxlogo, 3=text screen, 4=title */
    private static int stage = 0;

    /** Currently displayed image for the active stage */
    private static Image splashImage = null;

    /** Title screen name overlay image */
    private static Image nameImage = null;

    /** Title screen player image */
    private static Image playerImage = null;

    /** Render the current splash stage frame */
    public static final void render(Graphics g) {
        // Stage 2 is never set; any stage not listed draws nothing.
        switch (stage) {
            case 0: // Carrier logos (shown for 10 frames)
                renderCarriers(g);
                break;
            case 1: // Logo (shown for 6 frames)
                renderLogo(g);
                break;
            case 3: // Text screen with two soft keys
                renderIntro(g);
                break;
            case 4: // Title screen with blinking prompt
                renderTitle(g);
            default:
                break;
        }
    }

    /**
     * Carrier logo stage — displays a carrier splash image for 10 frames,
     * then advances to the logo stage.
     */
    private static final void renderCarriers(Graphics g) {
        // setStage resets frameCounter to 0, so this counts frames within the stage.
        if (GameCanvas.frameCounter < 10L) {
            // Cache the carriers image on first use
            if (splashImage == null) {
                // Loaded only once per stage, because setStage clears splashImage.
                splashImage = ResourceLoader.loadImage(
                        "/minonor/res/picture/splash/carriers.png");
            }
            // Fill background
            PixelRenderer.fillScreen(g, 0xFFFFFF);
            // Draw carrier logos centered on screen
            int x = (ScreenSoftKeys.screenWidth - splashImage.getWidth()) / 2;
            // Centering example: screen 176 wide, image 120 wide gives x = 28. A larger image
            // gives a negative x and is cut evenly on both sides.
            int y = (ScreenSoftKeys.screenHeight - splashImage.getHeight()) / 2;
            g.drawImage(splashImage, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            // Auto-advance after 10 frames
            setStage(1);
        }
    }

    /**
     * Logo stage — displays the logo for 6 frames. On frame 3 it reads
     * the saved record, stores its level value (at least 1) and loads the
     * music players; on frame 4 it builds the HUD actor with the fairy
     * icon sprite.
     */
    private static final void renderLogo(Graphics g) {
        if (GameCanvas.frameCounter < 6L) {
            // Cache the logo image on first use
            if (splashImage == null) {
                splashImage = ResourceLoader.loadImage(
                        "/minonor/res/picture/splash/bbxlogo.png");
            }
            // Fill background
            PixelRenderer.fillScreen(g, 0xFFFFFF);
            // Draw logo centered on screen
            int x = (ScreenSoftKeys.screenWidth - splashImage.getWidth()) / 2;
            int y = (ScreenSoftKeys.screenHeight - splashImage.getHeight()) / 2;
            g.drawImage(splashImage, x, y, Graphics.TOP | Graphics.LEFT);
            // Each load runs exactly once, on its own frame, while the logo is on screen.
            if (GameCanvas.frameCounter == 3L) {
                // Load saved progression; a stored 0 counts as 1
                ResourceLoader.transferRecord(GameFlow.saveBuffer, false);
                // Byte 0 of the save buffer is the level. With no stored record the buffer is left
                // as it was.
                GameFlow.maxLevel = GameMath.readByte(GameFlow.saveBuffer, 0) == 0
                        ? 1 : GameMath.readByte(GameFlow.saveBuffer, 0);
                MusicPlayer.loadPlayers();
            } else if (GameCanvas.frameCounter == 4L) {
                GameFlow.hudSprite = new Actor();
                GameFlow.hudSprite.sprite =
                        new Frame("/minonor/res/data/fairy/icon.sprite",
                                  "/minonor/res/picture/fairy/icon.png");
            }
        } else {
            // Goes straight to stage 3; stage 2 is skipped.
            setStage(3);
        }
    }

    /**
     * Text screen. Displays text 101 with soft keys 128/129. Either key
     * advances to the title screen; the first also calls
     * {@link MusicPlayer#toggleMusic()}.
     */
    private static final void renderIntro(Graphics g) {
        PixelRenderer.fillScreen(g, 0x000000);
        // Flags 3 are 1|2, which centers the text on both axes at the screen middle.
        TextRenderer.drawText(g,
                ResourceLoader.lookupString(101),
                ScreenSoftKeys.screenWidth / 2,
                ScreenSoftKeys.screenHeight / 2,
                3);
        ScreenSoftKeys.drawSoftKeys(g, 128, 129);

        // If both masks are held, this branch wins, so the music is toggled.
        if (KeyState.isHeld(262144)) {
            // setStage clears splashImage, which makes renderTitle load all three title images on
            // its first frame.
            setStage(4);
            MusicPlayer.toggleMusic();
        } else if (KeyState.isHeld(131072)) {
            setStage(4);
        }
    }

    /**
     * Title screen — displays the game logo with player and name
     * overlays and a blinking prompt. On key press, drops the images,
     * switches to the menu state (state 1), and triggers GC.
     */
    private static final void renderTitle(Graphics g) {
        // All three images are keyed on splashImage alone. They are loaded together only on the
        // first title frame after setStage(4).
        if (splashImage == null) {
            // Load all three title screen images on first use
            splashImage = ResourceLoader.loadImage(
                    "/minonor/res/picture/splash/game.png");
            nameImage = ResourceLoader.loadImage(
                    "/minonor/res/picture/splash/name.png");
            playerImage = ResourceLoader.loadImage(
                    "/minonor/res/picture/splash/player.png");
        }
        // Draw the main logo centered
        int logoX = (ScreenSoftKeys.screenWidth - splashImage.getWidth()) / 2;
        int logoY = (ScreenSoftKeys.screenHeight - splashImage.getHeight()) / 2;
        g.drawImage(splashImage, logoX, logoY, Graphics.TOP | Graphics.LEFT);

        // Draw the player image anchored to the bottom
        int charX = (ScreenSoftKeys.screenWidth - playerImage.getWidth()) / 2;
        // Bottom-aligned: screen 208 high, image 100 high gives y = 108.
        int charY = ScreenSoftKeys.screenHeight - playerImage.getHeight();
        g.drawImage(playerImage, charX, charY, Graphics.TOP | Graphics.LEFT);

        // Draw the name overlay near the bottom (5px above the bottom edge)
        int nameX = (ScreenSoftKeys.screenWidth - nameImage.getWidth()) / 2;
        // Example: screen 208 high, name image 20 high gives y = 183.
        int nameY = ScreenSoftKeys.screenHeight - nameImage.getHeight() - 5;
        g.drawImage(nameImage, nameX, nameY, Graphics.TOP | Graphics.LEFT);

        // Blink the prompt text every 10 frames
        if (GameCanvas.frameCounter % 10 < 5) {
            // frameCounter % 10 < 5 shows the prompt for 5 frames and hides it for 5.
            TextRenderer.drawText(g,
                    ResourceLoader.lookupString(100),
                    ScreenSoftKeys.screenWidth / 2 + 10,
                    ScreenSoftKeys.screenHeight / 2 + 20,
                    3);
        }

        // On key press: clean up and transition to main menu
        if (KeyState.isHeld(65568)) {
            // Clearing the images before System.gc lets them be reclaimed. A later title visit
            // reloads them.
            splashImage = null;
            nameImage = null;
            playerImage = null;
            GameCanvas.changeState(1);
            MenuScreen.setState(
                    MenuScreen.hasSave() ? 1 : 0);
            System.gc();
        }
    }

    /** Set the splash stage, dropping the current image and GC'ing */
    private static final void setStage(int stage) {
        SplashScreen.stage = stage;
        splashImage = null;
        // Restarting the counter makes each stage's frame thresholds count from 0.
        GameCanvas.frameCounter = 0;
        System.gc();
    }
}
