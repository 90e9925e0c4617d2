/**
 * Game-wide settings. difficulty scales the life of normal units; Game.init sets it.
 */
public class Settings {
    /**
     * Stays 1 until Game.init stores the chosen difficulty.
     */
    public static int difficulty = 1;
}
