package detection;

// Small geometric helpers for the detectors.
public final class Geometry {
  private Geometry() {
  }

  public static float distance(float aX, float aY, float bX, float bY) {
    double dx = aX - bX;
    double dy = aY - bY;
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  // Scores the size x size window centred on point: [0] is the share of set pixels, [1] the share
  // of clear pixels, both over the window's pixels inside the image (0 when none are).
  public static float[] windowScores(BinaryImage image, FloatPoint point, int size) {
    int half = size / 2;
    int cx = (int) point.x;
    int cy = (int) point.y;
    int dark = 0;
    int total = 0;
    for (int y = Math.max(0, cy - half); y <= Math.min(image.height - 1, cy + half); y++) {
      for (int x = Math.max(0, cx - half); x <= Math.min(image.width - 1, cx + half); x++) {
        total++;
        if (image.get(x, y)) {
          dark++;
        }
      }
    }
    if (total == 0) {
      return new float[]{0, 0};
    }
    return new float[]{dark / (float) total, (total - dark) / (float) total};
  }
}
