package detection;

// Thrown when a detector finds no pattern. One shared instance without a stack trace, since it
// is thrown often and carries no detail.
public final class DetectionException extends Exception {
  private static final DetectionException INSTANCE = new DetectionException();

  private DetectionException() {
    super(null, null, false, false);
  }

  public static DetectionException getInstance() {
    return INSTANCE;
  }
}
