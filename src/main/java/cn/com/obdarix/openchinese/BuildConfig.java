package cn.com.obdarix.openchinese;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
