/*
 * Drives fights through the running game: most tests start quest 0 with TestGame.play, empty the
 * level, place units, shots or tanks under the screen's lock, and then let the game thread tick
 * while TestGame.waitFor polls a condition. Key presses go through TestGame.press, so 5 toggles
 * the player's shooting or leaves an end screen, as Game.keyPressed does. Some tests call update
 * directly under the lock instead, so the only ticks are the ones they count. Statics such as
 * QuestData.counters and LootSpawner.random outlive a test, which is why tests set or reset them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Spawners, hits, deaths, loot and the end of a quest, through the running MIDlet. */
@RunWith(MidletRunner.class)
public class FightTest {
    /**
     * True when some monster came from the given spawner; Game.updateUnits takes a unit out of
     * monsters when it leaves, so false means the spawner has no unit in play.
     */
    private static boolean holdsUnitOf(Spawner spawner) {
        for (int i = 0; i < Game.monsters.size(); i++) {
            if (((Unit) Game.monsters.elementAt(i)).spawner == spawner) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void doorSpawnerInViewMakesTheNextUnitOnceTheLastHasLeft() {
        TestGame.play(0);
        // The door goes into the spawner grid at column 4, some rows above the player, so that it
        // lies in the view.
        final Spawner door = new Spawner((byte) -20);
        synchronized (TestGame.screen()) {
            TestGame.emptyLevel();
            TileMap.spawners[4][Game.player.y / 16 - 8] = door;
        }
        TestGame.waitFor("the door makes a unit", new TestGame.Condition() {
            public boolean holds() {
                return holdsUnitOf(door);
            }
        });
        // The 300 ms wait spans several 70 ms ticks; one monster and 9 remaining show the door
        // makes no second unit while its first is still there.
        TestGame.sleep(300);
        synchronized (TestGame.screen()) {
            assertEquals(1, Game.monsters.size());
            assertEquals(9, door.remaining);
            ((Unit) Game.monsters.elementAt(0)).explosionFinished = true;
        }
        TestGame.waitFor("the door makes the next unit", new TestGame.Condition() {
            public boolean holds() {
                return door.remaining == 8 && holdsUnitOf(door);
            }
        });
    }

    @Test
    public void shotKillsSoldierWhoDropsLootThatThePlayerPicksUp() {
        TestGame.play(0);
        final Unit soldier;
        synchronized (TestGame.screen()) {
            soldier = new Unit(0, 0, "bing");
            TestGame.emptyLevel();
            // Seed 2 fixes which loot the dead soldier drops, here type 103.
            LootSpawner.random = new Random(2);
            soldier.setPosition(Game.player.x, Game.player.y - 100);
            Game.monsters.addElement(soldier);
        }
        // Key 5 turns shooting on; the player's shots go up into the soldier 100 pixels above him.
        TestGame.press(Canvas.KEY_NUM5);
        TestGame.waitFor("the soldier is hit", new TestGame.Condition() {
            public boolean holds() {
                return soldier.health < 3;
            }
        });
        // hitUnit sets actionState 4 on each hit it lands.
        assertEquals(4, soldier.actionState);
        TestGame.waitFor("the soldier has died and left", new TestGame.Condition() {
            public boolean holds() {
                return !Game.monsters.contains(soldier);
            }
        });
        // The second press turns shooting off again.
        TestGame.press(Canvas.KEY_NUM5);
        final Actor loot = (Actor) Game.actors.elementAt(0);
        // Loot of type 100 plus n belongs to slot n: spareCounts[3] records the drop, and
        // Game.play raises spareValues[3] on pickup.
        assertEquals(103, loot.type);
        assertEquals(1, ItemStats.spareCounts[3]);
        synchronized (TestGame.screen()) {
            // Moving the player onto the loot makes its bounds touch his hit box on a later tick.
            Game.player.setPosition(loot.x, loot.y + 10);
        }
        TestGame.waitFor("the loot is picked up", new TestGame.Condition() {
            public boolean holds() {
                return !Game.actors.contains(loot);
            }
        });
        assertEquals(1, ItemStats.spareValues[3]);
    }

    @Test
    public void luckyMedalNoLongerDropsOncePickedUp() {
        TestGame.play(0);
        synchronized (TestGame.screen()) {
            TestGame.emptyLevel();
            Achievements.progress[9] = 0;
            // Seed 52 makes spawnLoot produce the medal, type 111, at the player's own position,
            // so the next tick picks it up and Game.play sets Achievements.progress[9] to 1.
            LootSpawner.random = new Random(52);
            LootSpawner.spawnLoot(0, -1, Game.player.x, Game.player.y);
            assertEquals(111, ((Actor) Game.actors.elementAt(0)).type);
        }
        TestGame.waitFor("the medal is picked up", new TestGame.Condition() {
            public boolean holds() {
                return Game.actors.isEmpty();
            }
        });
        assertEquals(1, Achievements.progress[9]);
        // The same seed now yields no actor, since progress[9] is 1.
        LootSpawner.random = new Random(52);
        LootSpawner.spawnLoot(0, -1, Game.player.x, Game.player.y);
        assertTrue(Game.actors.isEmpty());
    }

    @Test
    public void enemyShotsHurtThePlayerUntilTheGameIsOver() {
        TestGame.play(0);
        final int before;
        final Projectile shot = new Projectile(0, 0, 2, 180, 1);
        synchronized (TestGame.screen()) {
            TestGame.emptyLevel();
            before = Game.player.health;
            // The shot starts 20 pixels above the player.
            shot.setPosition(Game.player.x, Game.player.y - 20);
            Game.bullets.addElement(shot);
        }
        TestGame.waitFor("the shot hits", new TestGame.Condition() {
            public boolean holds() {
                return Game.player.health < before;
            }
        });
        // A shot's health is its negated strength, so the player's health drops by that much; the
        // hit also sends him to screen 2, sub-state 2, and the health change makes refreshHud
        // rewrite the HP figure.
        assertEquals(before + shot.health, Game.player.health);
        assertEquals(2, Game.player.screen);
        assertEquals(2, Game.player.subState);
        assertTrue(Game.hud.startsWith("HP " + Game.player.health));
        TestGame.waitFor("the player is back on his feet", new TestGame.Condition() {
            public boolean holds() {
                return Game.player.screen == 0;
            }
        });
        synchronized (TestGame.screen()) {
            // With health 1 and the hit flashing cleared, hitPlayer lets the next shot land, which
            // ends the game with the player in sub-state 8.
            Game.player.health = 1;
            Game.player.flashing = false;
            Projectile last = new Projectile(Game.player.x, Game.player.y - 20, 2, 180, 1);
            Game.bullets.addElement(last);
        }
        TestGame.waitFor("the game is over", new TestGame.Condition() {
            public boolean holds() {
                return Game.mode == Game.MODE_OVER;
            }
        });
        assertEquals(8, Game.player.subState);
        // In MODE_OVER, key 5 releases the map and sprites and returns to the quest list.
        TestGame.press(Canvas.KEY_NUM5);
        assertEquals(Game.MODE_QUESTS, Game.mode);
    }

    @Test
    public void tanksOfEveryTypeAndDeathStyleFinishDyingAndCornersUpdate() {
        TestGame.play(0);
        synchronized (TestGame.screen()) {
            TestGame.emptyLevel();
            // Types 301 to 304, each with death styles 0 and 5; deathState 1 starts the dying at
            // once, and 30 direct ticks must see the explosion finish.
            for (int type = 301; type <= 304; type++) {
                for (int style = 0; style <= 5; style += 5) {
                    Unit tank = new Unit(type, 0, "tank");
                    tank.setPosition(Game.player.x, Game.player.y - 100);
                    tank.setDeathStyle(style);
                    tank.deathState = 1;
                    for (int tick = 0; tick < 30; tick++) {
                        tank.update();
                    }
                    assertTrue(type + " " + style, tank.explosionFinished);
                }
            }
            // A type 401 tank must be on sequence 1 after its first update.
            Unit corner = new Unit(401, 0, "tank");
            corner.setPosition(Game.player.x, Game.player.y - 100);
            corner.update();
            assertEquals(1, corner.ani.sequence);
        }
    }

    @Test
    public void cyclingEffectStartsItsFirstSequenceAgainFromItsFirstFrame() {
        synchronized (TestGame.screen()) {
            Actor effect = new Actor(6, "dan1");
            // The effect starts on sequence 3, frame 0; within 10 ticks of sequence 3 ending it
            // must be back on sequence 0, frame 0.
            effect.setFrame(3, 0);
            for (int tick = 0; tick < 10 && effect.animation.sequence == 3; tick++) {
                effect.update();
            }
            assertEquals(0, effect.animation.sequence);
            assertEquals(0, effect.animation.frameIndex);
        }
    }

    @Test
    public void sideBossChargingIntoAWallDrivesBackToItsTile() {
        TestGame.play(0);
        synchronized (TestGame.screen()) {
            EnemyTank boss = new EnemyTank(3, "tank", true, 0);
            TestGame.emptyLevel();
            boss.setPosition(200, Game.cameraY + 60);
            // Ticks run until scriptPos reaches 2, where the boss must sit at the wall left of x
            // 120; one more tick must move it right but not yet back to tileX.
            boss.setAction(4);
            for (int tick = 0; tick < 100 && boss.scriptPos < 2; tick++) {
                boss.update();
            }
            int atWall = boss.x;
            assertTrue(atWall < 120);
            boss.update();
            assertTrue(boss.x > atWall && boss.x < boss.tileX);
        }
    }

    @Test
    public void tankTakesHitsDiesAndLeavesTheBosses() {
        TestGame.play(0);
        final EnemyTank tank;
        synchronized (TestGame.screen()) {
            tank = new EnemyTank(2, "bosstank", false, 0);
            TestGame.emptyLevel();
            // Health 10000 keeps enemy fire from ending the game while the player's shots wear the
            // tank down.
            Game.player.health = 10000;
            tank.setPosition(Game.player.x, Game.player.y - 150);
            tank.health = 3;
            Game.bosses.addElement(tank);
        }
        TestGame.press(Canvas.KEY_NUM5);
        TestGame.waitFor("the tank is hit and shows it", new TestGame.Condition() {
            public boolean holds() {
                // hitTank adds the shot's negative health and starts the hit effect; at zero or
                // below it sets state2 1 and animation 11, and once done is set Game.play cancels
                // the effect and removes the tank.
                return tank.health < 3 && tank.effect != null;
            }
        });
        TestGame.waitFor("the tank is in its death pose", new TestGame.Condition() {
            public boolean holds() {
                return tank.state2 == 1 && tank.animation == 11;
            }
        });
        TestGame.waitFor("the dead tank leaves", new TestGame.Condition() {
            public boolean holds() {
                return !Game.bosses.contains(tank);
            }
        });
        TestGame.press(Canvas.KEY_NUM5);
        assertTrue(tank.done);
    }

    @Test
    public void reachingTheTopClearsTheQuestOnceNoBossRemainsAndOpensTheNext() {
        // Counter 0 marks quest 0 as not done; it is reset again at the end because the static
        // outlives the test.
        QuestData.counters[0] = 0;
        TestGame.play(0);
        final EnemyTank commander;
        synchronized (TestGame.screen()) {
            commander = new EnemyTank(0, "bossren", true, 0);
            TestGame.emptyLevel();
            // clearRequired holds the clear back while any boss remains; the player goes near the
            // top, and the camera moves to 0 with the map buffer redrawn for it.
            Game.clearRequired = true;
            commander.setPosition(Game.player.x, 200);
            Game.bosses.addElement(commander);
            Game.player.setPosition(Game.player.x, 40);
            Game.player.health = 10000;
            Game.cameraY = 0;
            Game.map.drawMap(Game.map.bufferGraphics);
        }
        // Several ticks pass with the commander still in bosses, so the mode must stay MODE_PLAY.
        TestGame.sleep(300);
        assertEquals(Game.MODE_PLAY, Game.mode);
        synchronized (TestGame.screen()) {
            Game.bosses.removeAllElements();
        }
        TestGame.waitFor("the quest is cleared", new TestGame.Condition() {
            public boolean holds() {
                return Game.mode == Game.MODE_CLEAR;
            }
        });
        // Clearing sets the quest's counter to 2; key 5 then rebuilds the list, where quest 1,
        // whose prerequisite is quest 0, now has the completed flag that chooseQuest requires.
        assertEquals(2, QuestData.counters[0]);
        TestGame.press(Canvas.KEY_NUM5);
        assertTrue(Game.levels[1].completed);
        QuestData.counters[0] = 0;
    }
}
