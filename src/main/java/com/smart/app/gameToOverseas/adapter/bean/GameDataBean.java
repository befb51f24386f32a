/*
 * Serializable record for one game: its title, image URLs, game URL, ID, label, orientation, view
 * type, plate name and source. Defaults are empty strings, -1 for the ID, 0 for label and 2 for
 * viewType. equals and hashCode use the same eight fields, so any two beans that are equal also
 * hash alike, and they behave consistently as set members or map keys.
 */
package com.smart.app.gameToOverseas.adapter.bean;

import java.io.Serializable;
import java.util.Objects;

public class GameDataBean implements Serializable {
  /**
   * These are the values for label, and the default 0 matches neither.
   */
  public static final int NEW_GAME_LABEL = 1;
  public static final int HOT_GAME_LABEL = 2;
  private String gameTitle = "";
  private String gameThumbnail = "";
  private String gameIcon = "";
  private String gameCover = "";
  private String  gameUrl = "";
  private int gameID = -1;
  private int label = 0;
  private int showOriention = 0;
  private int viewType = 2;
  private String plate_name = "";
  private int source = 0;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    GameDataBean that = (GameDataBean) o;
    return gameID == that.gameID &&
          label == that.label &&
          showOriention == that.showOriention &&
          viewType == that.viewType &&
          Objects.equals(gameTitle, that.gameTitle) &&
          Objects.equals(gameThumbnail, that.gameThumbnail) &&
          Objects.equals(gameUrl, that.gameUrl) &&
          Objects.equals(plate_name, that.plate_name);
  }

  public String getGameCover() {
    return gameCover;
  }

  public int getGameID() {
    return gameID;
  }

  public String getGameIcon() {
    return gameIcon;
  }

  public String getGameThumbnail() {
    return gameThumbnail;
  }

  public String getGameTitle() {
    return gameTitle;
  }

  public String getGameUrl() {
    return gameUrl;
  }

  public int getLabel() {
    return label;
  }

  public String getPlate_name() {
    return plate_name;
  }

  public int getShowOriention() {
    return showOriention;
  }

  public int getSource() {
    return source;
  }

  public int getViewType() {
    return viewType;
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, which keeps the two consistent.
    return Objects.hash(gameTitle, gameThumbnail, gameUrl, gameID, label, showOriention, viewType, plate_name);
  }

  public void setGameCover(String gameCover) {
    this.gameCover = gameCover;
  }

  public void setGameID(int gameID) {
    this.gameID = gameID;
  }

  public void setGameIcon(String gameIcon) {
    this.gameIcon = gameIcon;
  }

  public void setGameThumbnail(String gameThumbnail) {
    this.gameThumbnail = gameThumbnail;
  }

  public void setGameTitle(String gameTitle) {
    this.gameTitle = gameTitle;
  }

  public void setGameUrl(String gameUrl) {
    this.gameUrl = gameUrl;
  }

  public void setLabel(int label) {
    this.label = label;
  }

  public void setPlate_name(String plate_name) {
    this.plate_name = plate_name;
  }

  public void setShowOriention(int showOriention) {
    this.showOriention = showOriention;
  }

  public void setSource(int source) {
    this.source = source;
  }

  public void setViewType(int viewType) {
    this.viewType = viewType;
  }

  @Override
  public String toString() {
    // gameIcon and gameCover do not appear in this text.
    return "GameDataBean{" +
          "gameTitle='" + gameTitle + '\'' +
          ", gameThumbnail='" + gameThumbnail + '\'' +
          ", gameUrl='" + gameUrl + '\'' +
          ", gameID=" + gameID +
          ", label=" + label +
          ", showOriention=" + showOriention +
          ", viewType=" + viewType +
          ", plate_name='" + plate_name + '\'' +
          ", source=" + source +
          '}';
  }
}
