package com.app.mobile;

public final class EcsServerInfo {
   public String host;
   public String path;
}
