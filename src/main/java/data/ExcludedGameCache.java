package data;

import com.smart.app.gameToOverseas.adapter.bean.GameDataBean;

import java.util.List;

/**
 * The games already offered in a notification. Kept across starts.
 */
public class ExcludedGameCache {

    private static final GameListStore store = new GameListStore("excluded_games");

    public static synchronized void add(GameDataBean game) {
        List<GameDataBean> games = store.get();
        games.add(game);
        store.put(games);
    }

    public static List<GameDataBean> get() {
        return store.get();
    }
}
