package doodle.tic.tac.toe;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
