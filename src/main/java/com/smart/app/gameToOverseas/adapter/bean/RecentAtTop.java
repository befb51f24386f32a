/*
 * Game category whose constructor fixes sortIndex at 8 instead of 0.
 */
package com.smart.app.gameToOverseas.adapter.bean;

public class RecentAtTop extends GameCategoryDataBean {

  public RecentAtTop() {
    setSortIndex(8);
  }
}
