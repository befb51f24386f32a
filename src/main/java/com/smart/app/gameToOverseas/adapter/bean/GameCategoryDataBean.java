/*
 * Serializable category of games, holding a display name, a list of GameDataBean entries and a
 * sortIndex. Subclasses set their own sortIndex or add fields.
 */
package com.smart.app.gameToOverseas.adapter.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameCategoryDataBean implements Serializable {
  private String name  = "";
  private List<GameDataBean> games = new ArrayList<>();
  private int sortIndex = 0;

  public List<GameDataBean> getGames() {
    return games;
  }

  public String getName() {
    return name;
  }

  public int getSortIndex() {
    return sortIndex;
  }

  public void setGames(List<GameDataBean> games) {
    this.games = games;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSortIndex(int sortIndex) {
    this.sortIndex = sortIndex;
  }

  /**
   * Returns null for this class.
   */
  public GameExtraInfo getExtraInfo() {
    return null;
  }
}
