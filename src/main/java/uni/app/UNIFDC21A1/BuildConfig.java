package uni.app.UNIFDC21A1;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "uni.app.UNIFDC21A1";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 204;
    public static final String VERSION_NAME = "2.0.4";
    public static final String OAK = "YOUR_OAK";
    public static final String UTSVersion = "46444332314131";
}
