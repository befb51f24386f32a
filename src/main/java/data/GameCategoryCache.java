package data;

import android.content.Context;

import com.google.gson.Gson;
import com.smart.app.gameToOverseas.adapter.bean.GameCategoryDataBean;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import log.Logger;

/**
 * The game categories of the bundled game data file, and the listeners told after each load.
 */
public class GameCategoryCache {

    public interface Listener {
        void onCategoriesLoaded(List<GameCategoryDataBean> categories);
    }

    static final String GAME_DATA_FILE = "game_data.json";

    private static volatile List<GameCategoryDataBean> categories = new ArrayList<>();
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The game data file: its settings and its categories.
     */
    private static class GameData {
        boolean recentGamesEnabled = true;
        String moreGameUrl = "";
        List<GameCategoryDataBean> categories = new ArrayList<>();
    }

    public static List<GameCategoryDataBean> getCategories() {
        return categories;
    }

    public static List<GameCategoryDataBean> get() {
        return getCategories();
    }

    public static void register(Listener listener) {
        listeners.add(listener);
    }

    public static void unregister(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Reads the game data file on the caller's thread, ordered by sortIndex, and tells every
     * listener. A missing or unreadable file gives an empty list.
     */
    public static void load(Context context) {
        List<GameCategoryDataBean> loaded = new ArrayList<>();
        try (Reader reader = new InputStreamReader(context.getAssets().open(GAME_DATA_FILE), StandardCharsets.UTF_8)) {
            GameData data = new Gson().fromJson(reader, GameData.class);
            AppConfig.recentGamesEnabled = data.recentGamesEnabled;
            AppConfig.moreGameUrl = data.moreGameUrl;
            loaded.addAll(data.categories);
            loaded.sort(Comparator.comparingInt(GameCategoryDataBean::getSortIndex));
        } catch (Exception e) {
            Logger.error("GameCategoryCache", "load " + GAME_DATA_FILE, e);
        }
        categories = loaded;
        for (Listener listener : listeners) {
            listener.onCategoriesLoaded(loaded);
        }
    }
}
