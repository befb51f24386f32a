package config;

/**
 * Least time between two ads of one kind that a game page shows, in ms.
 */
public class AdConfig {

    public static final long INTERTITIAL_DISPLAY_TIME_INTERVAL = 60 * 1000L;

    public static final long SPLASHAD_DISPLAY_TIME_INTERVAL = 5 * 60 * 1000L;
}
