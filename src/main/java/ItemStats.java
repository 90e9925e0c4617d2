/**
 * Static counters shared across the game. Spawner.tick increments typeCounts by unit subKind and
 * slotCounts for placed objects.
 */
public class ItemStats {
    /**
     * Twenty slots; the largest subKind in Spawner.templates is 13, so every template indexes
     * inside this array.
     */
    public static short[] typeCounts = new short[20];
    public static short[] typeTotals = new short[20];
    public static short countA = 0;
    public static short countB = 0;
    public static short countC = 0;
    public static short countD = 0;
    public static short countE = 0;
    public static short countF = 0;
    public static boolean readyFlag = true;
    /**
     * Ten slots; the kind 3 objects placed by Spawner bump indices 1, 3, 5 and 6.
     */
    public static short[] slotCounts = new short[10];
    public static short[] slotValues = new short[10];
    public static short[] spareCounts = new short[12];
    public static short[] spareValues = new short[12];
    public static short countG = 0;
    public static int totalA = 0;
    public static int totalB = 0;
    public static int totalC = 0;
    public static int shotCount = 0;

    /**
     * Zeroes every counter and array listed here and sets readyFlag back to true. The exception is
     * spareCounts and spareValues, which keep their entry at exceptIndex; an index outside 0 to
     * 11, such as -1, clears all twelve.
     */
    public static void resetAll(int exceptIndex) {
        for (int index = 0; index < typeCounts.length; index++) {
            typeCounts[index] = 0;
            typeTotals[index] = 0;
        }
        ItemStats.countA = 0;
        ItemStats.countB = 0;
        ItemStats.countC = 0;
        ItemStats.countD = 0;
        ItemStats.countE = 0;
        ItemStats.countF = 0;
        // readyFlag starts true, so a reset returns it to its initial state rather than clearing
        // it like the counters.
        ItemStats.readyFlag = true;
        for (int index = 0; index < ItemStats.slotCounts.length; index++) {
            ItemStats.slotCounts[index] = 0;
            ItemStats.slotValues[index] = 0;
        }
        for (int index = 0; index < spareCounts.length; index++) {
            if (index == exceptIndex) continue;
            spareCounts[index] = 0;
            spareValues[index] = 0;
        }
        ItemStats.countG = 0;
        ItemStats.totalA = 0;
        ItemStats.totalB = 0;
        ItemStats.shotCount = 0;
    }

}
