/**
 * Five parallel static arrays describe a catalog, where index i gives one entry's name,
 * description, price, limit and count.
 */
public class ItemCatalog {
    public static String[] itemNames = new String[]{"\u521d\u7ea7\u62a4\u7532", "\u4e2d\u7ea7\u62a4\u7532", "\u9ad8\u7ea7\u62a4\u7532", "\u533b\u7597\u7bb1", "\u8d22\u5bcc\u8c61\u5f81"};
    public static String[] itemDescriptions = new String[]{"\u589e\u52a0\u5c11\u8bb8\u9632\u5fa1(\u8d2d\u4e70\u65b0\u62a4\u7532\u540e\u8986\u76d6\u4e0a\u4e00\u4ef6)", "\u589e\u52a0\u4e00\u4e9b\u9632\u5fa1(\u8d2d\u4e70\u65b0\u62a4\u7532\u540e\u8986\u76d6\u4e0a\u4e00\u4ef6)", "\u589e\u52a0\u5927\u91cf\u9632\u5fa1(\u8d2d\u4e70\u65b0\u62a4\u7532\u540e\u8986\u76d6\u4e0a\u4e00\u4ef6)", "\u643a\u5e26\u540e\u53ef\u4ee5\u539f\u5730\u590d\u6d3b\u4e00\u6b21(\u6700\u5927\u643a\u5e26\u91cf1)", "\u8c61\u5f81\u8d22\u5bcc\u7684\u52cb\u7ae0"};
    public static int[] itemPrices = new int[]{1000, 2000, 3000, 500, 20000};
    public static int[] itemLimits = new int[]{10, 10, 10, 1, 1};
    /**
     * Starts at zero for every entry and takes its length from itemNames, so a new entry needs
     * matching additions to all five arrays.
     */
    public static int[] itemCounts = new int[ItemCatalog.itemNames.length];
}
