package detection;

// A point (or offset) in image coordinates.
public final class FloatPoint {
  public final float x;
  public final float y;

  public FloatPoint(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public static float distance(FloatPoint a, FloatPoint b) {
    return Geometry.distance(a.x, a.y, b.x, b.y);
  }

  // Unit vector pointing from a to b; (0, 0) when the points coincide.
  public static FloatPoint direction(FloatPoint a, FloatPoint b) {
    float length = distance(a, b);
    if (length == 0) {
      return new FloatPoint(0, 0);
    }
    return new FloatPoint((b.x - a.x) / length, (b.y - a.y) / length);
  }

  @Override
  public String toString() {
    return "(" + x + "," + y + ")";
  }
}
