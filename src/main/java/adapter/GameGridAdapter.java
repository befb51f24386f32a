/*
 * Shows a category's games as cells: onBindViewHolder loads each icon with Glide and sets the
 * title. Each tap logs a click_GAME event and then opens the game in GamePlaygroundActivity. The
 * category name from setCategory is read when the tap happens, so it should be set before the
 * cells are shown. setData swaps the games and returns the attached list to its start.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smart.app.game.gameHall.R;
import com.smart.app.gameToOverseas.activity.GamePlaygroundActivity;
import com.smart.app.gameToOverseas.adapter.bean.GameDataBean;

import java.util.List;

import analytics.Analytics;

/**
 * Cells of games, each its icon and title. Tapping one logs click_GAME and opens it in
 * GamePlaygroundActivity.
 */
public class GameGridAdapter extends RecyclerView.Adapter<GameGridAdapter.GameHolder> {

    private final Context context;
    private List<GameDataBean> games;
    /**
     * Stays empty until setCategory is called, so events from such cells carry an empty plate.
     */
    private String category = "";
    private RecyclerView recyclerView;

    /**
     * Holds the icon and title views, found once per inflated cell rather than on every bind.
     */
    static class GameHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        GameHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.game_icon);
            title = itemView.findViewById(R.id.game_title);
        }
    }

    /**
     * Every caller passes a (0, 0) size and false: the cells keep the layout's own size.
     */
    public GameGridAdapter(Context context, List<GameDataBean> games, Size size, boolean flag) {
        this.context = context;
        this.games = games;
    }

    /**
     * The list that shows these cells; it goes back to its start when the data changes.
     */
    public void attachTo(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setData(List<GameDataBean> games) {
        this.games = games;
        notifyDataSetChanged();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * The name the click events give as the games' plate.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    @NonNull
    @Override
    public GameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GameHolder(LayoutInflater.from(context).inflate(R.layout.game_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GameHolder holder, int position) {
        GameDataBean game = games.get(position);
        holder.title.setText(game.getGameTitle());
        // An empty icon url falls back to the thumbnail; for example, an icon "" with a thumbnail
        // url loads the thumbnail.
        String url = game.getGameIcon().isEmpty() ? game.getGameThumbnail() : game.getGameIcon();
        // default_game shows until the image arrives, and stays if the load fails.
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(R.drawable.default_game)).into(holder.icon);
        holder.itemView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("gameName", game.getGameTitle());
            // The category name goes under both enter_posi and plate_name.
            bundle.putString("enter_posi", category);
            bundle.putString("label", game.getLabel() + "");
            // Read at tap time, so the position follows moves; it is -1 if the holder is no longer
            // bound.
            bundle.putString("position", holder.getAdapterPosition() + "");
            bundle.putString("plate_name", category);
            Analytics.onEvent(context, "click_GAME", bundle);

            Intent intent = new Intent(context, GamePlaygroundActivity.class);
            intent.putExtra("intent_gamedatabean", game);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no games, so the cells stay empty until setData gives one.
        return games == null ? 0 : games.size();
    }
}
