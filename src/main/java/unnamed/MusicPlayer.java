/*
 * Keeps an array of realized media players (with its current size, only track 0) and one on/off
 * flag. toggleMusic flips the flag and then starts or stops track 0, while pause and resume stop
 * and restart the same player without touching the flag. loadPlayers must run first to fill the
 * slot; until then the start and stop calls fail inside their catch blocks.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {

    // 音乐播放器列表，编号小于4或等于11的为.mid格式，其余为.wav格式
    private static Player[] players = new Player[1];

    private static boolean musicOn = false;

    public static final void loadPlayers() {

        // 初始化并缓存所有的音乐播放器到缓存区
        for (int i = 0; i < players.length; ++i) {
            try {
                // Index 11 and indexes below 4 open a MIDI file as "audio/midi", and the rest open
                // a WAV file; with the one-slot array only 0.mid is opened. Load errors are
                // swallowed, which leaves that slot null.
                players[i] = Manager.createPlayer(i < 4 || i == 11 ? ResourceLoader.openResource("/minonor/res/music/" + i + ".mid") : ResourceLoader.openResource("/minonor/res/music/" + i + ".wav"), i < 4 || i == 11 ? "audio/midi" : "audio/x-wav");
                // 实现播放器，获取所需资源
                players[i].realize();
            }
            catch (IOException ex) {}
            catch (MediaException ex) {}
        }

    }

    // 根据当前的音乐状态，暂停或者播放
    public static final void toggleMusic() {
        musicOn = !musicOn;

        if (isMusicOn()) {
            startPlayer();
        }
        else {
            stopPlayer();
        }

    }

    // 判断是否启动音乐
    public static final boolean isMusicOn() {
        return musicOn;
    }

    private static void stopPlayer() {
        try {
            players[0].stop();
        }
        catch (Exception ex) {}
    }

    private static void startPlayer() {
        try {
            // Re-checking the flag lets resume be called at any time without starting music the
            // user has switched off.
            if (isMusicOn()) {
                players[0].start();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final void pause() {
        stopPlayer();
    }

    public static final void resume() {
        startPlayer();
    }

}
