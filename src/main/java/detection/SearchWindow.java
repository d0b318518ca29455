package detection;

// The growing search box of QuadDetector.findCorners: an outer rectangle (topLeft .. bottomRight)
// with a band of patternSize pixels along each side inside it (inner corners), and the share of
// set pixels in each band. findCorners moves the corners and keeps the densities current.
public final class SearchWindow {
  public final QuadDetector detector;
  public final int[] topLeft;
  public final int[] topRight;
  public final int[] bottomLeft;
  public final int[] bottomRight;
  public final int[] innerTopLeft;
  public final int[] innerTopRight;
  public final int[] innerBottomLeft;
  public final int[] innerBottomRight;
  public double leftDensity;
  public double rightDensity;
  public double topDensity;
  public double bottomDensity;

  // The box is windowSize wide and high around center; each band is patternSize thick.
  public SearchWindow(QuadDetector detector, int[] center, int windowSize, int patternSize) {
    this.detector = detector;
    int half = windowSize / 2;
    int left = center[0] - half;
    int right = center[0] + half;
    int top = center[1] - half;
    int bottom = center[1] + half;
    int band = Math.max(1, patternSize) - 1;
    topLeft = new int[]{left, top};
    topRight = new int[]{right, top};
    bottomLeft = new int[]{left, bottom};
    bottomRight = new int[]{right, bottom};
    innerTopLeft = new int[]{left + band, top + band};
    innerTopRight = new int[]{right - band, top + band};
    innerBottomLeft = new int[]{left + band, bottom - band};
    innerBottomRight = new int[]{right - band, bottom - band};
    leftDensity = density(topLeft, innerBottomLeft);
    rightDensity = density(innerTopRight, bottomRight);
    topDensity = density(topLeft, innerTopRight);
    bottomDensity = density(innerBottomLeft, bottomRight);
  }

  // Set pixels in the rectangle with corners a and b, both included (a row or column when the
  // two share a coordinate).
  public int countDark(int[] a, int[] b) {
    int count = 0;
    for (int y = Math.min(a[1], b[1]); y <= Math.max(a[1], b[1]); y++) {
      for (int x = Math.min(a[0], b[0]); x <= Math.max(a[0], b[0]); x++) {
        if (detector.image.get(x, y)) {
          count++;
        }
      }
    }
    return count;
  }

  private double density(int[] a, int[] b) {
    int area = (Math.abs(b[0] - a[0]) + 1) * (Math.abs(b[1] - a[1]) + 1);
    return countDark(a, b) / (double) area;
  }
}
