package detection;

import com.google.zxing.common.BitMatrix;

// A black-and-white image for the detectors: a set (dark) pixel is true. Pixels outside the
// image read as clear, so probes may run over the edges.
public final class BinaryImage {
  public final BitMatrix matrix;
  public final int width;
  public final int height;

  public BinaryImage(BitMatrix matrix) {
    this.matrix = matrix;
    this.width = matrix.getWidth();
    this.height = matrix.getHeight();
  }

  public boolean get(int x, int y) {
    return x >= 0 && y >= 0 && x < width && y < height && matrix.get(x, y);
  }
}
