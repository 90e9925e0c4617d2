/*
 * Builds a spawner from the templates row whose column 7 matches a spawn id. Each tick call, given
 * a map position, may then create game objects and count down remaining. The kind field selects
 * the behaviour: 0 sets Game.inDialog to false once the position passes below the camera, 1 and 4
 * place Unit objects into Game.monsters, 2 and 5 add EnemyTank bosses to Game.bosses, and 3 places
 * fixed objects or an Actor. Units from kinds 1 and 4 are linked both ways through unit.spawner
 * and spawnedUnits, and kinds 3 and 4 wait until spawnedUnits is empty.
 */
import java.util.Vector;

public class Spawner {
    /**
     * Each nine-byte row is copied in column order into kind, subKind, param, remaining, interval,
     * variant, group, spawnId and minLevel. Ids are unique across rows, and some are negative. For
     * example, row {1, 0, 2, 10, 10, 5, 1, 15, 1} makes a kind 1 spawner with id 15 that releases
     * ten variant-5 units on a timer of 10 once the stage reaches 1.
     */
    public static byte[][] templates = new byte[][]{{0, 0, 0, 1, 0, 0, 0, 3, 0}, {1, 0, 2, 1, 0, 1, 0, 4, 1}, {1, 0, 2, 1, 0, 2, 0, 5, 2}, {1, 0, 2, 1, 0, 3, 0, 6, 2}, {4, 0, 2, 1, 0, 16, 0, -7, 1}, {4, 0, 2, 10, 10, 5, 0, -20, 1}, {1, 0, 2, 1, 0, 4, 0, 8, 1}, {1, 0, 3, 1, 0, 4, 0, 9, 1}, {1, 0, 4, 1, 0, 4, 0, 10, 1}, {1, 0, 2, 1, 0, 16, 1, 11, 1}, {1, 3, 2, 1, 0, 1, 0, 12, 1}, {1, 3, 2, 1, 0, 2, 0, 13, 3}, {1, 3, 2, 1, 0, 3, 0, 14, 3}, {1, 0, 2, 10, 10, 5, 1, 15, 1}, {1, 0, 2, 10, 10, 5, 1, 16, 1}, {1, 0, 2, 10, 10, 5, 1, 17, 1}, {1, 0, 2, 10, 10, 5, 1, 18, 1}, {1, 12, 2, 1, 0, 6, 0, 19, 3}, {1, 0, 2, 1, 0, 4, 0, 33, 3}, {1, 0, 2, 1, 0, 4, 0, 35, 5}, {1, 0, 2, 1, 0, 16, 0, 36, 2}, {1, 3, 2, 1, 0, 1, 0, 37, 3}, {1, 3, 2, 1, 0, 1, 0, 38, 5}, {1, 0, 2, 1, 0, 1, 0, 39, 3}, {1, 6, 2, 1, 0, 1, 0, 41, 1}, {1, 6, 2, 1, 0, 2, 0, 42, 2}, {1, 6, 2, 1, 0, 3, 0, 43, 2}, {4, 6, 2, 1, 0, 16, 0, -44, 1}, {4, 6, 2, 10, 10, 5, 0, -21, 1}, {1, 6, 2, 1, 0, 4, 0, 45, 1}, {1, 6, 3, 1, 0, 4, 0, 46, 1}, {1, 6, 4, 1, 0, 4, 0, 47, 1}, {1, 6, 2, 1, 0, 16, 1, 48, 1}, {1, 9, 2, 1, 0, 1, 0, 49, 1}, {1, 9, 2, 1, 0, 2, 0, 50, 3}, {1, 9, 2, 1, 0, 3, 0, 51, 3}, {1, 6, 2, 10, 10, 5, 1, 52, 1}, {1, 6, 2, 10, 10, 5, 1, 53, 1}, {1, 6, 2, 10, 10, 5, 1, 54, 1}, {1, 6, 2, 10, 10, 5, 1, 55, 1}, {1, 13, 2, 1, 0, 6, 0, 56, 3}, {1, 6, 2, 1, 0, 4, 0, 57, 3}, {1, 6, 2, 1, 0, 4, 0, 58, 5}, {1, 6, 2, 1, 0, 16, 0, 59, 2}, {1, 9, 2, 1, 0, 1, 0, 60, 3}, {1, 9, 2, 1, 0, 1, 0, 61, 5}, {1, 6, 2, 1, 0, 1, 0, 62, 3}, {2, 2, 0, 1, 0, 1, 0, 24, 1}, {2, 2, 0, 1, 0, 0, 0, 25, 1}, {2, 3, 0, 1, 0, 0, 0, 26, 1}, {2, 4, 0, 1, 0, 0, 0, 27, 1}, {2, 5, 0, 1, 0, 0, 0, 28, 1}, {2, 8, 0, 1, 0, 0, 0, 29, 1}, {2, 9, 0, 1, 0, 0, 0, 30, 1}, {2, 6, 0, 1, 0, 0, 0, 31, 1}, {2, 7, 0, 1, 0, 0, 0, 32, 1}, {5, 11, 0, 1, 0, 0, 0, 23, 1}, {3, 0, 0, 1, 0, 0, 0, 90, 0}, {3, 0, 0, 1, 0, 0, 0, 91, 0}, {3, 0, 0, 1, 0, 0, 0, 92, 0}, {3, 0, 0, 1, 0, 0, 0, 93, 0}, {3, 0, 0, 1, 0, 0, 0, 63, 0}};
    /**
     * Holds the units created by kinds 1 and 4. This class only adds to it, and kind 4 spawns
     * again only once it is empty.
     */
    public Vector spawnedUnits = new Vector();
    public byte kind;
    public byte subKind;
    public byte param;
    public byte remaining;
    public byte interval;
    public byte variant;
    public byte group;
    public byte spawnId;
    public byte minLevel;
    /**
     * Counts ticks since the last timed spawn of a kind 1, variant 5 spawner and resets to 0 at
     * each spawn.
     */
    public int tickCounter = 0;

    /**
     * Scans the whole table without stopping and copies every column from the matching row. If no
     * row matches, all fields keep their default 0, giving a kind 0 spawner with nothing
     * remaining, so tick does nothing.
     */
    public Spawner(byte spawnId) {
        for (int index = 0; index < templates.length; index++) {
            if (spawnId != templates[index][7]) continue;
            this.kind = templates[index][0];
            this.subKind = templates[index][1];
            this.param = templates[index][2];
            this.remaining = templates[index][3];
            this.interval = templates[index][4];
            this.variant = templates[index][5];
            this.group = templates[index][6];
            this.spawnId = templates[index][7];
            this.minLevel = templates[index][8];
        }
    }

    public void tick(int x, int y) {
        String spriteName = null;
        // Zeroing remaining, rather than just returning, leaves the spawner permanently spent:
        // with stage 2 and minLevel 3 it never spawns, even after the stage rises.
        if (QuestData.stage < this.minLevel) {
            this.remaining = 0;
            return;
        }
        if (this.kind == 0) {
            // Acts on each call while the position lies more than 16 below Game.cameraY. The kind
            // 0 template has remaining 1, so it acts once.
            if (this.remaining > 0 && y > Game.cameraY + 16) {
                Game.inDialog = false;
                System.out.println("tingping");
                this.remaining--;
            }
        } else if (this.kind == 4) {
            // Kind 4 spawns one unit at a time, waiting until spawnedUnits is empty again.
            if (this.remaining > 0 && this.spawnedUnits.size() == 0) {
                // subKind 0, 3 and 12 use the sprite "bing"; every other subKind uses "ydabing".
                spriteName = this.subKind != 0 && this.subKind != 3 && this.subKind != 12 ? "ydabing" : "bing";
                if (this.variant != 5) {
                    Unit unit = new Unit(this.subKind, this.variant, spriteName);
                    unit.setDirection(this.param);
                    // Kind 4 units are offset by (+8, -6) from the tick position, while kind 1
                    // uses the position unchanged.
                    unit.setPosition(x + 8, y - 6);
                    unit.savePosition();
                    unit.dying = true;
                    Game.monsters.addElement(unit);
                    ItemStats.typeCounts[this.subKind]++;
                    unit.spawner = this;
                    this.spawnedUnits.addElement(unit);
                } else {
                    Unit unit = new Unit(this.subKind, this.variant, spriteName);
                    unit.setDirection(this.param);
                    unit.setPosition(x + 8, y - 6);
                    unit.savePosition();
                    unit.dying = true;
                    int burstFrame;
                    int burstOffset;
                    // Even counts use frame 3 with a negative half offset, and odd counts use
                    // frame 4 with a positive one. Remaining 10 gives frame 3, offset -5;
                    // remaining 9 gives frame 4, offset 4 after integer division.
                    if (this.remaining % 2 == 0) {
                        burstFrame = 3;
                        burstOffset = -this.remaining / 2;
                    } else {
                        burstFrame = 4;
                        burstOffset = this.remaining / 2;
                    }
                    unit.setBurst(burstFrame, burstOffset);
                    Game.monsters.addElement(unit);
                    ItemStats.typeCounts[this.subKind]++;
                    unit.spawner = this;
                    this.spawnedUnits.addElement(unit);
                }
                this.remaining--;
            }
        } else if (this.kind == 1) {
            if (this.remaining > 0) {
                spriteName = this.subKind != 0 && this.subKind != 3 && this.subKind != 12 ? "ydabing" : "bing";
                // Without variant 5, one unit appears on every call until remaining reaches 0,
                // with no interval.
                if (this.variant != 5) {
                    Unit unit = new Unit(this.subKind, this.variant, spriteName);
                    unit.setDirection(this.param);
                    unit.setPosition(x, y);
                    unit.savePosition();
                    // In this branch, only subKind 12 units start with attackPending set.
                    if (this.subKind == 12) {
                        unit.attackPending = true;
                    }
                    Game.monsters.addElement(unit);
                    ItemStats.typeCounts[this.subKind]++;
                    unit.spawner = this;
                    this.spawnedUnits.addElement(unit);
                    this.remaining--;
                } else {
                    ++this.tickCounter;
                    // The counter must exceed interval, so with interval 10 a unit appears on
                    // every eleventh call.
                    if (this.tickCounter > this.interval) {
                        this.tickCounter = 0;
                        Unit unit = new Unit(this.subKind, this.variant, spriteName);
                        unit.setPosition(x, y);
                        unit.savePosition();
                        int frame = 0;
                        int offset = 0;
                        // Ids are handled in pairs that share a pattern. 15/52 and 16/53 alternate
                        // frame 3 and 4 by parity, with offset -remaining or +remaining, so
                        // remaining 10 gives frame 3 with -10 or 10. 17/54 use the halved offsets
                        // of kind 4, and 18/55 use frame 40, offset 0. Any other id keeps frame 0,
                        // offset 0.
                        switch (this.spawnId) {
                            case 15: 
                            case 52: {
                                frame = this.remaining % 2 == 0 ? 3 : 4;
                                offset = -this.remaining;
                                break;
                            }
                            case 16: 
                            case 53: {
                                frame = this.remaining % 2 == 0 ? 3 : 4;
                                offset = this.remaining;
                                break;
                            }
                            case 17: 
                            case 54: {
                                if (this.remaining % 2 == 0) {
                                    frame = 3;
                                    offset = -this.remaining / 2;
                                    break;
                                }
                                frame = 4;
                                offset = this.remaining / 2;
                                break;
                            }
                            case 18: 
                            case 55: {
                                frame = 40;
                                offset = 0;
                            }
                        }
                        unit.setBurst(frame, offset);
                        unit.attackPending = true;
                        unit.spawner = this;
                        this.spawnedUnits.addElement(unit);
                        Game.monsters.addElement(unit);
                        ItemStats.typeCounts[this.subKind]++;
                        this.remaining--;
                    }
                }
            }
        } else if (this.kind == 2) {
            if (this.remaining > 0) {
                // Bosses go into Game.bosses and are neither tracked in spawnedUnits nor counted
                // in ItemStats; this one is built from subKind and variant.
                EnemyTank boss = new EnemyTank(this.subKind, "bosstank", false, this.variant);
                boss.setPosition(x, y);
                Game.bosses.addElement(boss);
                this.remaining--;
            }
        } else if (this.kind == 5) {
            if (this.remaining > 0) {
                // Kind 5 ignores the template's subKind and variant and also sets
                // Game.clearRequired.
                EnemyTank boss = new EnemyTank(0, "bossren", true, 0);
                boss.setPosition(x, y);
                Game.bosses.addElement(boss);
                Game.clearRequired = true;
                this.remaining--;
            }
        } else if (this.kind == 3) {
            if (this.remaining > 0 && this.spawnedUnits.size() == 0) {
                // spawnId picks the object. Ids 90 to 93 add a Unit to Game.monsters and count it
                // in slotCounts indices 3, 1, 6 and 5 respectively, while 63 adds an Actor to
                // Game.actors without counting it.
                switch (this.spawnId) {
                    case 90: {
                        Unit unit = new Unit(103, 0, "dan1");
                        unit.setPosition(x, y);
                        unit.setFrame(23, 0);
                        Game.monsters.addElement(unit);
                        ItemStats.slotCounts[3]++;
                        break;
                    }
                    case 91: {
                        Unit unit = new Unit(101, 0, "xiangzi");
                        unit.setPosition(x, y);
                        unit.setFrame(6, 0);
                        Game.monsters.addElement(unit);
                        ItemStats.slotCounts[1]++;
                        break;
                    }
                    case 92: {
                        Unit unit = new Unit(106, 0, "men");
                        unit.setPosition(x, y);
                        unit.setFrame(0, 0);
                        Game.monsters.addElement(unit);
                        ItemStats.slotCounts[6]++;
                        break;
                    }
                    case 93: {
                        Unit unit = new Unit(105, 0, "xiangzi");
                        unit.setPosition(x, y);
                        unit.setFrame(0, 0);
                        Game.monsters.addElement(unit);
                        ItemStats.slotCounts[5]++;
                        break;
                    }
                    case 63: {
                        Actor actor = new Actor(0, "dan1");
                        actor.setPosition(x, y);
                        actor.setFrame(32, 0);
                        Game.actors.addElement(actor);
                    }
                }
                // Decremented even when spawnId matches no case, so an unknown id just uses up the
                // count.
                this.remaining--;
            }
        }
    }
}
