/*
 * Builds the home screen's rows from a list of GameCategoryDataBean, where a MoreGameUrl element
 * becomes a link row and every other element a category row. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder wires clicks and fills a
 * category row with a fresh GameGridAdapter. setData swaps the list and, once attachTo has been
 * called, scrolls the list back to its start.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.app.game.gameHall.R;
import com.smart.app.gameToOverseas.activity.HistoryGridActivity;
import com.smart.app.gameToOverseas.activity.MyWebActivity;
import com.smart.app.gameToOverseas.adapter.bean.GameCategoryDataBean;
import com.smart.app.gameToOverseas.adapter.bean.MoreGameUrl;

import java.util.List;

/**
 * The home screen's rows. A category row (the recent games' too) shows its name, a "More" that
 * opens the whole category in HistoryGridActivity, and its games in a line of GameGridAdapter
 * cells; a MoreGameUrl row opens its url in MyWebActivity.
 */
public class GameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of a category row; getItemViewType returns it for every element that is not a
     * MoreGameUrl.
     */
    private static final int TYPE_CATEGORY = 0;
    private static final int TYPE_MORE_GAMES = 1;

    private final Context context;
    private List<GameCategoryDataBean> data;
    private RecyclerView recyclerView;

    /**
     * The caller passes a (0, 0) size, false and the screen's layout mode: rows lay out the same
     * in every mode.
     */
    public GameAdapter(Context context, List<GameCategoryDataBean> data, Size size, boolean flag, int layoutMode) {
        this.context = context;
        this.data = data;
    }

    /**
     * The list that shows these rows; it goes back to its start when the data changes.
     */
    public void attachTo(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Replaces the whole list and rebinds every row; the scroll to 0 happens only if attachTo gave
     * a list.
     */
    public void setData(List<GameCategoryDataBean> data) {
        this.data = data;
        notifyDataSetChanged();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public int getDataSize() {
        // data must not be null here or in getItemCount, unlike the cells' adapter, which counts a
        // null list as zero.
        return data.size();
    }

    /**
     * Rebinds every row without changing the list, so each category row gets a new cell adapter.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // MoreGameUrl is tested with instanceof, so a list of plain categories yields only
        // TYPE_CATEGORY rows.
        return data.get(position) instanceof MoreGameUrl ? TYPE_MORE_GAMES : TYPE_CATEGORY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_MORE_GAMES) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclasses; the link
            // row needs no held views.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.more_game_item, parent, false)) {};
        }
        View row = inflater.inflate(R.layout.game_category_item, parent, false);
        RecyclerView games = row.findViewById(R.id.category_games);
        // The inner list's layout manager is set once per created row; its adapter is set on each
        // bind.
        games.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        return new RecyclerView.ViewHolder(row) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GameCategoryDataBean category = data.get(position);
        View row = holder.itemView;
        // Tested on the element itself, matching getItemViewType, so a link row never reaches the
        // category code below.
        if (category instanceof MoreGameUrl) {
            row.setOnClickListener(v -> {
                Intent intent = new Intent(context, MyWebActivity.class);
                intent.putExtra("intent_adwebview_url", ((MoreGameUrl) category).getUrl());
                context.startActivity(intent);
            });
            return;
        }
        ((TextView) row.findViewById(R.id.category_name)).setText(category.getName());
        row.findViewById(R.id.category_more).setOnClickListener(v -> {
            Intent intent = new Intent(context, HistoryGridActivity.class);
            intent.putExtra("intent_enter", 0);
            // The whole category travels in the extra, and intent_enter 0 goes with it.
            intent.putExtra("more_datas", category);
            context.startActivity(intent);
        });
        RecyclerView gamesView = row.findViewById(R.id.category_games);
        // A new cell adapter per bind, given the category's name so its click events carry it as
        // the plate.
        GameGridAdapter games = new GameGridAdapter(context, category.getGames(), new Size(0, 0), false);
        games.setCategory(category.getName());
        games.attachTo(gamesView);
        gamesView.setAdapter(games);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
