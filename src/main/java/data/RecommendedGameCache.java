package data;

import com.smart.app.gameToOverseas.adapter.bean.GameDataBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The games already offered in the exit dialog during this run. getAll returns the live list.
 */
public class RecommendedGameCache {

    private static final List<GameDataBean> games = new CopyOnWriteArrayList<>();

    public static void add(GameDataBean game) {
        games.add(game);
    }

    public static List<GameDataBean> getAll() {
        return games;
    }
}
