/**
 * The quest table and the progress through it. Each row of quests is read by LevelInfo by
 * position: name, time limit, par, prerequisite list, icon, reward code, reward count, condition
 * code, description, hint, extra text, title, bonus time and bonus coins, each wrapped in tabs.
 * Quest i plays map i of TileMap.load.
 */
public class QuestData {
    /**
     * Every field is wrapped in tabs that stripTabs or trim remove before parsing, so each row
     * must keep all fourteen fields in this order.
     */
    public static String[][] quests = new String[][]{
        {"\tOutpost\t", "\t300\t", "\t2\t", "\t-1\t", "\tq0\t", "\tA\t", "\t0\t", "\tQ100\t",
            "\tClear the road north of the camp.\t", "\tShoot the soldiers before they shoot.\t", "\t\t",
            "\tOutpost\t", "\t60\t", "\t100\t"},
        {"\tFortress\t", "\t400\t", "\t3\t", "\t0\t", "\tq1\t", "\tE2\t", "\t1\t", "\tX1250\t",
            "\tBreak into the fortress and bring down its commander.\t", "\tTanks turn slowly: stay on their flank.\t",
            "\t\t", "\tFortress\t", "\t90\t", "\t300\t"}
    };
    /** One entry per quest; 2 means done. */
    public static int[] counters = new int[quests.length];
    /** Star level of the quest being played; set from its par when it is chosen. */
    public static int stage = 1;

    /** Drops every tab character, so "\tQ100\t" becomes "Q100". */
    public static String stripTabs(String value) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) != '\t') {
                text.append(value.charAt(i));
            }
        }
        return text.toString();
    }

    public static int parseTabbedInt(String value) {
        // Throws NumberFormatException for a field that is not a number, such as the reward code.
        return Integer.parseInt(stripTabs(value));
    }

    /**
     * Reads a comma separated list of quest indices, so "0,2" gives {0, 2}. A list of just -1
     * stands for no prerequisite.
     */
    public static int[] parsePrerequisites(String value) {
        int count = 1;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == ',') {
                count++;
            }
        }
        int[] result = new int[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = value.indexOf(',', start);
            if (end == -1) {
                end = value.length();
            }
            // trim also drops the tabs around the field, so the tabbed -1 gives {-1}. An empty
            // value or empty item throws NumberFormatException.
            result[i] = Integer.parseInt(value.substring(start, end).trim());
            start = end + 1;
        }
        return result;
    }
}
