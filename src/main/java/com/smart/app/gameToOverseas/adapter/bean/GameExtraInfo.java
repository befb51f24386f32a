package com.smart.app.gameToOverseas.adapter.bean;

/**
 * Extra information of a game category; no category carries any yet.
 */
public class GameExtraInfo {
}
