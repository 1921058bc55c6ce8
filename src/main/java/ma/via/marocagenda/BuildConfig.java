package ma.via.marocagenda;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
