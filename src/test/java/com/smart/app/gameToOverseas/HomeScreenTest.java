/*
 * rows turns whatever the home RecyclerView has laid out into one string per row. Both start here
 * and HomeJobsTest compare those strings with expected game titles. The text and PNG under target
 * show the same screen the assertions check.
 */
package com.smart.app.gameToOverseas;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smart.app.game.gameHall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (README): launches the launcher activity with the real MyApplication, lets the
 * game data load, writes the home rows to target/home-screen.txt and the screen to
 * target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1300dp-h900dp-mdpi")
public class HomeScreenTest {

    /**
     * Each row as its name, then ": " and its games' titles.
     */
    static List<String> rows(MainActivity activity) {
        // Forces layout at the configured 1300x900 size so the RecyclerView attaches its children.
        // Only rows that fit that area are returned.
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1300, 900);
        List<String> rows = new ArrayList<>();
        ViewGroup list = activity.findViewById(R.id.game_recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.category_name);
            // A row without a category_name view is read as a plain TextView, as the More games
            // row is.
            if (name == null) {
                rows.add(((TextView) row).getText().toString());
                continue;
            }
            StringBuilder text = new StringBuilder(name.getText()).append(':');
            ViewGroup games = row.findViewById(R.id.category_games);
            for (int j = 0; j < games.getChildCount(); j++) {
                // The first title follows the colon with a space and later ones with a comma and
                // space, giving "Action: Ninja Jump, Space Shooter, ...".
                text.append(j == 0 ? " " : ", ").append(((TextView) games.getChildAt(j).findViewById(R.id.game_title)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        // setup runs the lifecycle through resume, and drain then lets the background category
        // load reach the list before it is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.drain();
        List<String> rows = rows(activity);
        try (PrintWriter out = new PrintWriter(new File("target/home-screen.txt"), "UTF-8")) {
            rows.forEach(out::println);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size, which rows has just set to 1300x900; at mdpi
        // that is the same in pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream png = new FileOutputStream("target/home-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }

        assertEquals(4, rows.size());
        assertEquals("Puzzle: Block Puzzle, Jewel Match, Sudoku Daily, Word Search, Mahjong Tiles, Bubble Pop, "
                + "Tile Slide, Color Sort, Pipe Link, Number Merge, Maze Run, Dot Connect", rows.get(0));
        assertEquals("Action: Ninja Jump, Space Shooter, Street Racer, Tower Defense, Archer Hero, Zombie Dash", rows.get(1));
        assertEquals("Casual: Fruit Slice, Cake Shop, Pet Salon, Fishing Trip, Garden Farm", rows.get(2));
        assertEquals("More games", rows.get(3));
    }
}
