package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game's actor: the player (kind 0), enemies (kinds 1..12), bosses
 * (13..15), the door (18), ammo (19), rewards (22), the helper (23) and the
 * HUD icon. The position (posX, posY) is in map pixels at the bottom centre
 * of the frame; velocities and accelerations are fixed point.
 */
public final class Actor {

    public static boolean hudDirty = true;
    public static int playerMode = 0;
    public static int score = 0;
    public static int maxLives = 3; // 存档中的生命数
    public static boolean pendingFlag = false;
    // 检查点，GameFlow.loadCheckpoint读回
    public static byte[] saveBuffer = new byte[30];

    public Frame sprite = null;
    public Actor rider = null;
    public int[] viewBounds = null;
    public int[] bounds = null; // left, top, right, bottom
    public int[] targetBounds = null;
    public int[] aimBox = null;
    public int state = 0; // 动作编号
    public int posX = 0;
    public int posY = 0;
    public boolean facingLeft = false;
    public int health = 0;
    public int lives = 0;
    public int accX = 0;
    public int accY = 0;
    public int velX = 0;
    public int velY = 0;
    public int kind = 0;
    public int timer = 0; // 玩家：受伤后的无敌帧数；其他：槽位编号
    public int drawOrder = 0; // 绘制顺序
    public int scale = 0x100;
    public boolean spent = false; // 已移除

    private int frame = 0;

    public Actor() {
    }

    // 关卡记录：类型、x、y、是否朝左
    public Actor(int[] record) {
        kind = record[0];
        posX = record[1];
        posY = record[2];
        facingLeft = record[3] != 0;
        sprite = SpriteManager.getFairy(kind);
        health = getValue(kind);
        lives = maxLives;
        // Kind 0 must be tested before the "kind <= 15" branch, because the player would otherwise
        // fall into the enemy order.
        drawOrder = kind == 0 ? 2 : kind == 19 ? 3 : kind <= 15 ? 1 : 0;
        if (kind == 19) {
            // Fixed point: each tick, moveX takes the whole-pixel part, so a shot travels 6 pixels
            // in the facing direction.
            velX = GameMath.toFixed(facingLeft ? -6 : 6);
        }
    }

    // 各类型的满生命值
    public static final int getValue(int kind) {
        switch (kind) {
        case 0:
            return 100;
        case 13:
            return 10;
        case 14:
            return 14;
        case 15:
            return 18;
        }
        return 2;
    }

    // HUD图标中当前模式的偏移
    public static final int modeIndex() {
        // Four mode values share one index. For example, playerMode 8 gives 2, and 0 to 3 all give
        // 0.
        return playerMode >> 2;
    }

    // BOSS头顶的生命条
    public static final void drawHealthBar(Graphics g, Actor actor) {
        if (actor.kind >= 13 && actor.kind <= 15) {
            // The bar is as wide as the boss's bounds and 3 pixels high. Its top sits 6 pixels
            // above the bounds, so the bounds must already be set.
            PixelRenderer.drawValueBar(g, actor.health, getValue(actor.kind), actor.bounds[0] - GameFlow.cameraX,
                    actor.bounds[1] - GameFlow.cameraY - 6, actor.bounds[2] - actor.bounds[0], 3);
        }
    }

    public final void setState(int state) {
        this.state = state;
        frame = 0;
    }

    public final void advanceFrame() {
        // The frame count must be nonzero for the current state, or the modulo throws
        // ArithmeticException.
        frame = (frame + 1) % sprite.getFrameCount(state);
    }

    public final void paint(Graphics g) {
        // Offsetting by half the width and the full height puts the frame's bottom centre on
        // (posX, posY).
        sprite.drawFrame(g, state, frame, posX - GameFlow.cameraX, posY - GameFlow.cameraY, facingLeft ? 2 : 0,
                sprite.getFrameWidth(state, frame) / 2, sprite.getFrameHeight(state, frame));
    }

    public final void tick() {
        if (spent) {
            return;
        }
        if (kind == 0) {
            // State 5 occurs only once per start, since setState(0) clears it. The stored state
            // byte is therefore always 0.
            if (state == 5) {
                // 关卡开始：写检查点
                setState(0);
                // The offsets 0 to 29 fill the 30-byte buffer exactly. Shorts take two bytes, so
                // positions, health, score and camera keep only their low 16 bits.
                GameMath.writeByte(saveBuffer, 0, state);
                GameMath.writeShort(saveBuffer, 1, (short) posX);
                GameMath.writeShort(saveBuffer, 3, (short) posY);
                GameMath.writeByte(saveBuffer, 5, facingLeft ? 1 : 0);
                GameMath.writeShort(saveBuffer, 6, (short) health);
                GameMath.writeShort(saveBuffer, 8, (short) score);
                GameMath.writeByte(saveBuffer, 10, playerMode);
                GameMath.writeByte(saveBuffer, 11, maxLives);
                GameMath.writeByte(saveBuffer, 12, hudDirty ? 1 : 0);
                GameMath.writeByte(saveBuffer, 13, GameFlow.cameraFollows ? 1 : 0);
                GameMath.writeByte(saveBuffer, 14, pendingFlag ? 1 : 0);
                GameMath.writeByte(saveBuffer, 15, GameFlow.bossState);
                GameMath.writeByte(saveBuffer, 16, GameFlow.gemCount);
                GameMath.writeByte(saveBuffer, 17, GameFlow.bossKills);
                GameMath.writeByte(saveBuffer, 18, GameFlow.powerUpCount);
                GameMath.writeByte(saveBuffer, 19, GameFlow.itemBonusCount);
                GameMath.writeByte(saveBuffer, 20, GameFlow.secretCount);
                GameMath.writeByte(saveBuffer, 21, GameFlow.stompCount);
                GameMath.writeByte(saveBuffer, 22, GameFlow.comboCount);
                GameMath.writeByte(saveBuffer, 23, GameFlow.countdownTimer[0]);
                GameMath.writeByte(saveBuffer, 24, GameFlow.unlockFlag);
                GameMath.writeShort(saveBuffer, 25, (short) GameFlow.cameraX);
                GameMath.writeShort(saveBuffer, 27, (short) GameFlow.cameraY);
                GameMath.writeByte(saveBuffer, 29, GameFlow.retryCount);
                TileMap.clearUndo();
            }
            // Horizontal speed resets every tick, so there is no sliding. If both directions are
            // held, left wins because it is tested first.
            velX = 0;
            if (KeyState.wasHeld(0x1000 | 0x0010)) {
                velX = GameMath.toFixed(-3);
                facingLeft = true;
            } else if (KeyState.wasHeld(0x2000 | 0x0040)) {
                velX = GameMath.toFixed(3);
                facingLeft = false;
            }
            // A jump starts only from standing, and the same "not falling" test blocks a second
            // jump in the air.
            if (KeyState.isHeld(16388) && !isFalling()) {
                velY = GameMath.toFixed(-9);
            }
            // Horizontal movement comes before gravity, so fall() sees the bounds after the
            // sideways step.
            moveX(GameMath.fromFixed(velX));
            fall();
            if (KeyState.isHeld(65568)) {
                Actor ammo = new Actor(new int[] { 19, posX, posY - 4, facingLeft ? 1 : 0 });
                // The constructor leaves bounds null, and moveX reads them on the shot's first
                // tick.
                ammo.updateBounds();
                SpriteManager.releaseSprite(ammo);
            }
            int action = isFalling() ? 2 : velX != 0 ? 1 : 0;
            // The state changes only when the action differs, so a continuing walk is not
            // restarted at frame 0 every tick.
            if (action != state) {
                setState(action);
            }
            if (timer > 0) {
                --timer;
            }
            for (int i = 0; i < SpriteManager.visibleCount; ++i) {
                Actor actor = SpriteManager.visibleSprites[i];
                if (actor == this || actor.spent || !GameMath.rectsIntersect(bounds, actor.bounds)) {
                    continue;
                }
                if (actor.kind == 18) {
                    GameFlow.setState(12);
                    // The return skips the rest of the collisions and the frame advance once the
                    // door is reached.
                    return;
                } else if (actor.kind == 22) {
                    ++GameFlow.itemBonusCount;
                    health = getValue(0);
                    remove(actor);
                } else if (actor.kind == 23) {
                    remove(actor);
                    if (GameFlow.level == 1) {
                        DialogBox.setText(1, 6, 2); // 对话：162、163
                    } else {
                        DialogBox.setText(0, 8, 1); // 提示：164
                    }
                    GameFlow.setState(2);
                    return;
                } else if (actor.kind <= 15 && timer == 0) {
                    health -= 20;
                    timer = 15;
                    retreat();
                }
            }
            // Dying also covers falling below the bottom edge of the map.
            if (health <= 0 || posY > TileMap.getPixelHeight()) {
                GameFlow.setState(5);
            }
        } else if (kind == 19) {
            // A shot disappears when a wall or the map edge blocks it, or when it leaves the
            // camera.
            if (!moveX(GameMath.fromFixed(velX)) || !isInView()) {
                remove(this);
                return;
            }
            for (int i = 0; i < SpriteManager.visibleCount; ++i) {
                Actor actor = SpriteManager.visibleSprites[i];
                // A shot hits at most one target: it removes itself and returns at the first
                // overlap.
                if (actor.kind >= 1 && actor.kind <= 15 && !actor.spent && GameMath.rectsIntersect(bounds, actor.bounds)) {
                    remove(this);
                    // Each hit costs one health: an ordinary enemy takes 2 hits, and bosses take
                    // 10, 14 or 18.
                    if (--actor.health <= 0) {
                        remove(actor);
                        switch (actor.kind) {
                        case 13:
                        case 14:
                        case 15:
                            ++GameFlow.bossKills;
                            // Kinds 13, 14 and 15 give bossState 1, 2 and 3. Only boss kills skip
                            // the default counter.
                            GameFlow.bossState = actor.kind - 12;
                            GameFlow.shakeIndex = 0;
                            break;
                        case 1:
                            ++GameFlow.stompCount;
                            break;
                        case 5:
                            ++GameFlow.comboCount;
                            break;
                        case 6:
                            ++GameFlow.powerUpCount;
                            break;
                        case 8:
                            ++GameFlow.secretCount;
                            break;
                        default:
                            ++GameFlow.gemCount;
                        }
                    }
                    return;
                }
            }
        } else if (kind <= 15) {
            // 来回走动，遇墙或悬崖掉头
            fall();
            // The actor turns when blocked, or when it has just landed and the tile beyond its
            // leading edge at foot level is empty, which keeps it off ledges.
            if (!moveX(facingLeft ? -1 : 1)
                    || velY == 0 && !solid(facingLeft ? bounds[0] - 1 : bounds[2] + 1, posY)) {
                facingLeft = !facingLeft;
            }
        }
        advanceFrame();
    }

    // 在空中
    public final boolean isFalling() {
        // posY is one pixel below the feet (bottom = posY - 1), so the check tests that row at the
        // left edge, centre and right edge.
        return !solid(bounds[0], posY) && !solid(posX, posY) && !solid(bounds[2], posY);
    }

    public final void resetMotion() {
        velX = velY = accX = 0;
    }

    // 后退一步
    public final void retreat() {
        // The actor steps back 8 pixels from the way it faces. A wall can block the step, and then
        // it does not move.
        moveX(facingLeft ? 8 : -8);
    }

    public final void updateBounds() {
        if (bounds == null) {
            bounds = new int[4];
        }
        // Bounds are inclusive. For example, width 16 and height 24 at (40, 100) give left 32, top
        // 76, right 47 and bottom 99.
        int w = sprite.getFrameWidth(state, frame) / 2;
        bounds[0] = posX - w;
        bounds[1] = posY - sprite.getFrameHeight(state, frame);
        bounds[2] = posX + w - 1;
        bounds[3] = posY - 1;
    }

    public final boolean isInView() {
        return GameMath.rectsIntersect(bounds, GameFlow.cameraBounds);
    }

    private static boolean solid(int x, int y) {
        // Negative coordinates count as empty. Integer division rounds toward zero, so -1 would
        // otherwise map to tile 0.
        return x >= 0 && y >= 0 && TileMap.getTile(x / TileMap.getTileWidth(), y / TileMap.getTileHeight()) != 0;
    }

    private static void remove(Actor actor) {
        actor.spent = true;
        SpriteManager.removeSprite(actor);
    }

    // 水平移动，被墙或地图边缘挡住时返回false
    private boolean moveX(int dx) {
        // Only the column just past the leading edge after the move is tested, at the top, middle
        // and bottom rows.
        int x = dx > 0 ? bounds[2] + dx : bounds[0] + dx;
        if (x < 0 || x >= TileMap.getPixelWidth() || solid(x, bounds[1]) || solid(x, (bounds[1] + bounds[3]) / 2)
                || solid(x, bounds[3])) {
            return false;
        }
        posX += dx;
        updateBounds();
        return true;
    }

    // 重力与落地、撞头
    private void fall() {
        // Gravity adds one unit per tick, and fall speed is capped at 8.
        velY += GameMath.toFixed(1);
        if (velY > GameMath.toFixed(8)) {
            velY = GameMath.toFixed(8);
        }
        int y = posY + GameMath.fromFixed(velY);
        // The top keeps the current height at the new y.
        int top = y - (posY - bounds[1]);
        // This is the top row of the tile holding y - 1. For example, with 16-pixel tiles and y =
        // 37, it is 36 / 16 * 16 = 32.
        int ground = (y - 1) / TileMap.getTileHeight() * TileMap.getTileHeight();
        // 只落在脚下原本高于其顶部的格子上
        if (velY > 0 && posY <= ground && (solid(bounds[0], y - 1) || solid(posX, y - 1) || solid(bounds[2], y - 1))) {
            y = ground;
            velY = 0;
        } else if (velY < 0 && (solid(bounds[0], top) || solid(posX, top) || solid(bounds[2], top))) {
            // The head is pushed down to the first row below the tile hit. For example, with
            // 16-pixel tiles and top = 30, y grows by 2.
            y += (top / TileMap.getTileHeight() + 1) * TileMap.getTileHeight() - top;
            velY = 0;
        }
        posY = y;
        // Bounds must follow posY at once, because isFalling and the collisions read them.
        updateBounds();
    }
}
