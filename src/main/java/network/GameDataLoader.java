/*
 * Hands category loading to the single-thread TaskExecutor, so GameCategoryCache.load runs off the
 * caller's thread, queued behind earlier tasks. getInstance keeps one loader and replaces its
 * application context on every call. The task reads that field only when it runs.
 */
package network;

import android.content.Context;

import data.GameCategoryCache;
import task.Task;
import task.TaskExecutor;

/**
 * Loads the game categories off the main thread into GameCategoryCache, which tells its listeners.
 */
public class GameDataLoader {

    private static GameDataLoader instance;

    private Context context;

    public static synchronized GameDataLoader getInstance(Context context) {
        if (instance == null) {
            instance = new GameDataLoader();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void load() {
        TaskExecutor.getInstance().execute(new Task() {
            @Override
            protected void run() {
                GameCategoryCache.load(context);
            }
        });
    }
}
