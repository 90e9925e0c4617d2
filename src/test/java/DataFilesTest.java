/*
 * Loads the shipped sprite and map files the way the game does and checks them against what the
 * code expects of them. Each test holds the lock of TestGame.screen() while it works, the object
 * Game.run locks around each update, so the game thread does not tick in the middle of the checks.
 * The sprite test plays every sequence to its end, the soldier test ticks one Unit until it fires,
 * and the map test reads quest 0's map file cell by cell beside the grid TileMap.load built from
 * it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The shipped sprites and maps, loaded as the game loads them. */
@RunWith(MidletRunner.class)
public class DataFilesTest {
    private static final String[] SPRITES = {"play", "dan1", "bing", "ydabing", "xiangzi", "men", "tank", "bosstank",
        "bossren", "diaoluo"};
    /** Sequences the code sets on each sprite, up to its highest index. */
    private static final int[] SEQUENCES = {126, 73, 46, 56, 7, 1, 115, 13, 29, 12};

    @Test
    public void everySpriteLoadsAndPlaysEachSequence() {
        synchronized (TestGame.screen()) {
            Image image = Image.createImage(240, 320);
            for (int i = 0; i < SPRITES.length; i++) {
                Sprite sprite = SpriteCache.getSprite(SPRITES[i]);
                assertNotNull(SPRITES[i], sprite.cellStarts);
                // cellStarts holds one entry per sequence, so its length must equal the expected
                // count.
                assertEquals(SPRITES[i], SEQUENCES[i], sprite.cellStarts.length);
                for (int sequence = 0; sequence < SEQUENCES[i]; sequence++) {
                    AnimationPlayer player = new AnimationPlayer(SPRITES[i]);
                    player.setSequence(sequence);
                    int ticks = 0;
                    // The 100-tick bound fails a sequence that never ends instead of hanging the
                    // test; alternate ticks draw with the last argument 0 and 1.
                    while (!player.isSequenceEnd()) {
                        player.advance();
                        player.draw(image.getGraphics(), 120, 160, ticks % 2);
                        assertTrue(SPRITES[i] + " " + sequence, ++ticks < 100);
                    }
                    // Once the sequence has ended, its bounds at the draw point must still have a
                    // positive width and height.
                    int[] bounds = player.getBounds(120, 160, 0);
                    assertTrue(SPRITES[i] + " " + sequence, bounds[2] > 0 && bounds[3] > 0);
                }
            }
            // Every sprite loaded above has now been through checksumMismatch8, which reads each
            // loaded sprite's file once.
            assertFalse(Game.checksumMismatch8());
        }
    }

    @Test
    public void soldierInItsFiringStateShoots() {
        synchronized (TestGame.screen()) {
            Game.showQuests();
            Game.bullets.removeAllElements();
            Game.player = new Player();
            Game.player.setPosition(100, 300);
            Game.cameraY = 0;
            // The soldier stands 200 pixels above the player, and up to 12 direct ticks give it
            // time to fire its first bullet.
            Unit soldier = new Unit(0, 1, "bing");
            soldier.setPosition(100, 100);
            for (int tick = 0; tick < 12 && Game.bullets.isEmpty(); tick++) {
                soldier.update();
            }
            assertEquals(1, soldier.actionState);
            assertEquals(1, Game.bullets.size());
            Projectile shot = (Projectile) Game.bullets.elementAt(0);
            assertEquals(2, shot.kind);
            assertEquals(1, shot.owner);
            // Adding 360 before the remainder maps -180 to 180 as well, so either form of the
            // downward angle passes.
            assertEquals(180, (shot.angle + 360) % 360);
        }
    }

    /** The map's last block is block 0 of the file; its cells become the grid's bottom rows. */
    @Test
    public void mapGridHoldsTheFileCells() throws Exception {
        synchronized (TestGame.screen()) {
            Game.showQuests();
            // Seeding TileMap.random makes the load repeatable.
            TileMap.random = new Random(5);
            TileMap map = new TileMap();
            map.load(0);
            assertEquals(24, TileMap.columnCount);
            assertEquals(100, TileMap.rowCount);
            // A path starting with a slash is absolute, so the class only supplies the loader; the
            // file starts with 10, then the block's rows and columns, and each cell then holds
            // three shorts: id, overlay id and type.
            DataInputStream file = new DataInputStream(Game.openResource("".getClass(), "/shiyan100.bin"));
            assertEquals(10, file.readShort());
            int rows = file.readShort();
            int columns = file.readShort();
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    assertEquals(file.readShort(), TileMap.gridIds[c][80 + r]);
                    assertEquals(file.readShort(), TileMap.overlayIds[c][80 + r]);
                    int type = file.readShort();
                    assertEquals(type, TileMap.gridTypes[c][80 + r]);
                    // A negative type marks a blocked cell; types 3 to 90 must carry a spawner
                    // with that id, any other type none.
                    assertEquals(type < 0, map.isBlocked(c, 80 + r));
                    if (type >= 3 && type <= 90) {
                        assertEquals(type, TileMap.spawners[c][80 + r].spawnId);
                    } else {
                        assertEquals(null, TileMap.spawners[c][80 + r]);
                    }
                }
            }
            // A column left of the map counts as blocked.
            assertTrue(map.isBlocked(-1, 0));
        }
    }
}
