package session;

public class SessionState {

    /**
     * While true, the home screen leaves out the recent games row.
     */
    public static boolean sessionActive = false;
}
