/*
 * Finds the four corners of a dark, roughly square pattern near the image centre in a binary image
 * and returns them in a fixed order. The constructor measures the typical length of set-pixel runs
 * around the centre to size its probe windows. findCorners then grows the shared searchState
 * outward until the dark density of each border band falls to a threshold, and extrapolates four
 * rough corners from diagonal probes. orderCorners expects that a, b, c, fourth array: it refines
 * each corner with traceCorner, slides each edge while its dark count rises, rotates the list by
 * edge darkness and rebuilds the sharpest corner with completeQuad. searchCenter and
 * searchAlongDirection are separate helpers that score windows sized by patternSize.
 */
package detection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class QuadDetector extends BaseDetector {
  /**
   * Window whose outer and inner edge coordinates and per-side densities findCorners moves and
   * updates in place; it is created once per detector, so a second findCorners call continues from
   * the extents the first one left.
   */
  public final SearchWindow searchState;
  /**
   * Band-density threshold for findCorners, derived from the constructor argument rather than
   * stored as given.
   */
  public final float moduleSize;
  /**
   * Median set-pixel run length near the centre, scaled by 1.2; it is the probe window size and
   * the basis of the step sizes in searchCenter and searchAlongDirection.
   */
  public final int patternSize;

  public QuadDetector(BinaryImage image, float moduleSize) throws DetectionException {
    // The same window size and centre are recomputed below; e.g. a 640-pixel-wide image gives a
    // window of 80, centre x 320 and a search radius of 40.
    super(image, image.width / 8, image.width / 2, image.height / 2);
    int windowSize = image.width / 8;
    int centerX = image.width / 2;
    int centerY = image.height / 2;
    int searchRadius = windowSize / 2;

    // Linear mapping of the argument, e.g. an argument of 2 gives 0.072 + 0.0318 = 0.1038; a side
    // stops growing once its band density is at or below this.
    this.moduleSize = 0.072f + 0.0159f * moduleSize;
    List<Integer> widthList = new ArrayList<Integer>();
    // sample every third row around the center and collect the lengths of the set-pixel runs
    for (int y = centerY - searchRadius; y < centerY + searchRadius; y += 3) {
      // The run counter is reset at the start of each row, so a run never carries over from the
      // previous row.
      int width = 0;
      // Starting as true means a leading clear pixel takes the run-ended branch with width 0 and
      // records nothing; a run still open at the right edge of the window is never recorded.
      boolean lastState = true;
      for (int x = centerX - searchRadius; x < centerX + searchRadius; x++) {
        if (super.image.get(x, y)) {
          width++;
        } else if (lastState) {
          // Runs of one or two pixels are dropped.
          if (width > 2) {
            widthList.add(width);
          }
          width = 0;
        }
        lastState = super.image.get(x, y);
      }
    }
    // Sorting lets the median be read by index; with no qualifying runs the windows cannot be
    // sized, so construction fails.
    Collections.sort(widthList);
    if (widthList.isEmpty()) {
      throw DetectionException.getInstance();
    }
    // Get the median width position.
    int winWidth = widthList.get(widthList.size() / 2);
    // Example: runs [3, 5, 8] give median 5, scaled to 6.0 and truncated to 6; for an even count
    // the upper of the two middle elements is taken.
    winWidth = (int) (winWidth * 1.20);
    this.patternSize = winWidth;

    this.searchState = new SearchWindow(this,
                                                  new int[]{centerX, centerY}, windowSize,
                                                  this.patternSize);
  }
  
  /**
   * Replaces the corner with the sharpest angle by the point that completes a parallelogram from
   * its two neighbours and the opposite corner. The array is changed in place and is taken to hold
   * the corners in order around the outline.
   */
  public static void completeQuad(FloatPoint[] cornerPoints) {
    final int nCorners = cornerPoints.length;
    // first, calculate cos values around all the polygon edges:
    float[] cosValues = new float[nCorners];

    for (int i = 0; i < nCorners; i++) {
      // a corner point:
      FloatPoint p0 = cornerPoints[i];

      // the next corner point in a polygon:
      FloatPoint p1 = cornerPoints[(i + 1) % nCorners];

      // the other corner point, which is "previous point" in a polygon:
      FloatPoint p2 = cornerPoints[(i + nCorners - 1) % nCorners];

      // use vectors p1-p0 and p2-p0:
      float ux = p1.x - p0.x;
      float uy = p1.y - p0.y;
      float wx = p2.x - p0.x;
      float wy = p2.y - p0.y;

      float Nu01 = Geometry.distance(ux, uy, 0, 0);
      float Nw01 = Geometry.distance(wx, wy, 0, 0);

      // Dot product over the product of lengths gives the cosine of the angle at p0; a larger
      // cosine means a sharper angle, and two coincident points give a zero length and a NaN
      // cosine, which never wins the comparison below.
      cosValues[i] = (uy * wy + ux * wx) / (Nw01 * Nu01);
    }

    // Despite its name minCos tracks the largest cosine; starting at -1 with a strict comparison,
    // ties keep the earliest index, so a perfect square with all cosines 0 picks index 0.
    float minCos = -1;
    int indexOfMinCos = 0;
    for (int i = 0; i < nCorners; i++) {
      float c = cosValues[i];
      if (minCos < c) {
        minCos = c;
        indexOfMinCos = i;
      }
    }

    // replace the corner with the sharpest angle by completing the parallelogram of the other three
    FloatPoint p1 = cornerPoints[(indexOfMinCos + 1) % nCorners];
    FloatPoint p2 = cornerPoints[(indexOfMinCos - 1 + nCorners) % nCorners];
    FloatPoint p3 = cornerPoints[(indexOfMinCos + 2) % nCorners];
    // Example: for the square (0,0),(1,0),(1,1),(0,1) at index 0 this gives (1,0) + (0,1) - (1,1)
    // = (0,0), leaving the square unchanged.
    FloatPoint fourthPoint = new FloatPoint(p1.x + p2.x - p3.x, p1.y + p2.y - p3.y);
    cornerPoints[indexOfMinCos] = fourthPoint;
  }
  
  /**
   * Counts set pixels on a Bresenham line between the truncated endpoints; the start pixel is
   * counted and the end column (or row, when steep) is not.
   */
  public final int countDarkAlongLine(FloatPoint p0, FloatPoint p1) {
    int x0 = (int) p0.x;
    int y0 = (int) p0.y;
    int x1 = (int) p1.x;
    int y1 = (int) p1.y;
    // For steep lines the axes are swapped so the loop always advances one pixel per step along
    // the longer axis; the image reads swap them back.
    boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);
    if (steep) {
      int temp = x0;
      x0 = y0;
      y0 = temp;
      temp = x1;
      x1 = y1;
      y1 = temp;
    }
    int dx = Math.abs(x1 - x0);
    int dy = Math.abs(y1 - y0);
    // Starting the error at -dx/2 rounds the minor axis to the nearest pixel; e.g. (0,0) to (4,2)
    // gives dx 4, dy 2, error -2, and visits (0,0), (1,0), (2,1), (3,1).
    int error = -dx / 2;
    int xstep = x0 < x1 ? 1 : -1;
    int ystep = y0 < y1 ? 1 : -1;
    int nDarkPixels = 0;
    for (int x = x0, y = y0; x != x1; x += xstep) {
      boolean value = steep ? super.image.get(y, x) : super.image.get(x, y);
      
      if (value) {
        nDarkPixels++;
      }
      error += dy;
      if (error > 0) {
        // Stops when the minor axis has already reached its end and a further step would overshoot
        // it.
        if (y == y1) {
          break;
        }
        y += ystep;
        error -= dx;
      }
    }
    return nDarkPixels;
  }
  
    /**
     * Tries a grid of offsets around corner and returns the offset point whose first window score
     * is highest, with grid spacing max(2, patternSize/5). With patternSize 10 the offsets are -5,
     * -3, -1, 1, 3, 5 on each axis, 36 points, so corner itself is never scored. If no score
     * exceeds 0, corner is returned unchanged; ties keep the first point found.
     */
    public final FloatPoint searchCenter(FloatPoint corner) {
    int winSize = this.patternSize;
    int halfWinSize = winSize / 2;

    int step = Math.max(2, winSize / 5);
    float bestScore = 0;
    FloatPoint result = corner;
    for (int x = -halfWinSize; x <= halfWinSize; x += step) {
      for (int y = -halfWinSize; y <= halfWinSize; y += step) {
        FloatPoint point = new FloatPoint(corner.x + x, corner.y + y);
        float score = Geometry.windowScores(super.image, point, winSize)[0];
        if (score > bestScore) {
          bestScore = score;
          result = point;
        }
      }
    }
    return result;
  }  
  
  /**
   * Walks from directionPoint along the offset returned by FloatPoint.direction(origin,
   * directionPoint), scoring each candidate by its own window and one window on each side along
   * the line. It returns the best candidate, or directionPoint when none scores above 0.
   */
  public final FloatPoint searchAlongDirection(FloatPoint origin, FloatPoint directionPoint) {
    int winSize = this.patternSize;
    BinaryImage img = super.image;

    int width = img.width;
    int height = img.height;
    FloatPoint oppositePoint = FloatPoint.direction(origin,
                    directionPoint);
    // this steps along the line starting at directionPoint in the direction of oppositePoint and finds the point
    // having the highest score
    int step = Math.max(winSize / 4, 2);
    float bestScore = 0;
    FloatPoint result = directionPoint;
    for (int steps = 0; steps < 4 * winSize; steps += step) {
      FloatPoint candidate = new FloatPoint(directionPoint.x
                      + steps * oppositePoint.x,
                      directionPoint.y
                              + steps * oppositePoint.y);
      FloatPoint topRight = new FloatPoint(candidate.x
                      + 2 * winSize * oppositePoint.x,
                      candidate.y
                              + 2 * winSize * oppositePoint.y);
      // A candidate is skipped when the point two windows ahead of it leaves the image.
      if (topRight.y < 0 || topRight.y >= height || topRight.x < 0
              || topRight.x >= width) {
        continue;
      }

      FloatPoint middleLeft = new FloatPoint(candidate.x
                      - winSize * oppositePoint.x,
                      candidate.y
                              - winSize * oppositePoint.y);
      // The same bound applies to the point one window behind, which is the centre of the left
      // window.
      if (middleLeft.y < 0 || middleLeft.y >= height || middleLeft.x < 0
              || middleLeft.x >= width) {
        continue;
      }
      FloatPoint middleRight = new FloatPoint(candidate.x
                      + winSize * oppositePoint.x,
                      candidate.y
                              + winSize * oppositePoint.y);

      float[] centerMax = Geometry
              .windowScores(img, candidate, winSize);
      float[] rightMax = Geometry.windowScores(img, middleRight,
              winSize);
      float[] leftMax = Geometry.windowScores(img, middleLeft, winSize);
      // The product needs all three windows to score, so a zero from any of them rejects the
      // candidate; the right window contributes its second score and the other two their first.
      float score = 0 + centerMax[0];
      score *= rightMax[1];
      score *= leftMax[0];

      if (score > bestScore) {
        bestScore = score;
        result = candidate;
      }
    }
    return result;
  }
    
    
  /**
   * Refines corner a by sliding it in sub-pixel steps along the unit directions towards b and
   * towards fourth, carrying two probe points that start a tenth of the way to each neighbour.
   * Each probe segment runs from the moving corner to one probe point, and a non-null result from
   * findPointOnSegment counts as a hit. The corner first advances until both probes hit, then
   * backs up until both miss, and that final position is returned. Each phase stops after at most
   * 501 iterations.
   */
  public final FloatPoint traceCorner (FloatPoint a, FloatPoint b, FloatPoint fourth){
    float[] firstPattern = new float[2];
    firstPattern[0] = a.x;
    firstPattern[1] = a.y;
    float[] secondPattern = new float[2];
    secondPattern[0] = b.x;
    secondPattern[1] = b.y;
    float[] fourthPattern = new float[2];
    
    fourthPattern[0] = fourth.x;
    fourthPattern[1] = fourth.y;

    // points a tenth of the way from the corner towards b and towards fourth
    float[] fb = new float[2];
    // Example: a at (0,0) and b at (100,0) give fb = (10, 0).
    fb[0] = 9 * firstPattern[0] / 10 + secondPattern[0] / 10;
    fb[1] = 9 * firstPattern[1] / 10 + secondPattern[1] / 10;

    float[] fc = new float[2];
    fc[0] = 9 * firstPattern[0] / 10 + fourthPattern[0] / 10;
    fc[1] = 9 * firstPattern[1] / 10 + fourthPattern[1] / 10;

    float b_normal1 = Geometry.distance(b.x, b.y, a.x, a.y);

    // f_1 and f_2 are the y and x parts of the unit vector from a to b; f_3 and f_4 below do the
    // same towards fourth.
    float f_1 = secondPattern[1] - firstPattern[1];
    f_1 /= b_normal1;
    float f_2 = secondPattern[0] - firstPattern[0];
    f_2 /= b_normal1;

    float b_normal2 = Geometry.distance(fourth.x, fourth.y, a.x, a.y);

    float f_3 = fourthPattern[1] - firstPattern[1];
    f_3 /= b_normal2;
    float f_4 = fourthPattern[0] - firstPattern[0];
    f_4 /= b_normal2;

    boolean disFb1 = false;
    // The accumulators collect fractional movement in each direction; only whole pixels are
    // applied, and they are applied to the corner and both probe points together, so the probe
    // segments keep their shape as they move.
    float[] partialSum = { 0, 0 };
    float[] partialSumFourth = { 0, 0 };
    int counter = 0;
    boolean disFb2 = false;
    boolean disFc1 = false;
    boolean disFc2 = false;
    boolean stopLoop = false;
    // move forward along both edges until a point is found on each probe segment
    while (stopLoop == false) {
      counter++;
      if (disFb1 == false) {
        partialSum[0] += f_2;
        partialSum[1] += f_1;
        // A move happens only once an accumulator exceeds 1, and the remainder is kept; e.g. a y
        // step of 0.8 gives 0.8, then 1.6, so y moves one pixel on the second step and 0.6
        // remains.
        if (partialSum[0] > 1) {
          partialSum[0] -= 1;
          firstPattern[0] = firstPattern[0] + 1;
          fb[0] += 1;
          fc[0] += 1;
        }
        if (partialSum[0] < -1) {
          partialSum[0] += 1;
          firstPattern[0] = firstPattern[0] - 1;
          fb[0] -= 1;
          fc[0] -= 1;
        }
        if (partialSum[1] > 1) {
          partialSum[1] -= 1;
          firstPattern[1] += 1;
          fb[1] += 1;
          fc[1] += 1;
        }
        if (partialSum[1] < -1) {
          partialSum[1] += 1;
          firstPattern[1] -= 1;
          fb[1] -= 1;
          fc[1] -= 1;
        }

        // The step towards b is judged on the segment to fc, the probe towards fourth, and the
        // step towards fourth below is judged on the segment to fb.
        boolean check = findPointOnSegment(firstPattern[0], firstPattern[1], fc[0], fc[1]) != null;
        if (check) {
          // Once a direction hits, it stops moving while the other keeps searching.
          disFb1 = true;
        }
      }
      if (disFc1 == false) {
        partialSumFourth[0] += f_4;
        partialSumFourth[1] += f_3;
        if (partialSumFourth[0] > 1) {
          partialSumFourth[0] -= 1;
          firstPattern[0] = firstPattern[0] + 1;
          fb[0] = fb[0] + 1;
          fc[0] = fc[0] + 1;
        }
        if (partialSumFourth[0] < -1) {
          partialSumFourth[0] += 1;
          firstPattern[0] = firstPattern[0] - 1;
          fb[0] = fb[0] - 1;
          fc[0] = fc[0] - 1;
        }
        if (partialSumFourth[1] > 1) {
          partialSumFourth[1] -= 1;
          firstPattern[1] += 1;
          fb[1] = fb[1] + 1;
          fc[1] = fc[1] + 1;
        }
        if (partialSumFourth[1] < -1) {
          partialSumFourth[1] += 1;
          firstPattern[1] = firstPattern[1] - 1;
          fb[1] = fb[1] - 1;
          fc[1] = fc[1] - 1;
        }
        boolean check = findPointOnSegment(firstPattern[0], firstPattern[1], fb[0], fb[1]) != null;
        if (check) {
          disFc1 = true;
        }
      }
      if (disFc1 && disFb1) {
        stopLoop = true;
      }
      if (counter > 500) {
        stopLoop = true;
      }
    }
    // The accumulators carry over, so the backward phase starts from the forward phase's
    // fractional remainder.
    stopLoop = false;

    counter = 0;
    // move back along both edges until no point is found on the probe segments any more
    while (stopLoop == false) {
      counter++;
      if (disFb2 == false) {
        // Subtracting the same direction steps the corner back along the path it came.
        partialSum[0] -= f_2;
        partialSum[1] -= f_1;
        if (partialSum[0] > 1) {
          partialSum[0] -= 1;
          firstPattern[0] = firstPattern[0] + 1;
          fb[0] += 1;
          fc[0] += 1;
        }
        if (partialSum[0] < -1) {
          partialSum[0] += 1;
          firstPattern[0] = firstPattern[0] - 1;
          fb[0] -= 1;
          fc[0] -= 1;
        }
        if (partialSum[1] > 1) {
          partialSum[1] -= 1;
          firstPattern[1] += 1;
          fb[1] += 1;
          fc[1] += 1;
        }
        if (partialSum[1] < -1) {
          partialSum[1] += 1;
          firstPattern[1] -= 1;
          fb[1] -= 1;
          fc[1] -= 1;
        }

        // Here the stop condition is a miss: a direction stops once its probe segment no longer
        // yields a point.
        boolean check = findPointOnSegment(firstPattern[0], firstPattern[1], fc[0], fc[1]) == null;
        if (check) {
          disFb2 = true;
        }
      }
      if (disFc2 == false) {
        partialSumFourth[0] -= f_4;
        partialSumFourth[1] -= f_3;
        if (partialSumFourth[0] > 1) {
          partialSumFourth[0] -= 1;
          firstPattern[0] = firstPattern[0] + 1;
          fb[0] = fb[0] + 1;
          fc[0] = fc[0] + 1;
        }
        if (partialSumFourth[0] < -1) {
          partialSumFourth[0] += 1;
          firstPattern[0] = firstPattern[0] - 1;
          fb[0] = fb[0] - 1;
          fc[0] = fc[0] - 1;
        }
        if (partialSumFourth[1] > 1) {
          partialSumFourth[1] -= 1;
          firstPattern[1] += 1;
          fb[1] = fb[1] + 1;
          fc[1] = fc[1] + 1;
        }
        if (partialSumFourth[1] < -1) {
          partialSumFourth[1] += 1;
          firstPattern[1] = firstPattern[1] - 1;
          fb[1] = fb[1] - 1;
          fc[1] = fc[1] - 1;
        }

        boolean check = findPointOnSegment(firstPattern[0], firstPattern[1], fb[0], fb[1]) == null;
        if (check) {
          disFc2 = true;
        }
      }
      if (disFc2 && disFb2) {
        stopLoop = true;
      }
      if (counter > 500) {
        stopLoop = true;
      }
    }
    return new FloatPoint(firstPattern[0], firstPattern[1]);
  }
      
    /**
     * Grows searchState outward one pixel per side per pass, keeping each side's band density
     * current, until every side is at or below moduleSize; it throws if a side reaches its limit
     * first. The band middles then bound a box, four diagonal probes find points near its corners,
     * and these are extrapolated outward into the returned corners a, b, c, fourth.
     */
    public final FloatPoint[] findCorners() throws DetectionException {
    boolean left = false;
    boolean right = false;
    boolean bottom = false;
    boolean top = false;
    // grow the search window on every side until the density of each border band drops to the threshold
    while (!(left && right && bottom && top)) {
      if (!left) {
        // left
        if (this.searchState.topLeft[0] <= 1) {
          throw DetectionException.getInstance();
        }
        this.searchState.topLeft[0]--;
        this.searchState.bottomLeft[0]--;
        // p1 counts the band's inner column before it moves, which is the column leaving the band;
        // p2 counts the new outer column entering it.
        int p1 = this.searchState.countDark(new int[]{
                        this.searchState.innerTopLeft[0],
                        this.searchState.topLeft[1]},
                new int[]{this.searchState.innerBottomLeft[0],
                        this.searchState.bottomLeft[1]});
        int p2 = this.searchState.countDark(this.searchState.topLeft,
                this.searchState.bottomLeft);

        this.searchState.innerBottomLeft[0]--;
        this.searchState.innerTopLeft[0]--;
        // avgSize is the band area, height times thickness; e.g. height 20 and thickness 5 give
        // 100, so 12 dark pixels entering and 2 leaving raise leftDensity by 0.1.
        float avgSize = (this.searchState.bottomLeft[1]
                - this.searchState.topLeft[1] + 1) * (this.searchState.innerBottomLeft[0]
                - this.searchState.bottomLeft[0] + 1);
        this.searchState.leftDensity += (p2 - p1) / avgSize;
        int[] point3 = new int[]{this.searchState.bottomLeft[0],
                this.searchState.innerBottomLeft[1]};
        // Widening the window lengthens the bottom band by one column; cm divided by the band
        // thickness is that column's share, averaged into bottomDensity over the new width.
        int cm = this.searchState.countDark(this.searchState.bottomLeft, point3);          
        this.searchState.bottomDensity = (this.searchState.bottomDensity * (this.searchState.bottomRight[0] - this.searchState.bottomLeft[0]) + cm
                / (this.searchState.bottomLeft[1] - this.searchState.innerBottomLeft[1] + 1.0))
                / (this.searchState.bottomRight[0] - this.searchState.bottomLeft[0] + 1);
        
        int[] point2 = new int[]{this.searchState.topLeft[0], this.searchState.innerTopLeft[1]};
        // The same re-averaging is applied to the top band.
        cm = this.searchState.countDark(this.searchState.topLeft, point2);                    
        this.searchState.topDensity = (this.searchState.topDensity * (this.searchState.topRight[0] - this.searchState.topLeft[0]) + cm
                / (this.searchState.innerTopLeft[1] - this.searchState.topLeft[1] + 1.0))
                / (this.searchState.topRight[0] - this.searchState.topLeft[0] + 1);          
      }
      // Recomputed on every pass, even after this side has finished, because growth of the other
      // sides re-averages this density and can push it back above the threshold, which restarts
      // this side.
      left = this.searchState.leftDensity <= this.moduleSize;
      if (!right) {
        // right
        if (this.searchState.topRight[0] >= this.searchState.detector.width - 1) {
          throw DetectionException.getInstance();
        }
        this.searchState.topRight[0]++;
        this.searchState.bottomRight[0]++;
        int p1 = this.searchState.countDark(new int[]{
                        this.searchState.innerTopRight[0],
                        this.searchState.topRight[1]},
                new int[]{this.searchState.innerBottomRight[0],
                        this.searchState.bottomRight[1]});
        int p2 = this.searchState.countDark(this.searchState.topRight,
                this.searchState.bottomRight);
        this.searchState.innerBottomRight[0]++;
        this.searchState.innerTopRight[0]++;
        float avgSize = (this.searchState.bottomRight[0]
                - this.searchState.innerBottomRight[0] + 1) * (this.searchState.bottomRight[1]
                - this.searchState.topRight[1] + 1);
        this.searchState.rightDensity += (p2 - p1) / avgSize;
        int[] point3 = new int[]{this.searchState.bottomRight[0],
                this.searchState.innerBottomRight[1]};
        int cm = this.searchState.countDark(this.searchState.bottomRight, point3);
        this.searchState.bottomDensity = (this.searchState.bottomDensity * (this.searchState.bottomRight[0] - this.searchState.bottomLeft[0]) + cm
                / (this.searchState.bottomLeft[1] - this.searchState.innerBottomLeft[1]+1.0))
                / (this.searchState.bottomRight[0] - this.searchState.bottomLeft[0] + 1);
        
        int[] point2 = new int[]{this.searchState.topRight[0], this.searchState.innerTopRight[1]};
        cm = this.searchState.countDark(this.searchState.topRight, point2);                    
        this.searchState.topDensity = (this.searchState.topDensity * (this.searchState.topRight[0] - this.searchState.topLeft[0]) + cm
                / (this.searchState.innerTopLeft[1] - this.searchState.topLeft[1]+1.0))
                / (this.searchState.topRight[0] - this.searchState.topLeft[0] + 1);          
      }
      // As for the left side, a finished right side can restart once the top or bottom growth
      // changes its density.
      right = (this.searchState.rightDensity <= this.moduleSize);
      if (!bottom) {
        // bottom
        if (this.searchState.bottomLeft[1] >= this.searchState.detector.height - 1) {
          throw DetectionException.getInstance();
        }
        this.searchState.bottomLeft[1]++;
        this.searchState.bottomRight[1]++;
        // As on the sides, p1 is the inner row about to leave the bottom band and p2 the new outer
        // row.
        int p1 = this.searchState.countDark(new int[]{
                        this.searchState.bottomLeft[0],
                        this.searchState.innerBottomLeft[1]},
                new int[]{this.searchState.bottomRight[0],
                        this.searchState.innerBottomRight[1]});
        int p2 = this.searchState.countDark(this.searchState.bottomLeft,
                this.searchState.bottomRight);
        this.searchState.innerBottomRight[1]++;
        this.searchState.innerBottomLeft[1]++;
        float avgSize = (this.searchState.bottomRight[0]
                - this.searchState.bottomLeft[0] + 1) * (this.searchState.bottomRight[1]
                - this.searchState.innerBottomRight[1] + 1);
        this.searchState.bottomDensity += (p2 - p1) / avgSize;
        
        int[] point3 = new int[]{this.searchState.innerBottomLeft[0],
        this.searchState.bottomLeft[1]};
          int cm = this.searchState.countDark(this.searchState.bottomLeft, point3);
          // Growing downward lengthens the left and right bands by one row, so their densities are
          // re-averaged the same way.
          this.searchState.leftDensity = (this.searchState.leftDensity * (this.searchState.bottomLeft[1] - this.searchState.topLeft[1]) + cm
                  / (this.searchState.innerBottomLeft[0] - this.searchState.bottomLeft[0]+1.0))
                  / (this.searchState.bottomLeft[1] - this.searchState.topLeft[1] + 1);
          
          int[] point2 = new int[]{this.searchState.innerBottomRight[0], this.searchState.bottomRight[1]};
        cm = this.searchState.countDark(this.searchState.bottomRight, point2);                    
        this.searchState.rightDensity = (this.searchState.rightDensity * (this.searchState.bottomLeft[1] - this.searchState.topLeft[1]) + cm
                / (this.searchState.topRight[0] - this.searchState.innerTopRight[0]+1.0))
                / (this.searchState.bottomLeft[1] - this.searchState.topLeft[1] + 1.0);  
      }
      bottom = (this.searchState.bottomDensity <= this.moduleSize);
      if (!top) {
        // top
        if (this.searchState.topLeft[1] <= 1) {
          throw DetectionException.getInstance();
        }
        this.searchState.topRight[1]--;
        this.searchState.topLeft[1]--;
        int p1 = this.searchState.countDark(new int[]{
                        this.searchState.topLeft[0],
                        this.searchState.innerTopLeft[1]},
                new int[]{this.searchState.topRight[0],
                        this.searchState.innerTopRight[1]});
        int p2 = this.searchState.countDark(this.searchState.topLeft,
                this.searchState.topRight);
        
        this.searchState.innerTopRight[1]--;
        this.searchState.innerTopLeft[1]--;
        float avgSize = (this.searchState.topRight[0]
                - this.searchState.topLeft[0] + 1) * (this.searchState.innerTopRight[1]
                - this.searchState.topRight[1] + 1);
        this.searchState.topDensity += (p2 - p1) / avgSize;   
        
          int[] point3 = new int[]{this.searchState.innerTopLeft[0],
          this.searchState.topLeft[1]};
            int cm = this.searchState.countDark(this.searchState.topLeft, point3);
            this.searchState.leftDensity = (this.searchState.leftDensity * (this.searchState.bottomLeft[1] - this.searchState.topLeft[1]) + cm
                    / (this.searchState.innerBottomLeft[0] - this.searchState.bottomLeft[0]+1.0))
                    / (this.searchState.bottomLeft[1] - this.searchState.topLeft[1] + 1);
        
        int[] point2 = new int[]{this.searchState.innerTopRight[0], this.searchState.topRight[1]};
        cm = this.searchState.countDark(this.searchState.topRight, point2);                    
        this.searchState.rightDensity = (this.searchState.rightDensity * (this.searchState.bottomLeft[1] - this.searchState.topLeft[1]) + cm
                / (this.searchState.topRight[0] - this.searchState.innerTopRight[0]+1.0))
                / (this.searchState.bottomLeft[1] - this.searchState.topLeft[1] + 1.0);
      }
      top = this.searchState.topDensity <= this.moduleSize;
    }
    // The final box edges are the middles of the bands, halfway between outer and inner lines; x
    // comes from the bottom corners and y from the left corners.
    int xMin = (this.searchState.bottomLeft[0] + this.searchState.innerBottomLeft[0]) / 2;
    int xMax = (this.searchState.bottomRight[0] + this.searchState.innerBottomRight[0]) / 2;
    int yMax = (this.searchState.bottomLeft[1] + this.searchState.innerBottomLeft[1]) / 2;
    int yMin = (this.searchState.topLeft[1] + this.searchState.innerTopLeft[1]) / 2;

    // The box width limits how far each diagonal probe may grow.
    int maxSizeSearch = xMax - xMin;
    // probe diagonal segments growing from each corner of the band middle until a point is hit
    FloatPoint r1 = null;
    int counter = 1;

    while (r1 == null && counter < maxSizeSearch) {
      // Each probe is a 45-degree segment cutting off the box's top-left corner, moved one pixel
      // further in per iteration until findPointOnSegment reports a point; no point within the
      // limit throws.
      r1 = findPointOnSegment(xMin, yMin + counter, xMin + counter, yMin);
      counter++;
    }
    if (r1 == null) {
      throw DetectionException.getInstance();
    }
    FloatPoint r4 = null;
    counter = 1;
    while (r4 == null && counter < maxSizeSearch) {
      // Same probe cutting off the bottom-left corner.
      r4 = findPointOnSegment(xMin, yMax - counter, xMin + counter, yMax);
      counter++;
    }
    if (r4 == null) {
      throw DetectionException.getInstance();
    }
    FloatPoint r2 = null;
    counter = 1;
    while (r2 == null && counter < maxSizeSearch) {
      // Same probe cutting off the bottom-right corner.
      r2 = findPointOnSegment(xMax, yMax - counter, xMax - counter, yMax);
      counter++;
    }
    if (r2 == null) {
      throw DetectionException.getInstance();
    }
    FloatPoint r3 = null;
    counter = 1;
    while (r3 == null && counter < maxSizeSearch) {
      // Same probe cutting off the top-right corner.
      r3 = findPointOnSegment(xMax, yMin + counter, xMax - counter, yMin);
      counter++;
    }
    if (r3 == null) {
      throw DetectionException.getInstance();
    }
    // The weights sum to 25, so this is r3 + (2*r3 - r1 - r2)/25, pushing the found point away
    // from the other two; e.g. r1 (0,0), r2 (100,100), r3 (100,0) give (104, -4).
    FloatPoint fourth = new FloatPoint(
            (27 * r3.x - r2.x - r1.x) / 25,
            (27 * r3.y - r2.y - r1.y) / 25);
    FloatPoint b = new FloatPoint(
            (27 * r4.x - r2.x - r1.x) / 25,
            (27 * r4.y - r2.y - r1.y) / 25);
    FloatPoint c = new FloatPoint(
            (27 * r2.x - r3.x - r4.x) / 25,
            (27 * r2.y - r3.y - r4.y) / 25);
    FloatPoint a = new FloatPoint(
            (27 * r1.x - r3.x - r4.x) / 25,
            (27 * r1.y - r3.y - r4.y) / 25);
    // a comes from the top-left probe, b from bottom-left, c from bottom-right and fourth from
    // top-right, with top meaning smaller y.
    FloatPoint[] quadPoints = new FloatPoint[4];
    quadPoints[0] = a;
    quadPoints[1] = b;
    quadPoints[2] = c;
    quadPoints[3] = fourth;
    return quadPoints;
  }
    
    /**
     * Takes the a, b, c, fourth array from findCorners, refines each corner with traceCorner,
     * moves each edge while its dark count keeps rising, rotates the corners by edge darkness and
     * returns them after completeQuad.
     */
    public final FloatPoint[] orderCorners(FloatPoint[] quadPoints) {
    FloatPoint[] orderedPoints = new FloatPoint[4];
    FloatPoint a = quadPoints[0];
    FloatPoint b = quadPoints[1];
    FloatPoint c = quadPoints[2];
    FloatPoint fourth = quadPoints[3];

    // Each corner is traced with its two neighbours on the outline, which gives the cyclic order
    // a, fourth, c, b.
    orderedPoints[0] = traceCorner(a, fourth, b);
    orderedPoints[1] = traceCorner(fourth, c, a);
    orderedPoints[2] = traceCorner(c, fourth, b);
    orderedPoints[3] = traceCorner(b, c, a);

    // guide the direction
    boolean[] disFlag = { false, false, false, false };
    float[] fStep = new float[4];
    float[] fParallel = new float[4];
    for (int i = 0; i < 4; i++) {
      // unit step from each corner towards the previous one
      float b_normal1 = FloatPoint.distance(orderedPoints[i], orderedPoints[(i + 3) % 4]);
      fStep[i] = orderedPoints[(i + 3) % 4].y
              - orderedPoints[i].y;
      fStep[i] /= b_normal1;
      fParallel[i] = orderedPoints[(i + 3) % 4].x
              - orderedPoints[i].x;
      fParallel[i] /= b_normal1;
    }

    // Per-edge fractional accumulators, as in traceCorner; a whole-pixel move shifts both ends of
    // edge i together.
    float[][] impatientPartialSum = { { 0, 0 }, { 0, 0 }, { 0, 0 },
            { 0, 0 } };
    int[] nDarksParallel = { 0, 0, 0, 0 };
    int[] nDarksPerpendicular = new int[4];
    float[][] orderedPointsArrays = new float[4][2];
    for (int i = 0; i < 4; i++) {
      orderedPointsArrays[i][0] = orderedPoints[i].x;
      orderedPointsArrays[i][1] = orderedPoints[i].y;
    }

    // shift each edge while the number of dark pixels along it keeps growing
    for (int i = 0; i <= 3; i++) {
      int counter = 0;
      // nDarksParallel starts at 0, so the first step is always accepted; the edge keeps moving
      // while its count does not drop.
      while (disFlag[i] == false) {
        counter++;
        impatientPartialSum[i][0] += fParallel[i];
        impatientPartialSum[i][1] += fStep[i];
        if (impatientPartialSum[i][0] > 1) {
          impatientPartialSum[i][0] -= 1;
          orderedPointsArrays[i][0] += 1;
          orderedPointsArrays[(i + 1) % 4][0] += 1;
        }
        if (impatientPartialSum[i][1] > 1) {
          impatientPartialSum[i][1] -= 1;
          orderedPointsArrays[i][1] += 1;
          orderedPointsArrays[(i + 1) % 4][1] += 1;
        }
        if (impatientPartialSum[i][0] < -1) {
          impatientPartialSum[i][0] += 1;
          orderedPointsArrays[i][0] -= 1;
          orderedPointsArrays[(i + 1) % 4][0] -= 1;
        }
        if (impatientPartialSum[i][1] < -1) {
          impatientPartialSum[i][1] += 1;
          orderedPointsArrays[i][1] -= 1;
          orderedPointsArrays[(i + 1) % 4][1] -= 1;
        }
        FloatPoint from = new FloatPoint(orderedPointsArrays[i][0], orderedPointsArrays[i][1]);
        FloatPoint to = new FloatPoint(orderedPointsArrays[(i + 1) % 4][0],
                orderedPointsArrays[(i + 1) % 4][1]);

        int nDarks = countDarkAlongLine(from, to);
        if (nDarks >= nDarksParallel[i]) {
          nDarksParallel[i] = nDarks;
        } else {
          // At the first drop the distance travelled is truncated to whole pixels and the original
          // edge is translated by that amount along the unit direction; the working arrays'
          // fractional position is discarded.
          disFlag[i] = true;
          FloatPoint from1 = orderedPoints[i];
          FloatPoint to1 = new FloatPoint(orderedPointsArrays[i][0], orderedPointsArrays[i][1]);
          nDarksPerpendicular[i] = (int) Geometry.distance(
                  from1.x, from1.y,
                  to1.x, to1.y);

          float sideLength = FloatPoint.distance(orderedPoints[(i + 3) % 4], orderedPoints[i]);
          // Example: a travelled distance of 3.6 becomes 3; with the previous corner at offset (0,
          // -50), xAdj is 0 and yAdj is -3.
          int xAdj = (int) ((orderedPoints[(i + 3) % 4].x - orderedPoints[i].x)
                  * nDarksPerpendicular[i] / sideLength);
          int yAdj = (int) ((orderedPoints[(i + 3) % 4].y - orderedPoints[i].y)
                  * nDarksPerpendicular[i] / sideLength);
          orderedPoints[i] = new FloatPoint(orderedPoints[i].x + xAdj,
                  orderedPoints[i].y + yAdj);
          orderedPoints[(i + 1) % 4] = new FloatPoint(orderedPoints[(i + 1) % 4].x + xAdj,
                  orderedPoints[(i + 1) % 4].y + yAdj);
        }
        if (counter > 500) {
          disFlag[i] = true;
        }
      }
      // Reloads both endpoints from orderedPoints so the next edge starts from the translated
      // corners; j % 4 wraps edge 3 onto corner 0.
      for (int j = i; j <= i + 1; j++) {
        orderedPointsArrays[j % 4][0] = orderedPoints[j % 4].x;
        orderedPointsArrays[j % 4][1] = orderedPoints[j % 4].y;
      }
    }
    FloatPoint from1 = orderedPoints[0];
    FloatPoint to1 = orderedPoints[1];
    FloatPoint from2 = orderedPoints[2];
    FloatPoint to2 = orderedPoints[3];

    // Dark counts along the four edges in outline order.
    int nDarksDivergence1 = countDarkAlongLine(from1, to1);
    int nDarksDivergence2 = countDarkAlongLine(to1, from2);
    int nDarksDivergence3 = countDarkAlongLine(from2, to2);
    int nDarksDivergence4 = countDarkAlongLine(to2, from1);

    // rotate so that the darkest edge comes first
    orderedPoints[0] = to2;
    orderedPoints[1] = from1;
    orderedPoints[2] = to1;
    orderedPoints[3] = from2;

    int darkest = nDarksDivergence1;
    if (darkest < nDarksDivergence2) {
      darkest = nDarksDivergence2;
      orderedPoints[0] = from1;
      orderedPoints[1] = to1;
      orderedPoints[2] = from2;
      orderedPoints[3] = to2;
    }
    if (darkest < nDarksDivergence3) {
      darkest = nDarksDivergence3;
      orderedPoints[0] = to1;
      orderedPoints[1] = from2;
      orderedPoints[2] = to2;
      orderedPoints[3] = from1;
    }
    if (darkest < nDarksDivergence4) {
      orderedPoints[0] = from2;
      orderedPoints[1] = to2;
      orderedPoints[2] = from1;
      orderedPoints[3] = to1;
    }
    from1 = orderedPoints[0];
    to1 = orderedPoints[1];
    from2 = orderedPoints[2];
    to2 = orderedPoints[3];

    // blackWidth1 is the edge from slot 1 back to slot 0 and blackWidth2 the edge from slot 2 to
    // slot 3; unless the first is darker, the list is rotated by one.
    int blackWidth1 = countDarkAlongLine(to1, from1);
    int blackWidth2 = countDarkAlongLine(from2, to2);
    if (blackWidth1 <= blackWidth2) {
      orderedPoints[0] = to1;
      orderedPoints[1] = from2;
      orderedPoints[2] = to2;
      orderedPoints[3] = from1;
    }

    // Swapping each pair reverses the direction in which the corners are listed.
    FloatPoint[] result = { orderedPoints[1], orderedPoints[0], orderedPoints[3], orderedPoints[2] };
    // The sharpest corner is rebuilt from the other three before the array is returned.
    completeQuad(result);
    return result;
  }
  
  @Override
  public final FloatPoint[] detect() {
    throw null;
  }
}
