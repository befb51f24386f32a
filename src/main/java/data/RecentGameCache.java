/*
 * Keeps the played games in its GameListStore, newest at index 0.
 */
package data;

import com.smart.app.gameToOverseas.adapter.bean.GameDataBean;

import java.util.List;

/**
 * The games played, most recent first, each once. Kept across starts.
 */
public class RecentGameCache {

    private static final GameListStore store = new GameListStore("recent_games");

    public static synchronized void add(GameDataBean game) {
        List<GameDataBean> games = store.get();
        // Takes out the first entry equal to the game under GameDataBean.equals, then puts it at
        // index 0.
        games.remove(game);
        games.add(0, game);
        store.put(games);
    }

    /**
     * getRecent and get return this same full list.
     */
    public static List<GameDataBean> getAll() {
        return store.get();
    }

    public static List<GameDataBean> getRecent() {
        return getAll();
    }

    public static List<GameDataBean> get() {
        return getAll();
    }
}
