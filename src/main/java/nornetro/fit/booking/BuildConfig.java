package nornetro.fit.booking;

public final class BuildConfig {
  public static final String APPLICATION_ID = "nornetro.fit.musclefitness";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "musclefitness";
  public static final int VERSION_CODE = 10022;
  public static final String VERSION_NAME = "1.00.22";
  public static final boolean DEBUG = false;
}
