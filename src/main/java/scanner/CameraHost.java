package scanner;

/**
 * Marks the object that owns the scanner's camera (zxing oldcamera.CameraManager).
 */
public interface CameraHost
{
}
