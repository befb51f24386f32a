package data;

/**
 * Settings read from the game data file by GameCategoryCache.load.
 */
public class AppConfig {

    public static volatile boolean recentGamesEnabled = true;

    /**
     * Url of the more-games page; empty when the data names none.
     */
    public static volatile String moreGameUrl = "";
}
