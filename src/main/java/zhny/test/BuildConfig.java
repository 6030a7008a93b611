package zhny.test;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "zhny.test";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 179;
  public static final String VERSION_NAME = "1.1.0.79";
  public static final String OAK = "YOUR_OAK_HERE";
  public static final String UTSVersion = "46373031414246";
}
