package dk.telvevia.cykelpumpe;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
