/*
 * Checks how LevelInfo reads a quest row of QuestData: each column, the reward and condition
 * codes, and whether all prerequisites are done. Tests swap in their own QuestData.quests or
 * counters built with row. The fields keep the arrays in place when the test instance is created,
 * and restore puts them back after each test, because those statics are shared by every test in
 * the one MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** LevelInfo built from QuestData's rows: columns, reward and condition codes, prerequisites. */
@RunWith(MidletRunner.class)
public class QuestRulesTest {
    /**
     * JUnit creates a new instance for each test, so these hold the arrays as they were before
     * that test's body runs.
     */
    private final String[][] quests = QuestData.quests;
    private final int[] counters = QuestData.counters;

    @After
    public void restore() {
        // Only the references are restored. Changes made in place to the arrays that were captured
        // would remain.
        QuestData.quests = quests;
        QuestData.counters = counters;
    }

    private static String[] row(String prerequisites, String reward, String condition) {
        // Fourteen columns, each wrapped in tabs, which LevelInfo must strip. Index 1 is the time
        // limit, 2 the par, 3 the prerequisites, 5 the reward, 6 the reward count, 7 the
        // condition, and 12 and 13 the bonus time and coins.
        return new String[] {"\tName\t", "\t120\t", "\t4\t", "\t" + prerequisites + "\t", "\ticon\t", "\t" + reward + "\t",
            "\t7\t", "\t" + condition + "\t", "\tdescription\t", "\thint\t", "\textra\t", "\ttitle\t", "\t30\t", "\t500\t"};
    }

    @Test
    public void everyColumnIsRead() {
        LevelInfo info = new LevelInfo(1);
        assertEquals("Fortress", info.name);
        assertEquals(400, info.timeLimit);
        assertEquals(3, info.par);
        // Quest 1 of the real data has a single prerequisite: quest 0.
        assertArrayEquals(new int[] {0}, info.prerequisites);
        assertEquals("q1", info.iconName);
        assertEquals("Break into the fortress and bring down its commander.", info.description);
        assertEquals("Tanks turn slowly: stay on their flank.", info.hint);
        assertEquals("", info.extraText);
        assertEquals("Fortress", info.titleText);
        assertEquals(90, info.bonusTime);
        assertEquals(300, info.bonusCoins);
    }

    @Test
    public void rewardAndConditionCodes() {
        QuestData.quests = new String[][] {row("-1", "A", "Q100"), row("-1", "E12", "X1250"), row("-1", "W3", "Q5")};
        LevelInfo apple = new LevelInfo(0);
        // Reward "A" gives type 1 and a count of 0; "E12" gives type 2 with value 12; "W3" gives
        // type 0 with value 3. The other two take their count of 7 from column 6.
        assertEquals(1, apple.rewardType);
        assertEquals(0, apple.rewardCount);
        assertEquals(0, apple.conditionType);
        assertEquals(100, apple.conditionValue);
        LevelInfo equipment = new LevelInfo(1);
        assertEquals(2, equipment.rewardType);
        assertEquals(12, equipment.rewardValue);
        assertEquals(7, equipment.rewardCount);
        assertEquals(1, equipment.conditionType);
        // "X1250" is type 1, and its number splits into a value of 1200 and an extra of 50.
        assertEquals(1200, equipment.conditionValue);
        assertEquals(50, equipment.conditionExtra);
        LevelInfo weapon = new LevelInfo(2);
        assertEquals(0, weapon.rewardType);
        assertEquals(3, weapon.rewardValue);
        assertEquals(7, weapon.rewardCount);
    }

    @Test
    public void prerequisitesOpenOnlyWhenAllAreDone() {
        QuestData.quests = new String[][] {row("-1", "A", "Q1"), row("-1", "A", "Q1"), row("0,1", "A", "Q1")};
        QuestData.counters = new int[] {2, 1, 0};
        // A counter of 2 counts as done and a counter of 1 does not. The third quest opens only
        // once both of its listed quests reach 2.
        assertTrue(new LevelInfo(0).completed);
        assertFalse(new LevelInfo(2).completed);
        QuestData.counters[1] = 2;
        assertTrue(new LevelInfo(2).completed);
    }
}
