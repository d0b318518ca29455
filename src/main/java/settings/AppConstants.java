package settings;

import resources.ResourceIds;

// Constants read by CaptureActivity's class initializer only to have these classes loaded early.
public final class AppConstants {
    public static final ResourceIds DEFAULTS = new ResourceIds();
}
