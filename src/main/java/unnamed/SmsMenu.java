package unnamed;

import minonor.environment.engine.Midlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsMenu extends Thread {

    // ----------------------------------------------------------------
    // SMS interface
    // ----------------------------------------------------------------

    /** Number of SMS messages required */
    public static int minSentCount = 5;

    /** Text index for the confirmation screen */
    public static int messageIndex = 0;

    /** Text index for the sending prompt */
    public static int confirmMessageIndex = 0;

    /** State machine screen index */
    public static int screenState = 0;

    /** True when sending from the send-count screen */
    public static boolean hasPendingSend = false;

    /** True when the most recent SMS send attempt failed */
    public static boolean sendFailed = false;

    /** True when the send operation has been attempted (prevents repeat) */
    public static boolean sendAttempted = false;

    /** True while a send operation is in progress */
    public static boolean sending = false;

    /** Current menu cursor position (0 or 1) */
    public static int menuSelection = 0;

    /** Running count of successfully sent SMS messages */
    public static int sentCount = 0;

    /** Cached SMS destination address */
    private static String smsAddress = null;

    /** Cached SMS payload text (the part after the ^ separator) */
    private static String smsPayload = null;

    // ----------------------------------------------------------------
    // Static initializer — load SMS data from data.sms
    // ----------------------------------------------------------------

    static {
        InputStream is = ResourceLoader.openResource(
                "/minonor/res/data/properties/data.sms");
        try {
            int length = is.read() & 0xFF;
            byte[] buffer = new byte[length];
            is.read(buffer);
            String raw = new String(buffer);
            setAddress(raw.substring(0, raw.indexOf("^")));
            setPayload(raw.substring(raw.indexOf("^") + 1));
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /** Set the cached SMS payload */
    private static final void setPayload(String payload) {
        smsPayload = payload;
    }

    /** Set the cached SMS destination address */
    private static final void setAddress(String address) {
        smsAddress = address;
    }

    /** Retrieve the cached SMS payload */
    private static final String getPayload() {
        return smsPayload;
    }

    /** Retrieve the cached SMS destination address */
    private static final String getAddress() {
        return smsAddress;
    }

    /**
     * Send an SMS message: 0=success, 1=security exception, 2=other.
     */
    private static final synchronized int sendSms(String to, String text) {
        int result;
        try {
            MessageConnection connection =
                    (MessageConnection) Connector.open(new StringBuffer("sms://")
                            .append(to).toString());
            TextMessage message =
                    (TextMessage) connection.newMessage("text");
            message.setPayloadText(text);
            connection.send(message);
            ++sentCount;
            result = 0;
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            result = 1;
        } catch (Exception e) {
            result = 2;
        }
        return result;
    }

    /**
     * Start a new thread to handle the SMS send operation, stored in
     * Midlet.game.
     */
    private static final void startSendThread() {
        Midlet.game = null;
        Midlet.game = new SmsMenu();
        Midlet.game.start();
    }

    /**
     * Thread body: sends the SMS and updates the flags. A failed send
     * (other than a security refusal) shows the failure screen. Afterwards
     * the send-count screen is shown while more messages are required.
     */
    public final void run() {
        if (!SmsMenu.sendAttempted) {
            switch (sendSms(getAddress(), getPayload())) {
                case 0:
                    // Success — advance if threshold reached or no pending send
                    if (sentCount >= minSentCount && hasPendingSend || !hasPendingSend) {
                        GameCanvas.changeState(0);
                    }
                    sending = false;
                    sendAttempted = true;
                    break;
                case 1:
                    // SecurityException
                    sending = false;
                    sendAttempted = true;
                    break;
                case 2:
                    // Other error
                    sendFailed = true;
                    sendAttempted = true;
                default:
                    break;
            }
        }
        // Show the send-count screen until the required count is reached
        screenState = (sentCount != minSentCount && hasPendingSend) ? 3 : 0;
        // Clear the send flags
        sendAttempted = false;
        sending = false;
        hasPendingSend = false;
    }

    // ----------------------------------------------------------------
    // State render handlers
    // ----------------------------------------------------------------

    /**
     * Main menu state. Draws the title and two options, and handles
     * cursor navigation. On confirm, transitions to screen state 1
     * (confirm) or 2 (sending prompt).
     */
    private static final void renderMainMenu(Graphics g) {
        TextRenderer.drawText(g,
                ResourceLoader.lookupString(137),
                ScreenSoftKeys.screenWidth / 2, 10, 1);

        // First option
        TextRenderer.colorState = (menuSelection == 0) ? 2 : 0;
        TextRenderer.drawText(g,
                ResourceLoader.lookupString(138),
                ScreenSoftKeys.screenWidth / 2,
                ScreenSoftKeys.screenHeight / 2 - 15, 1);

        // Second option
        TextRenderer.colorState = (menuSelection == 1) ? 2 : 0;
        TextRenderer.drawText(g,
                ResourceLoader.lookupString(139),
                ScreenSoftKeys.screenWidth / 2,
                ScreenSoftKeys.screenHeight / 2 + 15, 1);

        ScreenSoftKeys.drawSoftKeys(g, 130, 134);

        if (KeyState.isHeld(16388)) {
            // Cursor wrap-up
            menuSelection = (--menuSelection < 0) ? 1 : menuSelection;
        }
        if (KeyState.isHeld(33024)) {
            // Cursor wrap-down
            menuSelection = (++menuSelection >= 2) ? 0 : menuSelection;
        } else if (KeyState.isHeld(262144)) {
            screenState = (menuSelection == 0) ? 1 : 2;
        }
        if (KeyState.isHeld(131072)) {
            // Go back — reset all state
            resetState();
        }
    }

    /**
     * Confirmation state. Displays paged text; confirm advances to the
     * send-count screen (3), cancel returns to main menu (0).
     */
    private static final void renderConfirm(Graphics g) {
        TextRenderer.drawPage(g,
                ResourceLoader.lookupString(messageIndex),
                ScreenSoftKeys.screenWidth / 2,
                ScreenSoftKeys.screenHeight / 2,
                178, 178, 3, TextRenderer.smallFont);
        ScreenSoftKeys.drawSoftKeys(g, 135, 132);

        if (KeyState.isHeld(262144)) {
            screenState = 3;
        } else if (KeyState.isHeld(131072)) {
            screenState = 0;
        }
    }

    /**
     * Sending prompt. Confirm starts the send thread, cancel returns
     * to main menu.
     */
    private static final void renderSending(Graphics g) {
        TextRenderer.drawPage(g,
                ResourceLoader.lookupString(confirmMessageIndex),
                ScreenSoftKeys.screenWidth / 2,
                ScreenSoftKeys.screenHeight / 2,
                178, 178, 3, TextRenderer.smallFont);
        ScreenSoftKeys.drawSoftKeys(g, 135, 132);

        if (KeyState.isHeld(262144)) {
            sending = true;
            startSendThread();
        } else if (KeyState.isHeld(131072)) {
            screenState = 0;
        }
    }

    /**
     * Send-count screen — displays the current SMS send count. Confirm
     * sends the next SMS; cancel returns to the confirmation state (1).
     */
    private static final void renderSendCount(Graphics g) {
        TextRenderer.drawPage(g,
                new StringBuffer(String.valueOf(
                        ResourceLoader.lookupString(142)))
                        .append(sentCount).append(ResourceLoader.lookupString(143)).toString(),
                ScreenSoftKeys.screenWidth / 2,
                ScreenSoftKeys.screenHeight / 2,
                178, 178, 3, TextRenderer.smallFont);
        ScreenSoftKeys.drawSoftKeys(g, 128, 129);

        if (KeyState.isHeld(262144)) {
            sending = true;
            hasPendingSend = true;
            startSendThread();
        } else if (KeyState.isHeld(131072)) {
            screenState = 1;
        }
    }

    /**
     * Failure state — offers to retry sending after a failed attempt.
     * Confirm clears the failure flag and retries, cancel resets the
     * flags and returns to the main menu.
     */
    private static final void renderFailure(Graphics g) {
        TextRenderer.drawPage(g,
                ResourceLoader.lookupString(145),
                ScreenSoftKeys.screenWidth / 2,
                ScreenSoftKeys.screenHeight / 2,
                178, 178, 3, TextRenderer.smallFont);
        ScreenSoftKeys.drawSoftKeys(g, 128, 129);

        if (KeyState.isHeld(262144)) {
            sending = true;
            sendFailed = false;
            startSendThread();
        } else if (KeyState.isHeld(131072)) {
            screenState = 0;
            sendFailed = false;
            sending = false;
            sendAttempted = false;
        }
    }

    /**
     * Reset the SMS menu state. Clears all flags, resets the menu cursor,
     * and calls {@link GameFlow#startNewGame()}.
     */
    private static final void resetState() {
        screenState = 0;
        sendFailed = false;
        sending = false;
        sendAttempted = false;
        menuSelection = 0;
        GameFlow.startNewGame();
    }

    // ----------------------------------------------------------------
    // Main render entry point
    // ----------------------------------------------------------------

    /**
     * Main render entry point for the SMS menu. Clears the screen, then
     * shows the sending text or dispatches to the appropriate screen
     * handler based on sending/failure/screenState.
     */
    public static final void render(Graphics g) {
        PixelRenderer.fillScreen(g, 0);
        if (sending && !sendFailed) {
            TextRenderer.drawText(g,
                    ResourceLoader.lookupString(144),
                    ScreenSoftKeys.screenWidth / 2,
                    ScreenSoftKeys.screenHeight / 2, 33);
        } else if (sendFailed) {
            renderFailure(g);
        } else {
            switch (screenState) {
                case 0:
                    renderMainMenu(g);
                    break;
                case 1:
                    renderConfirm(g);
                    break;
                case 2:
                    renderSending(g);
                    break;
                case 3:
                    renderSendCount(g);
                default:
                    break;
            }
        }
    }
}
