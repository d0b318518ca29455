package detection;

// Base of the detectors working on a BinaryImage around a starting point: the subclass's
// detect() returns the pattern's corner points.
public abstract class BaseDetector {
  public final BinaryImage image;
  public final int width;
  public final int height;

  // initSize is the side of the starting window centred on (x, y); it must lie inside the image.
  protected BaseDetector(BinaryImage image, int initSize, int x, int y) throws DetectionException {
    this.image = image;
    this.width = image.width;
    this.height = image.height;
    int halfSize = initSize / 2;
    if (x - halfSize < 0 || y - halfSize < 0 || x + halfSize >= width || y + halfSize >= height) {
      throw DetectionException.getInstance();
    }
  }

  public abstract FloatPoint[] detect() throws DetectionException;

  // First set pixel met walking from (aX, aY) to (bX, bY) in one-pixel steps (the end point is
  // not checked), or null when the segment is clear.
  public final FloatPoint findPointOnSegment(float aX, float aY, float bX, float bY) {
    int dist = Math.round(Geometry.distance(aX, aY, bX, bY));
    if (dist == 0) {
      return null;
    }
    float xStep = (bX - aX) / dist;
    float yStep = (bY - aY) / dist;
    for (int i = 0; i < dist; i++) {
      int x = Math.round(aX + i * xStep);
      int y = Math.round(aY + i * yStep);
      if (image.get(x, y)) {
        return new FloatPoint(x, y);
      }
    }
    return null;
  }
}
