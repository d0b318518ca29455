package config;

// Value read by CaptureActivity's class initializer only to have this class loaded early.
public final class IntConfig {
    public static int VALUE;
}
