/*
 * Wraps an Android Canvas and three paints (stroke, fill and text) to offer shape, text, image,
 * path, clip and transform operations, plus static bitmap and path helpers. Instances come from a
 * synchronized pool through acquire, either bound to a caller's canvas or to an internal canvas
 * drawing into a bitmap, and go back to the pool through free, which resets the paints and clears
 * inUse. The static image helpers borrow a pooled instance as a temporary canvas and free it in a
 * finally block. Static scratch objects are shared by every instance, so methods returning
 * boundsRect or matrixOut hand back an object the next such call overwrites.
 */
package com.app.mobile;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;

import androidx.annotation.Keep;

import java.util.Vector;

class GraphicsImpl {
  public static final Rect tmpSrcRect = new Rect(); // temp for drawBitmap
  public static final Rect tmpDstRect = new Rect(); // temp for drawBitmap
  public static final RectF tmpRectF = new RectF(); // temp
  public static final Paint scratchPaint = new Paint(); // scratch
  public static final Path scratchPath = new Path(); // scratch
  public final Paint strokePaint;
  public final Paint fillPaint;
  public final Paint textPaint;
  /**
   * Pool of every instance acquire has created; acquire only adds to it, and an entry is free for
   * reuse when its inUse flag is false.
   */
  public static final Vector pool = new Vector(3);
  public static final Matrix scratchMatrix = new Matrix();
  /**
   * Nine values in Android Matrix order, shared by computeBounds, transform, getMatrix and
   * setMatrix as a staging array.
   */
  public static final float[] matrixValues = new float[9];
  /**
   * Six affine values returned by getMatrix in the same a..f order that setMatrix takes.
   */
  public static final float[] matrixOut = new float[6];
  public static final RectF boundsRect = new RectF();

  public Bitmap bitmap;
  public Canvas canvas;
  /**
   * Positive when acquire created the canvas: the save level free restores to. Zero means the
   * canvas came from the caller, and free only drops the reference.
   */
  public int saveCount;
  public boolean inUse;

  /**
   * These paint defaults are set again at the end of free, so a change here must be made there
   * too; inUse starts true because acquire hands a new instance straight out.
   */
  public GraphicsImpl() {
    strokePaint = new Paint();
    fillPaint = new Paint();
    textPaint = new Paint();
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL);
    textPaint.setAntiAlias(true);
    inUse = true;
  }

  @Keep
  public static RectF computeBounds(Path path) {
    RectF bounds = boundsRect;
    path.computeBounds(bounds, false);
    return bounds;
  }

  @Keep
  public static RectF computeBounds(Path path, float a, float b, float c, float d, float e, float f) {
    Path other = new Path();
    float[] out = matrixValues;
    out[0] = a;
    out[3] = b;
    out[1] = c;
    out[4] = d;
    out[2] = e;
    out[5] = f;
    out[8] = 1.0f;
    Matrix m = scratchMatrix;
    m.setValues(out);
    path.transform(m, other);
    return computeBounds(other);
  }

  @Keep
  public static GraphicsImpl create(Bitmap bitmap, boolean clear) {
    GraphicsImpl impl = acquire(null);
    Canvas canvas = impl.canvas;
    impl.bitmap = bitmap;
    canvas.setBitmap(bitmap);
    if (clear) {
      impl.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }
    return impl;
  }

  @Keep
  public static Bitmap changeImageSize(Bitmap original, int width, int height) {
    float scaleX = width;
    scaleX /= original.getWidth();
    float scaleY = height;
    scaleY /= original.getHeight();
    return scaleBitmapTo(original, width, height, scaleX, scaleY);
  }

  @Keep
  public static Bitmap convertImageToGrayScale(Bitmap original) {
    Bitmap result = null;
    GraphicsImpl impl = acquire(null);
    Canvas canvas = impl.canvas;
    Paint paint = impl.fillPaint;
    try {
      result = createCompatibleBitmap(original, original.getWidth(), original.getHeight());
      impl.bitmap = result;
      canvas.setBitmap(result);
      ColorMatrix saturationMatrix = new ColorMatrix();
      saturationMatrix.setSaturation(0);
      paint.setColorFilter(new ColorMatrixColorFilter(saturationMatrix));
      canvas.drawBitmap(original, 0, 0, paint);
    }
    catch (Exception ex) {
      result = null;
    }
    finally {
      impl.free();
    }
    return result;
  }

  @Keep
  public static GraphicsImpl create(int width, int height) {
    GraphicsImpl impl = acquire(null);
    Canvas canvas = impl.canvas;
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    impl.bitmap = bitmap;
    canvas.setBitmap(bitmap);
    return impl;
  }

  @Keep
  public static Typeface createFont(String family, boolean bold, boolean serif) {
    return serif ? Typeface.create("serif", bold ? Typeface.BOLD : Typeface.NORMAL)
                            : Typeface.create(family, bold ? Typeface.BOLD : Typeface.NORMAL);
  }

  @Keep
  public static Path createPath() {
    Path path = new Path();
    path.setFillType(Path.FillType.WINDING);
    return path;
  }

  @Keep
  public void addGlyphToPath(int glyph, float x, float y, Path path) {
    this.textPaint.getTextPath(new char[]{(char)glyph, '\0'}, 0, 1, x, y, path);
  }

  @Keep
  public void applyAlphaMask(int text, int x, int y, int len, Bitmap texture, Bitmap sourceAlpha) {
    Shader shader = new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    Paint paint = scratchPaint;
    paint.setShader(shader);
    Bitmap tmp = sourceAlpha.extractAlpha();
    this.canvas.drawBitmap(tmp, 0, 0, paint);
    paint.setShader(null);
  }

  @Keep
  public static void addArcToPath(Path path, float a, float b, float c, float d, float e, float f) {
    RectF oval = tmpRectF;
    oval.set(a, b, c, d);
    if (f >= 360) {
      while (f >= 180) {
        path.arcTo(oval, e, 180);
        e += 180;
        f -= 180;
      }
      if (f > 0) {
        path.arcTo(oval, e, f);
      }
    }
    else if (f <= -360) {
      while (f <= -180) {
        path.arcTo(oval, e, -180);
        e -= 180;
        f += 180;
      }
      if (f < 0) {
        path.arcTo(oval, e, f);
      }
    }
    else {
      path.arcTo(oval, e, f);
    }
  }

  @Keep
  public static void setFillType(Path path, boolean winding) {
    path.setFillType(winding ? Path.FillType.WINDING : Path.FillType.EVEN_ODD);
  }

  @Keep
  public static void addPath(Path target, Path path) {
    target.addPath(path);
  }

  @Keep
  public static void transform(Path target, float a, float b, float c, float d, float e, float f) {
    float[] out = matrixValues;
    out[0] = a;
    out[3] = b;
    out[1] = c;
    out[4] = d;
    out[2] = e;
    out[5] = f;
    out[8] = 1;
    Matrix m = scratchMatrix;
    m.setValues(out);
    target.transform(m);
  }

  @Keep
  public static int getColorDepth(Bitmap image) {
    if (image.getConfig() == Bitmap.Config.ARGB_8888) {
      return 32;
    }
    else if (image.getConfig() == Bitmap.Config.RGB_565) {
      return 24;
    }
    return 0;
  }

  @Keep
  public static void getFontMetricsInt(Typeface font, float size, char[] text, float[] buffer, Paint.FontMetricsInt metrics) {
    Paint paint = scratchPaint;
    paint.reset();
    paint.setAntiAlias(true);
    paint.setTypeface(font);
    paint.setTextSize(size);
    if (text != null && buffer != null) {
      paint.getTextWidths(text, 0, buffer.length, buffer);
    }
    paint.getFontMetricsInt(metrics);
  }

  @Keep
  public void getTextWidths(char[] text, int len, float[] buff) {
    this.textPaint.getTextWidths(text, 0, len, buff);
  }

  @Keep
  public static boolean pathContainsPoint(Path path, float x, float y) {
    RectF bounds = tmpRectF;
    path.computeBounds(bounds, true);
    if (!bounds.contains(x, y)) {
      return false;
    }
    Region clip = new Region((int)Math.floor(bounds.left), (int)Math.floor(bounds.top),
            (int)Math.ceil(bounds.right), (int)Math.ceil(bounds.bottom));
    Region region = new Region();
    region.setPath(path, clip);
    return region.contains((int)Math.floor(x), (int)Math.floor(y));
  }

  @Keep
  public static Bitmap rotateImage(Bitmap bitmap, float rotation) {
    Bitmap result = bitmap;
    GraphicsImpl impl = acquire(null);
    Canvas canvas = impl.canvas;
    Paint paint = impl.fillPaint;
    try {
      RectF srcRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
      Matrix tmpMatrix = new Matrix();
      tmpMatrix.setRotate(rotation);
      if (!tmpMatrix.isIdentity()) {
        RectF dirtyRect = new RectF();
        tmpMatrix.mapRect(dirtyRect, srcRect);
        Bitmap image = createCompatibleBitmap(bitmap, Math.round(dirtyRect.width()), Math.round(dirtyRect.height()));
        result = image;
        impl.bitmap = image;
        canvas.setBitmap(image);
        canvas.translate(-dirtyRect.left, -dirtyRect.top);
        canvas.concat(tmpMatrix);
        paint.setAntiAlias(true);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setAntiAlias(false);
      }
    }
    catch (Exception ex) {
      // the rotated bitmap could not be created or drawn
      result = null;
    }
    finally {
      impl.free();
    }
    return result;
  }

  @Keep
  public static Bitmap scaleImage(Bitmap bitmap, float scale) {
    int new_width = Math.round(bitmap.getWidth() * scale);
    int new_height = Math.round(bitmap.getHeight() * scale);
    return scaleBitmapTo(bitmap, new_width, new_height, scale, scale);
  }

  @Keep
  public static Bitmap selectImageArea(Bitmap bitmap, int a, int b, int c, int d) {
    Bitmap image = null;
    try {
      image = Bitmap.createBitmap(bitmap, a, b, c, d);
    }
    catch (Exception ex) {
    }
    return image;
  }

  @Keep
  public static Bitmap setColorDepth(Bitmap bitmap, int colorDepth) {
    Bitmap.Config targetConf = null;
    if (colorDepth == 32) {
      targetConf = Bitmap.Config.ARGB_8888;
    }
    else if (colorDepth == 24) {
      targetConf = Bitmap.Config.RGB_565;
    }
    else {
      targetConf = bitmap.getConfig();
    }
    if (targetConf == bitmap.getConfig()) {
      return bitmap; /* no change, abort early */
    }
    Bitmap image = null;
    try {
      image = bitmap.copy(targetConf, false);
    }
    catch (Exception ex) {
    }
    return image;
  }

  @Keep
  public static Bitmap setImageDensity(Bitmap bitmap, int deviceDpi) {
    if (deviceDpi == bitmap.getDensity()) {
      return bitmap;
    }
    Bitmap image = null;
    try {
      image = bitmap.copy(bitmap.getConfig(), false);
      image.setDensity(deviceDpi);
    }
    catch (Exception ex) {
    }
    return image;
  }

  /**
   * Scans the pool from the end for an instance not in use. A caller canvas sets saveCount to 0 so
   * free will not restore or detach it; with no canvas, an internal canvas kept from earlier use
   * is reused, or a new one is created and saved once so free can restore it.
   */
  public static GraphicsImpl acquire(Canvas canvas) {
    Vector v = pool;
    synchronized (v) {
      int count = v.size();
      for (int i = count - 1; i >= 0; --i) {
        GraphicsImpl impl = (GraphicsImpl)pool.elementAt(i);
        if (!impl.inUse) {
          impl.inUse = true;
          if (canvas != null) {
            impl.canvas = canvas;
            impl.saveCount = 0;
          }
          else if (impl.canvas == null) {
            Canvas nCanvas = impl.canvas = new Canvas();
            impl.saveCount = nCanvas.save();
          }
          return impl;
        }
      }
      // No free instance exists, so a new one is created and added to the pool.
      GraphicsImpl impl = new GraphicsImpl();
      if (canvas != null) {
        impl.canvas = canvas;
        impl.saveCount = 0;
      }
      else if (impl.canvas == null) {
        Canvas nCanvas = impl.canvas = new Canvas();
        impl.saveCount = nCanvas.save();
      }
      pool.add(impl);
      return impl;
    }
  }

  @Keep
  public static GraphicsImpl create(Canvas canvas) {
    return acquire(canvas);
  }

  @Keep
  public void drawArc(int a, int b, int c, int d, float e, float f) {
    RectF oval = tmpRectF;
    oval.set(a, b, c, d);
    this.canvas.drawArc(oval, e, f, false, this.strokePaint);
  }

  @Keep
  public void drawEllipse(int left, int top, int right, int bottom) {
    RectF oval = tmpRectF;
    oval.set(left, top, right, bottom);
    this.canvas.drawOval(oval, this.strokePaint);
  }

  @Keep
  public void drawImage(int dstLeft, int dstTop, int dstW, int dstH, Bitmap bitmap,
          int srcLeft, int srcTop, int srcW, int srcH) {
    Rect src = tmpSrcRect;
    src.set(srcLeft, srcTop, srcLeft + srcW, srcTop + srcH);
    Rect dst = tmpDstRect;
    dst.set(dstLeft, dstTop, dstLeft + dstW, dstTop + dstH);
    Paint paint = this.textPaint;
    paint.setFilterBitmap(true);
    this.canvas.drawBitmap(bitmap, src, dst, paint);
    paint.setFilterBitmap(false);
  }

  @Keep
  public void drawLine(float a, float b, float x, float y) {
	this.canvas.drawLine(a, b, x, y, this.strokePaint);
  }

  @Keep
  public void drawLines(float[] vertices) {
	this.canvas.drawLines(vertices, this.strokePaint);
  }

  @Keep
  public void drawMaskedImage(int dstLeft, int dstTop, int dstW, int dstH, Bitmap bitmap,
          int srcLeft, int srcTop, int srcW, int srcH, int color) {
    Rect src = tmpSrcRect;
    src.set(srcLeft, srcTop, srcLeft + srcW, srcTop + srcH);
    Rect dst = tmpDstRect;
    dst.set(dstLeft, dstTop, dstLeft + dstW, dstTop + dstH);
    Paint paint = this.textPaint;
    paint.setFilterBitmap(true);
    paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    this.canvas.drawBitmap(bitmap, src, dst, paint);
    paint.setColorFilter(null);
    paint.setFilterBitmap(false);
  }

  @Keep
  public void drawPath(Path path) {
    this.canvas.drawPath(path, this.strokePaint);
  }

  @Keep
  public void drawPie(int a, int b, int c, int d, float e, float f) {
    Path path = scratchPath;
    path.reset();
    RectF oval = tmpRectF;
    oval.set(a, b, c, d);
    path.arcTo(oval, e, f);
    path.lineTo(oval.centerX(), oval.centerY());
    path.close();
    this.canvas.drawPath(path, this.strokePaint);
  }

  @Keep
  public void drawPolygon(float[] vertices) {
    int nPoints = vertices.length;
    Path path = scratchPath;
    path.reset();
    path.moveTo(vertices[0], vertices[1]);
    for (int i = 2; i < nPoints; i += 2) {
      path.lineTo(vertices[i], vertices[i + 1]);
    }
    path.close();
    this.canvas.drawPath(path, this.strokePaint);
  }

  @Keep
  public void drawRect(int left, int top, int right, int bottom) {
    this.canvas.drawRect(left, top, right, bottom, this.strokePaint);
  }

  @Keep
  public void drawText(char[] text, int length, float x, float y) {
    Canvas canvas = this.canvas;
    Paint paint = this.textPaint;
    canvas.drawText(text, 0, length, x, y - paint.ascent(), paint);
  }

  @Keep
  public void drawText(char[] text, int length, float x, float y, double angleRad, float offsetX, float offsetY) {
    this.canvas.save();
    this.canvas.rotate((float)Math.toDegrees(-angleRad), x, y);
    this.canvas.drawText(text, 0, length, x + offsetX, y + offsetY, this.textPaint);
    this.canvas.restore();
  }

  @Keep
  public void drawUnderline(float a, float b, float w) {
    this.canvas.drawLine(a, b, a + w, b, this.textPaint);
  }

  @Keep
  public void fillEllipse(int left, int top, int right, int bottom) {
    RectF oval = tmpRectF;
    oval.set(left, top, right, bottom);
    this.canvas.drawOval(oval, this.fillPaint);
  }

  @Keep
  public void fillPath(Path path) {
    Paint paint = this.fillPaint;
    paint.setAntiAlias(true);
    this.canvas.drawPath(path, paint);
    paint.setAntiAlias(false);
  }

  @Keep
  public void fillPie(int a, int b, int c, int d, float e, float f, boolean g) {
    Path path = scratchPath;
    path.reset();
    RectF oval = tmpRectF;
    oval.set(a, b, c, d);
    path.arcTo(oval, e, f);
    path.lineTo(oval.centerX(), oval.centerY());
    path.close();
    Paint paint = this.fillPaint;
    Canvas canvas = this.canvas;
    paint.setAntiAlias(true);
    canvas.drawPath(path, paint);
    paint.setAntiAlias(false);
    if (g) {
      canvas.drawPath(path, this.strokePaint);
    }
  }

  @Keep
  public void fillPolygon(float[] vertices) {
    int nPoints = vertices.length;
    Path path = scratchPath;
    path.reset();
    path.moveTo(vertices[0], vertices[1]);
    for (int i = 2; i < nPoints; i += 2) {
      path.lineTo(vertices[i], vertices[i + 1]);
    }
    path.close();
    this.canvas.drawPath(path, this.fillPaint);
  }

  @Keep
  public void fillRect(int left, int top, int right, int bottom) {
    this.canvas.drawRect(left, top, right, bottom, this.fillPaint);
  }

  @Keep
  public void free() {
    if (this.saveCount > 0) {
      this.canvas.restoreToCount(this.saveCount);
      this.canvas.setBitmap(null);
    }
    else {
      this.canvas = null;
    }
    this.bitmap = null;
    Paint paint = this.strokePaint; paint.reset();
    paint = this.fillPaint; paint.reset();
    paint = this.textPaint; paint.reset();
    paint = this.strokePaint;
    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(true);
    paint = this.fillPaint;
    paint.setStyle(Paint.Style.FILL);
    paint = this.textPaint;
    paint.setAntiAlias(true);
    this.inUse = false;
  }

  @Keep
  public Bitmap getBitmap() {
    return this.bitmap;
  }

  @Keep
  public float[] getMatrix() {
    Matrix m = scratchMatrix;
    this.canvas.getMatrix(m);

    float[] values = matrixValues; m.getValues(values);
    float[] out = matrixOut;

    out[0] = values[Matrix.MSCALE_X];
    out[1] = values[Matrix.MSKEW_Y];
    out[2] = values[Matrix.MSKEW_X];
    out[3] = values[Matrix.MSCALE_Y];
    out[4] = values[Matrix.MTRANS_X];
    out[5] = values[Matrix.MTRANS_Y];

    return out;
  }

  @Keep
  public boolean intersectClip(int a, int b, int c, int d) {
    return this.canvas.clipRect(a, b, c, d, Region.Op.INTERSECT);
  }

  @Keep
  public void restore() {
    this.canvas.restore();
  }

  @Keep
  public void rotate(float degrees) {
    this.canvas.rotate(degrees);
  }

  @Keep
  public int save() {
    return this.canvas.save();
  }

  @Keep
  public void scale(float a, float b) {
    this.canvas.scale(a, b);
  }

  @Keep
  public void setAlpha(int alpha) {
    this.textPaint.setAlpha(alpha);
  }

  @Keep
  public void setAntiAliasing(boolean stroke, boolean fill, boolean text) {
    this.strokePaint.setAntiAlias(stroke);
    this.fillPaint.setAntiAlias(fill);
    this.textPaint.setAntiAlias(text);
  }

  @Keep
  public void setBrush(int color) {
    this.fillPaint.setColor(color);
  }

  @Keep
  public void setBrush(Bitmap bitmap) {
    Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    this.fillPaint.setShader(shader);
  }

  @Keep
  public boolean setClip(int a, int b, int c, int d) {
    // From P on the platform only narrows a clip; REPLACE throws there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
      return this.canvas.clipRect(a, b, c, d);
    return this.canvas.clipRect(a, b, c, d, Region.Op.REPLACE);
  }

  @Keep
  public void setFont(Typeface font, float size, int color) {
    if (font != null) {
      Paint p = this.textPaint;
      p.setTypeface(font);
      p.setTextSize(size);
      p.setColor(color);
    }
  }

  @Keep
  public void setMatrix(float a, float b, float c, float d, float e, float f) {
    float[] values = matrixValues;
    values[Matrix.MSCALE_X] = a; values[Matrix.MSKEW_Y] = b; values[Matrix.MSKEW_X] = c;
    values[Matrix.MSCALE_Y] = d; values[Matrix.MTRANS_X] = e; values[Matrix.MTRANS_Y] = f;
    values[Matrix.MPERSP_2] = 1;

    Matrix m = scratchMatrix;
    m.setValues(values);
    this.canvas.setMatrix(m);
  }

  @Keep
  public void setPen(int color, float width, int join, int cap, float[] pattern) {
    Paint paint = this.strokePaint;
    paint.setColor(color);
    paint.setStrokeWidth(width);
    paint.setStrokeJoin((join == 2)
            ? Paint.Join.ROUND : join == 1 ? Paint.Join.BEVEL : Paint.Join.MITER);
    paint.setStrokeCap((cap == 2)
            ? Paint.Cap.SQUARE : cap == 1 ? Paint.Cap.ROUND : Paint.Cap.BUTT);
    paint.setPathEffect((pattern != null) ? new DashPathEffect(pattern, 0) : null);
  }

  @Keep
  public void translate(float dx, float dy) {
    this.canvas.translate(dx, dy);
  }

  public static Bitmap createCompatibleBitmap(Bitmap ref, int width, int height) {
    // Copies the reference bitmap's config, density and alpha flag so drawn results match the
    // source.
    Bitmap result = Bitmap.createBitmap(width, height, ref.getConfig());
    result.setDensity(ref.getDensity());
    result.setHasAlpha(ref.hasAlpha());
    return result;
  }

  public static Bitmap scaleBitmapTo(Bitmap original, int newWidth, int newHeight, float scaleX, float scaleY) {
    // The scale goes into the canvas matrix, so drawing the original at the origin fills the new
    // size. The pooled instance is freed even on failure, which returns null.
    Bitmap result = null;
    GraphicsImpl impl = acquire(null);
    Canvas canvas = impl.canvas;
    Paint paint = impl.fillPaint;
    try {
      result = createCompatibleBitmap(original, newWidth, newHeight);
      impl.bitmap = result;
      canvas.setBitmap(result);
      Matrix scaleMatrix = new Matrix();
      scaleMatrix.setScale(scaleX, scaleY);
      canvas.concat(scaleMatrix);
      paint.setAntiAlias(true);
      canvas.drawBitmap(original, 0, 0, paint);
      paint.setAntiAlias(false);
    }
    catch (Exception ex) {
      result = null;
    }
    finally {
      impl.free();
    }
    return result;
  }
}
