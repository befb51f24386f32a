package helper;

/**
 * Stand-in: starts the third-party SDKs of the full app (ads, push), none of which is part of
 * this build. Analytics and Fresco are started by MyApplication itself.
 */
public class AppInitializer {

    public static void initSdks() {
    }
}
