package com.e1c.mobile.videocalls;

import dalvik.system.DelegateLastClassLoader;

public abstract class ClassLoaderFactory {
  public static DelegateLastClassLoader create(String str, ClassLoader classLoader) {
    return new DelegateLastClassLoader(str, classLoader);
  }

  public static void init() {
  }
}
