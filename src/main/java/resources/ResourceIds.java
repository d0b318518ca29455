package resources;

// Holder whose loading CaptureActivity's class initializer forces (see settings.AppConstants).
public final class ResourceIds {
}
