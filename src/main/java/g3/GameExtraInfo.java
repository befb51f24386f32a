package g3;

/**
 * Extra information of a game category; no category carries any yet.
 */
public class GameExtraInfo {
}
