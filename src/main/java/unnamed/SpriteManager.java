/*
 * Reads a gate's object records and creates an Actor for each one. Non-player actors go into a
 * pool of 300, and freed indexes are reused through a free list. Each non-player record gets a
 * slot number in file order, and the six bytes per slot in slotData plus a state byte in
 * slotStates let a reload restore positions and skip actors removed earlier. The expected order is
 * loadGate, loadFairies, loadGateSprites, then paint each frame, which rebuilds the draw-ordered
 * visible list, and updateSprites, which ticks only the actors that the last paint collected.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteManager {

    /**
     * The index into this array is the kind value held in the first int of each gate record, and
     * loadFairies uses it to build the sprite and image file names.
     */
    public static final String[] fairyNames = { "player", "first", "first_second", "first_third", "first_second_third", "second", "third", "traitor", "gunman", "shooter", "devil", "traitor", "solder", "boss1", "boss2", "boss3", "rope", "second_third", "door", "ammo", "effect", "system", "rewards", "helper", "xingxing", "gun" };

    private static Frame[] fairies = new Frame[fairyNames.length];

    public static int[] gateObjects = null; // 关卡对象数据，每条记录以长度开头，第一个值为角色类型

    public static Actor[] sprites = new Actor[12 * 25]; // 角色对象池，最多300个

    public static int poolCount = 0; // 当前角色总数

    public static Actor[] visibleSprites = new Actor[12 * 25]; // 可见角色列表

    public static int visibleCount = 0; // 可见角色数量

    /**
     * Number of valid entries at the front of freeSlots; freed pool indexes are reused last-in,
     * first-out.
     */
    private static int freeCount;

    private static int[] freeSlots = new int[12 * 25]; // 空闲槽位

    public static byte[] slotStates = new byte[12 * 25]; // 每个角色的状态（6字节数据槽的管理状态）

    public static byte[] slotData = new byte[12 * 25 * 6]; // 角色单槽数据（每角色6字节）

    /**
     * Releases every loaded Frame and drops the references held by visible and pooled actors, so
     * loadGate must run again before any sprites are built.
     */
    public static final void unloadAll() {
        for (int i = 0; i < fairies.length; ++i) {
            if (fairies[i] != null) {
                fairies[i].release();
                fairies[i] = null;
            }
        }
        for (int i = 0; i < 12 * 25; ++i) {
            if (visibleSprites[i] != null) {
                visibleSprites[i].sprite = null;
                visibleSprites[i].rider = null;
                visibleSprites[i].viewBounds = null;
                visibleSprites[i].bounds = null;
                visibleSprites[i].targetBounds = null;
                visibleSprites[i].aimBox = null;
                visibleSprites[i] = null;
            }
        }
        visibleCount = 0;
        gateObjects = null;
        clearSprites();
    }

    public static final void loadGate(int gate) {
        try {
            InputStream is;
            // The file starts with a big-endian 32-bit count of ints, followed by that many
            // big-endian ints; any exception is swallowed without being reported.
            gateObjects = new int[((is = ResourceLoader.openResource("/minonor/res/data/gate/" + gate + ".object")).read() & 0xff) << 24 | (is.read() & 0xff) << 16 | (is.read() & 0xff) << 8 | is.read() & 0xff];
            for (int i = 0; i < gateObjects.length; ++i) {
                gateObjects[i] = (is.read() & 0xff) << 24 | (is.read() & 0xff) << 16 | (is.read() & 0xff) << 8 | is.read() & 0xff;
            }
            is.close();
        } catch (Exception ex) {}
    }

    public static final void loadFairies() {
        System.gc();

        int pos;
        boolean[] used = new boolean[fairyNames.length];

        // Each record is a length n followed by n ints, and obj[0] chooses the fairy it needs.
        // Example: the ints 3, 8, 100, 40 give obj {8, 100, 40} and mark "gunman".
        for (pos = 0; pos < gateObjects.length;) {
            int[] obj = new int[gateObjects[pos++]];
            for (int j = 0; j < obj.length; ++j) {
                obj[j] = gateObjects[pos++];
            }
            used[obj[0]] = true;
        }

        // Frames that are already loaded and still used are kept, and unused ones are released, so
        // switching gates loads only the difference.
        for (pos = 0; pos < fairies.length; ++pos) {
            if (used[pos]) {
                if (fairies[pos] == null) {
                    fairies[pos] = new Frame("/minonor/res/data/fairy/" + fairyNames[pos] + ".sprite", "/minonor/res/picture/fairy/" + fairyNames[pos] + ".png");
                }
            }
            else {
                if (fairies[pos] != null) {
                    fairies[pos].release();
                    fairies[pos] = null;
                }
            }
        }

        System.gc();
    }

    // 加载当前关卡中的所有角色(Actor)实例
    public static final void loadGateSprites(boolean restoreState) {

        // Slots are numbered in file order, so the same gate file gives each non-player actor the
        // same slot on every load; this is what keeps slotData and slotStates lined up on restore.
        int slot = 0; // 角色在槽位数据中的位置索引
        int pos = 0;

        // A fresh load forgets every removal mark, while a restore keeps them.
        if (!restoreState) {
            for (int i = 0; i < 12 * 25; ++i) {
                slotStates[i] = 0;
            }
        }

        while (pos < gateObjects.length) {
            int[] obj = new int[gateObjects[pos++]];
            for (int i = 0; i < obj.length; ++i) {
                obj[i] = gateObjects[pos++];
            }

            // 从gateObjects数据创建角色对象，类型0为玩家
            Actor sprite;
            if ((sprite = new Actor(obj)).kind != 0) {
                sprite.timer = slot++;
                if (!restoreState) {
                    saveSpriteState(sprite);
                }
                else if (slotStates[sprite.timer] == -14) {
                    continue;
                }
                else {
                    restoreSpriteState(sprite);
                }
            }
            sprite.updateBounds();

            if (sprite.kind == 0) {
                // Only the first player record is used, and only when no player exists yet. The
                // camera puts the player one third of the screen width from the left, or two
                // thirds when facing left, and four fifths of the way down; for example, on a
                // 240-wide screen facing left, cameraX = posX - 160.
                if (GameFlow.player == null) {
                    GameFlow.player = sprite;
                    GameFlow.cameraX = GameFlow.player.posX - (GameFlow.player.facingLeft ?  ScreenSoftKeys.screenWidth * 2 : ScreenSoftKeys.screenWidth) / 3;
                    GameFlow.cameraY = GameFlow.player.posY - 4 * ScreenSoftKeys.screenHeight / 5;
                    GameFlow.updateCamera();
                }
            }
            else {
                releaseSprite(sprite); // 非玩家角色加入对象池
                // releaseSprite sets timer to -10, so writing the slot back here links the pooled
                // actor to its slot data again.
                sprite.timer = slot - 1;
            }
        }
    }

    public static final Frame getFairy(int index) {
        return fairies[index];
    }

    public static final void paint(Graphics g) {
        collectVisibleSprites();

        for (int i = 0; i < visibleCount; ++i) {
            Actor sprite = visibleSprites[i];
            sprite.paint(g);
            Actor.drawHealthBar(g, sprite);
        }

    }

    public static final void updateSprites() {
        for (int i = 0; i < visibleCount; ++i) {
            Actor sprite = visibleSprites[i];
            sprite.tick();
        }
    }

    /**
     * Fills a freed index first and otherwise appends; once all 300 indexes are taken, the actor
     * is not stored. Because timer becomes -10, callers that want slot tracking must set it
     * afterwards.
     */
    public static final void releaseSprite(Actor sprite) {

        if (sprite == null) {
            return;
        }

        sprite.timer = -10; // 标记为不关联槽位数据
        if (freeCount > 0) {
            sprites[freeSlots[--freeCount]] = sprite;
        }
        else if (poolCount < 12 * 25) {
            sprites[poolCount++] = sprite;
        }
        else {
            GameMath.ignore(0);
        }

    }

    // 从对象池中移除指定角色，并标记其槽位状态
    public static final void removeSprite(Actor sprite) {

        if (sprite == null) {
            return;
        }

        // poolCount never shrinks; the emptied index goes onto the free list, and the pool loops
        // skip null entries.
        for (int i = 0; i < poolCount; ++i) {
            if (sprites[i] == sprite) {
                // An actor tied to a slot gets -14 there, so a later loadGateSprites(true) does
                // not recreate it.
                if (sprites[i].timer != -10) {
                    slotStates[sprites[i].timer] = -14;
                }
                sprites[i] = null;
                freeSlots[freeCount++] = i;
                break;
            }
        }
    }

    /**
     * Removes every pooled actor of the given kind, marking slots the same way removeSprite does.
     */
    public static final void removeSpritesOfType(int kind) {
        for (int i = 0; i < poolCount; ++i) {
            if (sprites[i] != null && sprites[i].kind == kind) {
                if (sprites[i].timer != -10) {
                    slotStates[sprites[i].timer] = -14;
                }
                sprites[i] = null;
                freeSlots[freeCount++] = i;
            }
        }
    }

    /**
     * Works like removeSpritesOfType, but actors whose state equals exceptState are kept.
     */
    public static final void removeSpritesOfTypeExcept(int kind, int exceptState) {
        for (int i = 0; i < poolCount; ++i) {
            if (sprites[i] != null && sprites[i].kind == kind && sprites[i].state != exceptState) {
                if (sprites[i].timer != -10) {
                    slotStates[sprites[i].timer] = -14;
                }
                sprites[i] = null;
                freeSlots[freeCount++] = i;
            }
        }
    }

    /**
     * Drops each pooled actor's references before clearing its entry; slotStates and slotData are
     * left as they are.
     */
    public static final void clearSprites() {
        for (int i = 0; i < 12 * 25; ++i) {
            if (sprites[i] != null) {
                sprites[i].sprite = null;
                sprites[i].rider = null;
                sprites[i].viewBounds = null;
                sprites[i].bounds = null;
                sprites[i].targetBounds = null;
                sprites[i].aimBox = null;
                sprites[i] = null;
            }
        }
        poolCount = 0;
        freeCount = 0;
    }

    // 按类型和状态查找可见角色
    public static final Actor findSprite(int kind, int state) {
        for (int i = 0; i < visibleCount; ++i) {
            Actor sprite;
            if ((sprite = visibleSprites[i]).kind == kind && sprite.state == state) {
                return sprite;
            }
        }
        return null;
    }

    // 将角色按drawOrder排序插入visibleSprites
    private static void insertSorted(Actor sprite) {
        int pos = 0;
        // Stops at the first entry whose drawOrder is not smaller, so a new actor goes in front of
        // existing ones with an equal order. Inserting order 3 into [1, 3, 5] places it at index
        // 1, and it is painted before the old 3.
        while (pos < visibleCount && visibleSprites[pos].drawOrder < sprite.drawOrder) {
            ++pos;
        }
        for (int i = visibleCount; i > pos; --i) {
            visibleSprites[i] = visibleSprites[i - 1];
        }
        visibleSprites[pos] = sprite;
        ++visibleCount;
    }

    public static final void saveSpriteState(Actor sprite) {

        int slot = sprite.timer;
        // Each slot is laid out as the state byte at +0, posX as a short at +1, posY as a short at
        // +3 and the facing byte at +5, so positions are cut to 16 bits. Slot 2 uses bytes 12 to
        // 17.
        GameMath.writeByte(slotData, 6 * slot, sprite.state);
        GameMath.writeShort(slotData, 6 * slot + 1, (short) sprite.posX);
        GameMath.writeShort(slotData, 6 * slot + 3, (short) sprite.posY);
        GameMath.writeByte(slotData, 6 * slot + 5, sprite.facingLeft ? 1 : 0);

    }

    private static void restoreSpriteState(Actor sprite) {
        int slot = sprite.timer;
        sprite.state = GameMath.readByte(slotData, 6 * slot);
        sprite.posX = GameMath.readShort(slotData, 6 * slot + 1);
        sprite.posY = GameMath.readShort(slotData, 6 * slot + 3);
        sprite.facingLeft = GameMath.readByte(slotData, 6 * slot + 5) == 1;
    }

    private static final void collectVisibleSprites() {

        clearVisibleSprites();

        for (int i = 0; i < poolCount; i++) {
            if (sprites[i] != null) {
                Actor sprite = sprites[i];
                // An actor needs both isInView and bit 0x100 of scale; the player is added last
                // and skips the isInView check.
                if (sprite.isInView() && (sprite.scale & 0x100) != 0) {
                    insertSorted(sprite);
                }
            }
        }
        if (GameFlow.player != null && (GameFlow.player.scale & 0x100) != 0) {
            insertSorted(GameFlow.player);
        }
    }

    private static final void clearVisibleSprites() {
        for (int i = 0; i < visibleCount; ++i) {
            visibleSprites[i] = null;
        }
        visibleCount = 0;
    }

}
