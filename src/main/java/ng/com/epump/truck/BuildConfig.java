package ng.com.epump.truck;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ng.com.epump.truck";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.1";
  public static final int VERSION_CODE = 41;
  public static final String API_Key = "YOUR_API_KEY";
}
