package config;

import data.SharedPrefs;

/**
 * Switches of the app, read from its preferences.
 */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * Whether the home screen's ad feature is on; off unless "feature_on" is stored.
     */
    public boolean isFeatureOn() {
        return SharedPrefs.getBoolean("feature_on", false);
    }
}
