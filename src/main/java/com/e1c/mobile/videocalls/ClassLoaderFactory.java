/*
 * Creates a DelegateLastClassLoader, which looks up classes in its own dex path before its parent
 * loader, though after the boot classes.
 */
package com.e1c.mobile.videocalls;

import dalvik.system.DelegateLastClassLoader;

public abstract class ClassLoaderFactory {
  public static DelegateLastClassLoader create(String dexPath, ClassLoader classLoader) {
    return new DelegateLastClassLoader(dexPath, classLoader);
  }

  public static void init() {
  }
}
