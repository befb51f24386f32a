/*
 * Stores the games as one Gson JSON array string and parses a fresh list on every get.
 */
package data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.smart.app.gameToOverseas.adapter.bean.GameDataBean;

import java.util.List;

/**
 * A list of games kept in SharedPrefs under one key.
 */
class GameListStore {

    private final String key;

    GameListStore(String key) {
        this.key = key;
    }

    List<GameDataBean> get() {
        // An absent key reads as "[]", an empty list; each call returns a new list the caller may
        // change.
        return new Gson().fromJson(SharedPrefs.getString(key, "[]"), new TypeToken<List<GameDataBean>>() {}.getType());
    }

    void put(List<GameDataBean> games) {
        SharedPrefs.putString(key, new Gson().toJson(games));
    }
}
