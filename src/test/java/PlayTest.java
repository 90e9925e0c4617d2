/*
 * Tests that drive the one running MIDlet by pressing its keys through TestGame and then checking
 * the Game, Player and TileMap statics. Every test begins with TestGame.play or Game.showQuests,
 * so it starts from the quest list whatever earlier tests left behind. State is read or changed
 * either inside synchronized (TestGame.screen()) or inside a waitFor condition, which TestGame
 * checks under the same lock, so the game loop cannot move it mid-check. Assertions made right
 * after a press, with no waitFor, expect the key handler itself to have set the value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Choosing a quest and playing it with the keys, through the running MIDlet. */
@RunWith(MidletRunner.class)
public class PlayTest {
    @Test
    public void questStartsWithThePlayerAtTheBottomOfItsMap() {
        TestGame.play(0);
        synchronized (TestGame.screen()) {
            assertEquals(2, QuestData.stage);
            assertEquals(100, TileMap.rowCount);
            // 98 * 16 = 1568 px puts the player on row 98, two rows above the last of the 100
            // rows.
            assertEquals(98 * 16, Game.player.y);
            // The camera sits at its lowest point: 100 * 16 = 1600 px of map minus the view
            // height, so the bottom of the view meets the bottom of the map.
            assertEquals(100 * 16 - Game.viewHeight, Game.cameraY);
            // Pixel coordinates divided by 16 give tile coordinates, so the start tile must be
            // open floor.
            assertFalse(Game.map.isBlocked(Game.player.x / 16, Game.player.y / 16));
        }
    }

    @Test
    public void keysWalkAimAndFireShotsThatLeaveTheirRange() {
        TestGame.play(0);
        final int startY;
        synchronized (TestGame.screen()) {
            // The level is cleared and startY is read under the lock, so no spawner or unit acts
            // between the two steps.
            TestGame.emptyLevel();
            startY = Game.player.y;
        }
        TestGame.press(Canvas.KEY_NUM2);
        TestGame.waitFor("the player walks up", new TestGame.Condition() {
            public boolean holds() {
                // 32 px is two tiles of walking. The camera must also have risen from its bottom
                // limit, which shows that it follows the player.
                return Game.player.y <= startY - 32 && Game.cameraY < 100 * 16 - Game.viewHeight;
            }
        });
        // Key 2 is released first so the walk does not go on while the test aims and fires.
        TestGame.release(Canvas.KEY_NUM2);
        TestGame.press(Canvas.KEY_NUM3);
        assertEquals(1, Game.player.pose);
        TestGame.press(Canvas.KEY_NUM5);
        TestGame.waitFor("a shot is fired", new TestGame.Condition() {
            public boolean holds() {
                return !Game.projectiles.isEmpty();
            }
        });
        // After emptyLevel this is the only projectile, so element 0 is the shot just fired.
        final Projectile shot = (Projectile) Game.projectiles.elementAt(0);
        assertTrue(shot.angle > 0);
        TestGame.press(Canvas.KEY_NUM5);
        TestGame.waitFor("the shot has left its range", new TestGame.Condition() {
            public boolean holds() {
                return !Game.projectiles.contains(shot);
            }
        });
        assertFalse(shot.inRange);
        // The shot ended to the right of and above the point stored in tileX and tileY, which
        // agrees with its positive angle.
        assertTrue(shot.x > shot.tileX && shot.y < shot.tileY);
        assertEquals(0, Game.player.shooting);
    }

    @Test
    public void wallsStopThePlayer() {
        // In quest 0's map, columns 0 to 4 are wall, so walking left with key 4 should stop in
        // column 5.
        TestGame.play(0);
        TestGame.press(Canvas.KEY_NUM4);
        TestGame.waitFor("the player reaches the wall", new TestGame.Condition() {
            public boolean holds() {
                return Game.player.x / 16 == 5;
            }
        });
        // The key is still held for 300 ms of game loop, and the player must not enter column 4.
        TestGame.sleep(300);
        assertEquals(5, Game.player.x / 16);
        TestGame.release(Canvas.KEY_NUM4);
        // Releasing the key clears the horizontal speed at once.
        assertEquals(0, Game.player.velX);
    }

    @Test
    public void actionKeysChangeWeaponAttackAndMountTheGun() {
        TestGame.play(0);
        synchronized (TestGame.screen()) {
            TestGame.emptyLevel();
        }
        // Key 7 switches to weapon kind 1; key 9 then starts the special attack, shown as subState
        // 4 and the HUD text.
        TestGame.press(Canvas.KEY_NUM7);
        assertEquals(1, Game.player.weaponKind);
        TestGame.press(Canvas.KEY_NUM9);
        assertEquals(4, Game.player.subState);
        assertTrue(Game.hud.endsWith("Special 1"));
        TestGame.waitFor("the special attack sends its wave", new TestGame.Condition() {
            public boolean holds() {
                return Game.player.screen == 0 && !Game.effects.isEmpty();
            }
        });
        TestGame.press(Canvas.KEY_NUM0);
        TestGame.waitFor("the player mounts the gun", new TestGame.Condition() {
            public boolean holds() {
                return Game.player.screen == 1;
            }
        });
        TestGame.press(Canvas.KEY_NUM0);
        TestGame.waitFor("the player leaves the gun", new TestGame.Condition() {
            public boolean holds() {
                return Game.player.screen == 0;
            }
        });
        // Stored before the fall, because both the climb and the explosion must bring the player
        // back to this same x.
        final int x = Game.player.x;
        TestGame.press(Canvas.KEY_POUND);
        TestGame.waitFor("the fall ends in a climb", new TestGame.Condition() {
            public boolean holds() {
                // animCode below 107 means the player has left codes 107 to 119, which the sprite
                // data gives to screen 2.
                return Game.player.stage == 3 && Game.player.screen == 0 && Game.player.animCode < 107;
            }
        });
        assertEquals(x, Game.player.x);
        TestGame.press(Canvas.KEY_STAR);
        assertEquals(11, Game.player.subState);
        // The launch moves the player 21 px to the right when it starts.
        assertEquals(x + 21, Game.player.x);
        TestGame.waitFor("the launch ends in an explosion", new TestGame.Condition() {
            public boolean holds() {
                return Game.player.screen == 0 && Game.player.effect == null && Game.player.animCode < 107;
            }
        });
        assertEquals(x, Game.player.x);
        TestGame.press(Canvas.KEY_STAR);
        TestGame.waitFor("the second launch is under way", new TestGame.Condition() {
            public boolean holds() {
                // The second launch is checked once its sprite has moved past frame 0, when an
                // effect should be attached.
                return Game.player.animCode == Player.STATE_LAUNCH && Game.player.sprite.frameIndex > 0;
            }
        });
        assertNotNull(Game.player.effect);
    }

    @Test
    public void lockedQuestCannotBeChosen() {
        synchronized (TestGame.screen()) {
            // A counter of 0 leaves quest 0 not done, and quest 1 lists quest 0 as its
            // prerequisite. Key 8 therefore moves the selection to 1, but key 5 cannot start that
            // quest.
            QuestData.counters[0] = 0;
            Game.showQuests();
            Game.selected = 0;
        }
        TestGame.press(Canvas.KEY_NUM8);
        TestGame.press(Canvas.KEY_NUM5);
        assertEquals(1, Game.selected);
        assertEquals(Game.MODE_QUESTS, Game.mode);
    }

    @Test
    public void pauseStopsThePlayer() {
        TestGame.play(0);
        synchronized (TestGame.screen()) {
            TestGame.emptyLevel();
        }
        TestGame.press(Canvas.KEY_NUM2);
        // The left soft key toggles the pause. Key 2 stays held, so the second press lets the walk
        // go on.
        TestGame.press(Game.KEY_SOFT_LEFT);
        assertTrue(Game.isGamePaused());
        int y = Game.player.y;
        // Over 500 ms the paused loop must not move the player, even though the key is still held.
        TestGame.sleep(500);
        assertEquals(y, Game.player.y);
        TestGame.press(Game.KEY_SOFT_LEFT);
        final int pausedAt = y;
        TestGame.waitFor("the player walks again", new TestGame.Condition() {
            public boolean holds() {
                return Game.player.y < pausedAt;
            }
        });
        TestGame.release(Canvas.KEY_NUM2);
        // Hiding the canvas also leaves the game paused.
        TestGame.screen().hideNotify();
        assertTrue(Game.isGamePaused());
    }
}
