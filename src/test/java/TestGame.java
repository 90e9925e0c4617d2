import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;

/**
 * Drives the running MIDlet from a test: waits for the screen, presses its keys and waits for the
 * game loop to reach a state. Code run inside synchronized (TestGame.screen()) holds the loop still.
 */
public class TestGame {
    /** A state of the game that a test waits for. */
    public interface Condition {
        boolean holds();
    }

    public static Game screen() {
        // Waits up to 10 s for the MIDlet to build both the screen and the levels.
        long end = System.currentTimeMillis() + 10000;
        while (GameMIDlet.gameScreen == null || Game.levels == null) {
            if (System.currentTimeMillis() > end) {
                fail("the MIDlet did not build its screen");
            }
            sleep(20);
        }
        return GameMIDlet.gameScreen;
    }

    public static void press(int keyCode) {
        screen().keyPressed(keyCode);
    }

    public static void release(int keyCode) {
        screen().keyReleased(keyCode);
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The condition is read while holding the screen, so it sees the game between ticks.
            // The lock is dropped between polls so the loop can run.
            synchronized (screen()) {
                if (condition.holds()) {
                    return;
                }
            }
            // The deadline is checked after the condition, so a condition that already holds
            // passes even when late.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            sleep(10);
        }
    }

    /** Back to the quest list, then plays the quest as a player does: 8 down to it and 5. */
    public static void play(int quest) {
        synchronized (screen()) {
            Game.showQuests();
            Game.selected = 0;
        }
        // One press of 8 for each step down the list from quest 0.
        for (int i = 0; i < quest; i++) {
            press(Canvas.KEY_NUM8);
        }
        press(Canvas.KEY_NUM5);
        waitFor("the quest is playing", new Condition() {
            public boolean holds() {
                return Game.mode == Game.MODE_PLAY;
            }
        });
    }

    /** Removes the map's spawners and every unit, boss, shot, item and effect, so a test places its own. */
    public static void emptyLevel() {
        // Clears the cells in place, keeping the grid's arrays and their size.
        Spawner[][] spawners = TileMap.spawners;
        for (int c = 0; c < spawners.length; c++) {
            for (int r = 0; r < spawners[c].length; r++) {
                spawners[c][r] = null;
            }
        }
        Game.clearLists();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so callers need not declare InterruptedException.
            throw new RuntimeException(e);
        }
    }
}
