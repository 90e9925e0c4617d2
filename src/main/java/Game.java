import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game screen, a full-screen Canvas, and the thread that drives it. GameMIDlet starts a Game
 * built with itself; its thread builds the screen through GameMIDlet.initialize() and then ticks
 * GameMIDlet.gameScreen (update, repaint) until the host stops the thread. The statics hold the
 * state that the other classes read every tick.
 */
public class Game extends Canvas implements Runnable {
    /** Screen modes: the quest list, the loading screen, play, and the two end messages. */
    public static final int MODE_QUESTS = 0;
    public static final int MODE_LOADING = 1;
    public static final int MODE_PLAY = 2;
    public static final int MODE_CLEAR = 3;
    public static final int MODE_OVER = 4;
    /** Milliseconds per tick. */
    public static final int TICK_TIME = 70;
    /** Pixels the player walks per tick. */
    public static final int WALK_SPEED = 4;
    /** Key codes of MicroEmulator's two soft keys, which pause and resume. */
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;

    public static Player player;
    public static TileMap map;
    public static int cameraX;
    public static int cameraY;
    /** Camera position the map buffer was last drawn for; TileMap.scroll draws the difference. */
    public static int lastCameraX;
    public static int lastCameraY;
    /** Shake of the sprites; Player's recoil sets it, and each tick starts it at 0. */
    public static int offsetX;
    public static int offsetY;
    /** Where the map is drawn on the screen. */
    public static int screenOffsetX = 0;
    public static int screenOffsetY = 0;
    public static int screenWidth;
    public static int screenHeight;
    public static int viewWidth;
    public static int viewHeight;
    /** Shot ranges scale by zoom / 240; it is the screen width. */
    public static int zoom;
    /** Player shots. */
    public static Vector projectiles;
    /** Enemy shots: units and bullet patterns fire into bullets, tanks into enemyProjectiles. */
    public static Vector bullets;
    public static Vector enemyProjectiles;
    public static Vector monsters;
    public static Vector minions;
    public static Vector bosses;
    /** Dropped loot and placed objects. */
    public static Vector actors;
    public static Vector effects;
    public static String loadStatus = "";
    public static int loadProgress;
    public static boolean inDialog;
    /** Set by the commander's spawner: the quest then needs every boss gone to be cleared. */
    public static boolean clearRequired;
    public static boolean stageStarted;
    public static boolean spreadFired;
    public static int mode;
    public static boolean paused;
    /** The quest list, its highlighted row and the quest being played. */
    public static LevelInfo[] levels;
    public static int selected;
    public static int questIndex;
    public static String hud = "";
    /** Which sprites' files checksumMismatch8 has read, and whether one did not match. */
    private static boolean[] verified = new boolean[SpriteCache.sprites.length];
    private static boolean mismatch = false;

    private GameMIDlet midlet;
    private int loadStep;

    public Game() {
    }

    public Game(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public void start() {
        new Thread(this).start();
    }

    /**
     * Builds the screen, then ticks it until the host interrupts the thread, which it does once the
     * MIDlet is destroyed.
     */
    public void run() {
        midlet.initialize();
        while (true) {
            long start = System.currentTimeMillis();
            // The screen is read from GameMIDlet.gameScreen every tick. Its lock is the one
            // keyPressed, keyReleased and paint take, so keys and painting never see a half-done
            // update.
            Game screen = GameMIDlet.gameScreen;
            synchronized (screen) {
                screen.update();
            }
            // Kept outside the lock: serviceRepaints waits for paint to return, and paint needs
            // the same lock.
            screen.repaint();
            screen.serviceRepaints();
            try {
                // Sleeps what is left of the 70 ms tick: a 25 ms update sleeps 45 ms, and a 90 ms
                // one still sleeps 1 ms.
                Thread.sleep(Math.max(1, TICK_TIME - (System.currentTimeMillis() - start)));
            } catch (InterruptedException e) {
                // Interruption is the only way out of the loop.
                return;
            }
        }
    }

    public void init(int difficulty, GameMIDlet midlet, int world) {
        Settings.difficulty = difficulty;
        TileMap.level = world;
        // Called directly so the screen and view sizes and zoom are set before anything reads
        // them.
        sizeChanged(getWidth(), getHeight());
        // The lists are made once here; clearLists only empties them, so it needs them to exist.
        projectiles = new Vector();
        bullets = new Vector();
        enemyProjectiles = new Vector();
        monsters = new Vector();
        minions = new Vector();
        bosses = new Vector();
        actors = new Vector();
        effects = new Vector();
        showQuests();
    }

    protected void sizeChanged(int width, int height) {
        // zoom follows the width, so on a 240 px screen shot ranges are unscaled and on a 176 px
        // one they shrink to 176 / 240.
        screenWidth = width;
        viewWidth = width;
        zoom = width;
        screenHeight = height;
        viewHeight = height;
    }

    protected void hideNotify() {
        // Only play pauses when the screen is hidden; showQuests clears the flag again.
        if (mode == MODE_PLAY) {
            paused = true;
        }
    }

    public static void showQuests() {
        levels = new LevelInfo[QuestData.quests.length];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = new LevelInfo(i);
        }
        mode = MODE_QUESTS;
        paused = false;
    }

    /** Starts loading the quest, unless it still waits for another one. */
    public void chooseQuest(int index) {
        // A quest whose completed flag is false is drawn as locked in the list and cannot be
        // chosen.
        if (!levels[index].completed) {
            return;
        }
        questIndex = index;
        // Spawner.tick empties every spawner whose minLevel is above this stage.
        QuestData.stage = levels[index].par;
        ItemStats.resetAll(-1);
        loadStatus = "";
        loadProgress = 0;
        // Load starts again at its map step.
        loadStep = 0;
        mode = MODE_LOADING;
    }

    public void update() {
        if (mode == MODE_LOADING) {
            load();
        } else if (mode == MODE_PLAY && !paused) {
            play();
        }
    }

    /** Loads in two ticks, so the loading screen is drawn between them: the map, then the player. */
    private void load() {
        if (loadStep == 0) {
            // Lists are emptied before the new map, so nothing from the last quest carries over.
            clearLists();
            clearRequired = false;
            stageStarted = false;
            spreadFired = false;
            map = new TileMap();
            map.load(questIndex);
        } else {
            player = new Player();
            // Two rows above the bottom of the map, in the middle of the view at the current
            // cameraX.
            player.setPosition(cameraX + viewWidth / 2, (TileMap.rowCount - 2) * TileMap.tileHeight);
            // Only after the player exists, since the text reads his health.
            refreshHud();
            mode = MODE_PLAY;
        }
        // After the second step loadStep is 2, and load is not called again until chooseQuest
        // resets it.
        loadStep++;
    }

    /** Empties every list of units, bosses, shots, items and effects. */
    public static void clearLists() {
        projectiles.removeAllElements();
        bullets.removeAllElements();
        enemyProjectiles.removeAllElements();
        monsters.removeAllElements();
        minions.removeAllElements();
        bosses.removeAllElements();
        actors.removeAllElements();
        effects.removeAllElements();
    }

    private void play() {
        // The shake is cleared before player.update, so it lasts only the tick in which the recoil
        // set it.
        offsetX = 0;
        offsetY = 0;
        int health = player.health;
        player.update();
        // Tests the column under his x and the row holding the pixel just above his y; with 16 px
        // tiles, y 32 tests row 1. A blocked tile undoes the move.
        if (map.isBlocked(player.x / TileMap.tileWidth, (player.y - 1) / TileMap.tileHeight)) {
            player.restorePosition();
        }
        // Keeps the player two thirds down the view, clamped to the map: on a tall map with a 300
        // px view and y 1000, cameraY is 800. A map shorter than the view gives 0, since max is
        // applied last.
        cameraY = Math.max(0, Math.min(player.y - viewHeight * 2 / 3, TileMap.rowCount * TileMap.tileHeight - viewHeight));
        // scroll draws the difference from lastCameraX and lastCameraY, so they are saved only
        // after it.
        map.scroll();
        lastCameraX = cameraX;
        lastCameraY = cameraY;
        map.updateSprites();
        updateUnits(monsters);
        updateUnits(minions);
        // Lists run backwards so removing an element does not skip the next one.
        for (int i = bosses.size() - 1; i >= 0; i--) {
            EnemyTank tank = (EnemyTank) bosses.elementAt(i);
            tank.update();
            if (tank.done) {
                tank.cancelEffect();
                bosses.removeElementAt(i);
            }
        }
        for (int i = actors.size() - 1; i >= 0; i--) {
            Actor actor = (Actor) actors.elementAt(i);
            actor.update();
            // Types from 100 up are pickups: type 103 adds one to spareValues[3], and type 111
            // also sets achievement 9.
            if (actor.type >= 100 && touches(actor.bounds.slots, player.hitBox.slots)) {
                ItemStats.spareValues[actor.type - 100]++;
                if (actor.type == 111) {
                    Achievements.progress[9] = 1;
                }
                actors.removeElementAt(i);
            }
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            Actor effect = (Actor) effects.elementAt(i);
            effect.update();
            if (effect.animation.isSequenceEnd()) {
                effects.removeElementAt(i);
            }
        }
        // Shots move, and out-of-range ones drop, before hits are tested. Each shot hits at most
        // one target: monsters first, then minions, then tanks.
        moveShots(projectiles);
        for (int i = projectiles.size() - 1; i >= 0; i--) {
            Projectile shot = (Projectile) projectiles.elementAt(i);
            if (hitUnit(shot, monsters) || hitUnit(shot, minions) || hitTank(shot)) {
                projectiles.removeElementAt(i);
            }
        }
        moveShots(bullets);
        hitPlayer(bullets);
        moveShots(enemyProjectiles);
        hitPlayer(enemyProjectiles);
        // The text is rebuilt only when health changed this tick.
        if (health != player.health) {
            refreshHud();
        }
        // Game over wins over clearing in the same tick. Otherwise reaching the top three rows
        // clears the quest, unless clearRequired is set and a boss remains.
        if (player.gameOver) {
            mode = MODE_OVER;
        } else if (player.y < 3 * TileMap.tileHeight && !(clearRequired && bosses.size() > 0)) {
            // Counter 2 makes the list show the quest as done.
            QuestData.counters[questIndex] = 2;
            mode = MODE_CLEAR;
        }
    }

    /**
     * A unit whose death has played drops loot and leaves, as does one left far below the view or
     * walked off the side of the map; its spawner forgets it, so a door spawner can make the next.
     */
    private void updateUnits(Vector units) {
        for (int i = units.size() - 1; i >= 0; i--) {
            Unit unit = (Unit) units.elementAt(i);
            unit.update();
            // A unit leaves after a finished death, more than 64 px below the view, or outside the
            // map's width. Only a finished death drops loot.
            if (unit.explosionFinished || unit.y > cameraY + viewHeight + 64 || unit.x < 0
                    || unit.x > TileMap.columnCount * TileMap.tileWidth) {
                if (unit.explosionFinished) {
                    // Loot behavior is 1 for "bing", 2 for "ydabing" and 0 for any other sprite.
                    int behavior = unit.spriteName.equals("bing") ? 1 : unit.spriteName.equals("ydabing") ? 2 : 0;
                    LootSpawner.spawnLoot(behavior, -1, unit.x, unit.y);
                }
                unit.releaseSprites();
                units.removeElementAt(i);
                // Dropping the unit from its spawner lets a kind 4 spawner, which waits for an
                // empty list, make the next one.
                if (unit.spawner != null) {
                    unit.spawner.spawnedUnits.removeElement(unit);
                }
            }
        }
    }

    private static void moveShots(Vector shots) {
        for (int i = shots.size() - 1; i >= 0; i--) {
            Projectile shot = (Projectile) shots.elementAt(i);
            shot.update();
            if (!shot.inRange) {
                shots.removeElementAt(i);
            }
        }
    }

    /** The shot's strength is stored negated in its health, so adding it hurts. */
    private static boolean hitUnit(Projectile shot, Vector units) {
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            // Only units with deathState 0 take hits, and the first one touched takes the whole
            // shot.
            if (unit.deathState == 0 && touches(shot.bounds.slots, unit.bounds.slots)) {
                unit.health += shot.health;
                unit.actionState = 4;
                return true;
            }
        }
        return false;
    }

    private static boolean hitTank(Projectile shot) {
        for (int i = 0; i < bosses.size(); i++) {
            EnemyTank tank = (EnemyTank) bosses.elementAt(i);
            int[] box = shot.bounds.slots;
            // Tanks are tested with their hitBox offsets from their position, and only while their
            // health is above 0.
            if (tank.health > 0 && overlaps(box[0], box[1], box[2], box[3], tank.x + tank.hitBox.dx,
                    tank.y + tank.hitBox.dy, tank.hitBox.width, tank.hitBox.height)) {
                tank.health += shot.health;
                tank.startEffect();
                // Health at 0 or below switches the tank to state2 1 and animation 11.
                if (tank.health <= 0) {
                    tank.state2 = 1;
                    tank.animation = 11;
                }
                return true;
            }
        }
        return false;
    }

    /** Hits land while the player is on screen 0 or 1 and not blinking from the last one. */
    private static void hitPlayer(Vector shots) {
        for (int i = shots.size() - 1; i >= 0; i--) {
            Projectile shot = (Projectile) shots.elementAt(i);
            // A hit moves him to screen 2 with sub-state 2, fallbackState keeps the screen to
            // return to, and the shot is used up.
            if (player.screen != 2 && !player.flashing && touches(shot.bounds.slots, player.hitBox.slots)) {
                player.health += shot.health;
                player.fallbackState = player.screen;
                player.screen = 2;
                player.subState = 2;
                shots.removeElementAt(i);
            }
        }
    }

    private static boolean touches(int[] a, int[] b) {
        // Boxes are {x, y, width, height}; a null box touches nothing.
        return a != null && b != null && overlaps(a[0], a[1], a[2], a[3], b[0], b[1], b[2], b[3]);
    }

    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Strict comparisons, so boxes that only share an edge do not overlap: x 0 with width 10
        // against x 10 gives false.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** True while the end of a quest, cleared or lost, holds the screen. */
    public static boolean isBusy() {
        return mode == MODE_CLEAR || mode == MODE_OVER;
    }

    public static boolean isGamePaused() {
        return paused;
    }

    public static void refreshHud() {
        hud = "HP " + player.health + "  Weapon " + (player.weaponKind + 1) + "  Special " + ItemStats.shotCount;
    }

    /**
     * Integrity check of the game's sprite files: true once the file of a loaded sprite declares a
     * total size (the little-endian int at bytes 2 to 5, which Sprite.readData skips) other than its
     * real length. Each sprite's file is read once, through SpriteCache.loadBsprite, the first time it
     * is found loaded.
     */
    public static boolean checksumMismatch8() {
        for (int i = 0; i < verified.length; i++) {
            if (verified[i] || SpriteCache.sprites[i] == null) {
                continue;
            }
            // Marked first, so a sprite whose file is missing is counted once and never read
            // again.
            verified[i] = true;
            SpriteCache.loadBsprite(SpriteCache.spriteNames[i]);
            byte[] data = SpriteCache.spriteData;
            // The buffer is dropped at once so the bytes are not kept.
            SpriteCache.spriteData = null;
            // A null or shorter-than-6 file counts as a mismatch, and once set, mismatch stays
            // true. Header bytes 10 27 00 00 in hex declare 10000.
            mismatch |= data == null || data.length < 6 || ((data[2] & 255) | (data[3] & 255) << 8
                    | (data[4] & 255) << 16 | (data[5] & 255) << 24) != data.length;
        }
        return mismatch;
    }

    public static InputStream openResource(Class owner, String name) {
        return owner.getResourceAsStream(name);
    }

    public static void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int transform, int destX, int destY, int anchor) {
        g.drawRegion(image, x, y, width, height, transform, destX, destY, anchor);
    }

    /**
     * Arrows or 2/4/6/8 walk, FIRE or 5 toggles shooting, 1 and 3 aim, 7 changes weapon, 9 is the
     * special attack, * launches, # falls, 0 mounts or leaves the gun, and the soft keys pause.
     * Actions other than walking and shooting wait while the player is on screen 2 (a transition,
     * a hit or his death).
     */
    protected synchronized void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (mode == MODE_QUESTS) {
            if (action == UP || keyCode == KEY_NUM2) {
                // Adding length - 1 instead of subtracting 1 keeps the remainder non-negative, so
                // UP on row 0 goes to the last row.
                selected = (selected + levels.length - 1) % levels.length;
            } else if (action == DOWN || keyCode == KEY_NUM8) {
                selected = (selected + 1) % levels.length;
            } else if (action == FIRE || keyCode == KEY_NUM5) {
                chooseQuest(selected);
            }
        } else if (mode == MODE_CLEAR || mode == MODE_OVER) {
            if (action == FIRE || keyCode == KEY_NUM5) {
                // The quest's map and sprites are freed before the list is shown; load makes new
                // ones.
                map.releaseResources(true);
                SpriteCache.releaseAll();
                showQuests();
            }
        } else if (mode == MODE_PLAY) {
            // Soft keys work while paused; every other key waits for the resume.
            if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_SOFT_RIGHT) {
                paused = !paused;
            } else if (!paused) {
                playerKey(keyCode, action);
            }
        }
    }

    private void playerKey(int keyCode, int action) {
        // Walking and shooting are tested before the screen 2 check, so they still work during it.
        if (action == UP || keyCode == KEY_NUM2) {
            player.velY = -WALK_SPEED;
        } else if (action == DOWN || keyCode == KEY_NUM8) {
            player.velY = WALK_SPEED;
        } else if (action == LEFT || keyCode == KEY_NUM4) {
            player.velX = -WALK_SPEED;
            player.facing = Player.DIR_LEFT;
        } else if (action == RIGHT || keyCode == KEY_NUM6) {
            player.velX = WALK_SPEED;
            player.facing = Player.DIR_RIGHT;
        } else if (action == FIRE || keyCode == KEY_NUM5) {
            player.toggleShooting();
        } else if (player.screen == 2) {
            return;
        } else if (keyCode == KEY_NUM1) {
            player.poseNext();
        } else if (keyCode == KEY_NUM3) {
            player.posePrev();
        } else if (keyCode == KEY_NUM7) {
            // Cycles 0, 1, 2; the text shows it as 1 to 3.
            player.weaponKind = (player.weaponKind + 1) % 3;
            refreshHud();
        } else if (keyCode == KEY_NUM9) {
            player.startAttack();
        } else if (keyCode == KEY_STAR) {
            player.launch(player.facing);
        } else if (keyCode == KEY_POUND) {
            player.startFall(0);
        } else if (keyCode == KEY_NUM0) {
            // Sub-state 0 ends on screen 1 (the mounted gun) and sub-state 1 back on screen 0.
            player.subState = player.screen == 0 ? 0 : 1;
            player.screen = 2;
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        if (mode != MODE_PLAY) {
            return;
        }
        // Releasing either key of an axis stops movement on that whole axis.
        if (action == UP || action == DOWN || keyCode == KEY_NUM2 || keyCode == KEY_NUM8) {
            player.velY = 0;
        } else if (action == LEFT || action == RIGHT || keyCode == KEY_NUM4 || keyCode == KEY_NUM6) {
            player.velX = 0;
        }
    }

    protected synchronized void paint(Graphics g) {
        // The whole screen is cleared to black before every mode draws.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (mode == MODE_QUESTS) {
            g.setColor(0xffffff);
            g.drawString("Choose a quest (2/8, 5)", 8, 8, Graphics.TOP | Graphics.LEFT);
            for (int i = 0; i < levels.length; i++) {
                g.setColor(!levels[i].completed ? 0x808080 : i == selected ? 0xffff00 : 0xffffff);
                g.drawString((i == selected ? "> " : "  ") + levels[i].name + (levels[i].completed ? "" : " (locked)")
                        + (QuestData.counters[i] == 2 ? " - done" : ""), 8, 40 + i * 20, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        if (mode == MODE_LOADING) {
            g.setColor(0xffffff);
            g.drawString("Loading " + loadStatus, 8, screenHeight / 2 - 20, Graphics.TOP | Graphics.LEFT);
            // The bar grows 4 px per progress point and is capped so it stays inside the 8 px
            // margins.
            g.fillRect(8, screenHeight / 2, Math.min(loadProgress * 4, screenWidth - 16), 6);
            return;
        }
        // Drawn back to front: map, items, units, bosses, player, shots, then effects.
        map.drawScreen(g);
        drawAll(g, actors);
        drawAll(g, monsters);
        drawAll(g, minions);
        drawAll(g, bosses);
        player.draw(g);
        drawAll(g, projectiles);
        drawAll(g, bullets);
        drawAll(g, enemyProjectiles);
        drawAll(g, effects);
        // The clip is reset because the drawing above may have narrowed it.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.drawString(hud, 4, 4, Graphics.TOP | Graphics.LEFT);
        // PAUSED takes precedence over the end messages.
        String message = paused ? "PAUSED" : mode == MODE_CLEAR ? "QUEST CLEARED - press 5"
                : mode == MODE_OVER ? "GAME OVER - press 5" : null;
        if (message != null) {
            g.drawString(message, screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private static void drawAll(Graphics g, Vector entities) {
        for (int i = 0; i < entities.size(); i++) {
            ((Entity) entities.elementAt(i)).draw(g);
        }
    }
}
