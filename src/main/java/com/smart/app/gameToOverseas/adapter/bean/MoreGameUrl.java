/*
 * Game category that also carries a URL and a display limit of 6, which has no setter.
 */
package com.smart.app.gameToOverseas.adapter.bean;

public class MoreGameUrl extends GameCategoryDataBean {
  private String url = "";
  private int displayLimit = 6;

  public String getUrl() {
    return url;
  }

  public int getDisplayLimit() {
    return displayLimit;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
