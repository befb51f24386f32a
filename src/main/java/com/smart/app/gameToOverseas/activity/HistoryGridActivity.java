/*
 * Shows a grid of games in one of two modes chosen from the launching Intent: a category passed as
 * more_datas with intent_enter 0, or the recently played games from RecentGameCache. The history
 * list is read in a TaskExecutor task and handed to the adapter through a main-looper handler.
 * Meanwhile errorPageView shows a loading view, then either hides or reports that there is no
 * history. The grid has three columns in portrait and five in landscape, set in onCreate and again
 * on each configuration change.
 */
package com.smart.app.gameToOverseas.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.game.gameHall.R;
import com.smart.app.gameToOverseas.adapter.bean.GameCategoryDataBean;
import com.smart.app.gameToOverseas.adapter.bean.GameDataBean;
import com.smart.app.gameToOverseas.widget.ErrorPageView;

import task.Task;
import task.TaskExecutor;

import data.RecentGameCache;

import java.util.ArrayList;
import java.util.List;

import util.WindowHelper;

import adapter.GameGridAdapter;

public class HistoryGridActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private TextView titleView;
    private GameGridAdapter adapter;
    private ErrorPageView errorPageView;

    /**
     * Posts results from the background task back to the main thread, where the adapter and views
     * are changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowHelper.setStatusBar(this, getResources().getColor(R.color.color_statusbar), getResources().getColor(android.R.color.black), false);

        setContentView(R.layout.game_grid);
        titleView = findViewById(R.id.title);
        errorPageView = findViewById(R.id.errorView);
        recyclerView = findViewById(R.id.point_recyclerView);
        // Three columns unless the screen is landscape, so an undefined orientation also gets
        // three.
        GridLayoutManager layoutManager = new GridLayoutManager(this,3);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(this,5);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new GridLayoutManager(this,3);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts with an empty list, which loadHistory fills.
        adapter = new GameGridAdapter(this, new ArrayList<GameDataBean>(), new Size(0, 0), false);
        adapter.attachTo(recyclerView);
        recyclerView.setAdapter(adapter);
        loadHistory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadHistory() {
        Intent intent = getIntent();
        // A missing intent_enter counts as 1, which selects history.
        int enter = intent.getIntExtra("intent_enter", 1);

        GameCategoryDataBean bean = (GameCategoryDataBean) intent.getSerializableExtra("more_datas");

        // Category mode needs intent_enter 0 and a non-empty game list; in any other case,
        // including an empty category, history is shown.
        if (enter == 0 && bean != null && bean.getGames().size() > 0) {
            adapter.setData(bean.getGames());
            adapter.setCategory(bean.getName());
            titleView.setText(bean.getName());
            errorPageView.setVisibility(View.GONE);
        } else {
            titleView.setText(R.string.history);
            errorPageView.showLoadingPage();
            errorPageView.setVisibility(View.VISIBLE);
            TaskExecutor.getInstance().execute(new Task() {
                @Override
                protected void run() {
                    // Read off the main thread; only the posted runnable touches the adapter and
                    // views.
                    List<GameDataBean> gameDataBeans = RecentGameCache.getAll();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (gameDataBeans.size() > 0) {
                                adapter.setData(gameDataBeans);
                                adapter.setCategory("history");
                                errorPageView.setVisibility(View.GONE);
                            } else {
                                // An empty history replaces the loading view with this message.
                                errorPageView.showLoadErrorPage(null, "No history datas");
                                errorPageView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            });
        }
    }

    @Keep
    public void onClickBack(View view) {
        onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new layout manager is set on each turn, and any orientation other than portrait or
        // landscape keeps the current one.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//旋转之后的方向为竖屏
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            recyclerView.setLayoutManager(layoutManager);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//旋转之后的方向为横屏
            GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
            recyclerView.setLayoutManager(layoutManager);

        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
