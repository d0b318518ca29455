/*
 * Fades the left and right edges of its children by drawing them into an offscreen layer and
 * masking each edge with a transparent-to-black gradient in DST_IN mode. updateFadeLayout must run
 * after fadeEnabled, the two fractions and the size are set, because it derives the edge widths
 * and allocates the paints and rects that dispatchDraw uses. fadeFlags marks which edge gradients
 * need rebuilding. Size and padding changes set its bits, and dispatchDraw clears each bit once it
 * rebuilds that edge.
 */
package com.app.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;
import android.widget.FrameLayout;

public abstract class FadingEdgeLayout extends FrameLayout {
   private static final int FADING_EDGE_LEFT = 1;
   private static final int FADING_EDGE_RIGHT = 2;
   private static final int FADING_EDGE_BOTH = 3;
   /**
    * With DST_IN the children's alpha is multiplied by the gradient's alpha. Content is therefore
    * invisible where the gradient is transparent and untouched where it is black.
    */
   public static final int[] GRADIENT_COLORS = {Color.TRANSPARENT, Color.BLACK};
   public boolean fadeEnabled = false;
   public int leftFadeWidth = 0;
   public int rightFadeWidth = 0;
   public Paint leftFadePaint = null;
   public Paint rightFadePaint = null;
   public Rect leftFadeRect = null;
   public Rect rightFadeRect = null;
   /**
    * Bit 1 means the left gradient must be rebuilt on the next draw, and bit 2 the right one.
    */
   public int fadeFlags = 0;
   /**
    * leftFadeFraction is the share of the width faded on the left. rightFadeFraction is the
    * position where the right fade begins, so the right width is (1 - fraction) times the width.
    */
   public float leftFadeFraction = 0.0F;
   public float rightFadeFraction = 0.0F;

   public FadingEdgeLayout(Context context) {
      super(context);
   }

   public final void updateFadeLayout() {
      if (fadeEnabled) {
         // Example: with a width of 400, a left fraction of 0.1 gives a 40 px fade and a right
         // fraction of 0.9 gives about 40 px. With a width of 0 both widths are 0 and no flag is
         // set. The widths are recomputed only here, never on resize.
         leftFadeWidth = Math.round(getWidth() * leftFadeFraction);
         rightFadeWidth = Math.round((1.0F - rightFadeFraction) * getWidth());
         if (leftFadeWidth > 0) {
            fadeFlags |= FADING_EDGE_LEFT;
         }

         if (rightFadeWidth > 0) {
            fadeFlags |= FADING_EDGE_RIGHT;
         }

         // Both paints share one xfermode instance.
         PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
         leftFadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
         leftFadePaint.setXfermode(xfermode);
         rightFadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
         rightFadePaint.setXfermode(xfermode);
         leftFadeRect = new Rect();
         rightFadeRect = new Rect();
      } else {
         leftFadeWidth = 0;
         rightFadeWidth = 0;
         leftFadePaint = null;
         rightFadePaint = null;
         leftFadeRect = null;
         rightFadeRect = null;
         fadeFlags = 0;
      }

   }

   @Override
   public final void dispatchDraw(Canvas canvas) {
      int width = getWidth();
      int height = getHeight();
      boolean isFadeEnabled = fadeEnabled;
      // With no area to draw, or when GONE, the offscreen layer and masks are skipped entirely.
      boolean skipFade = width == 0 || height == 0 || getVisibility() == View.GONE;
      if (skipFade || !isFadeEnabled) {
         super.dispatchDraw(canvas);
      } else {
         int contentWidth;
         int fadeWidth;
         int left;
         int top;
         int right;
         if ((fadeFlags & FADING_EDGE_LEFT) == FADING_EDGE_LEFT) {
            fadeFlags &= ~FADING_EDGE_LEFT;
            contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            // The fade is clamped to the padded content width. For example, a 40 px fade in a 30
            // px content area covers 30 px.
            fadeWidth = Math.min(leftFadeWidth, contentWidth);
            left = getPaddingLeft();
            top = getPaddingTop();
            right = left + fadeWidth;
            int bottom = getHeight() - getPaddingBottom();
            leftFadeRect.set(left, top, right, bottom);
            // The gradient runs from transparent at the padded left edge to black at the inner
            // end, so content fades out toward the left.
            LinearGradient gradient = new LinearGradient(left, top, right, top, GRADIENT_COLORS, null, Shader.TileMode.CLAMP);
            leftFadePaint.setShader(gradient);
         }

         if ((fadeFlags & FADING_EDGE_RIGHT) == FADING_EDGE_RIGHT) {
            fadeFlags &= ~FADING_EDGE_RIGHT;
            contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            fadeWidth = Math.min(rightFadeWidth, contentWidth);
            top = getPaddingTop();
            right = getWidth() - getPaddingRight();
            left = right - fadeWidth;
            int bottom = getHeight() - getPaddingBottom();
            rightFadeRect.set(left, top, right, bottom);
            // The endpoints are reversed compared with the left edge: transparent sits at the
            // right edge and black at the fade's inner left end.
            LinearGradient gradient = new LinearGradient(right, top, left, top, GRADIENT_COLORS, null, Shader.TileMode.REPEAT);
            rightFadePaint.setShader(gradient);
         }

         // The layer isolates the children, so DST_IN masks only what this view draws and not what
         // is already on the canvas beneath.
         int saveCount = canvas.saveLayer(0.0F, 0.0F, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
         super.dispatchDraw(canvas);
         // An edge with zero width is skipped even though its rect and paint exist.
         if (fadeEnabled && leftFadeWidth > 0) {
            canvas.drawRect(leftFadeRect, leftFadePaint);
         }

         if (fadeEnabled && rightFadeWidth > 0) {
            canvas.drawRect(rightFadeRect, rightFadePaint);
         }

         // Restoring composites the masked layer back onto the canvas.
         canvas.restoreToCount(saveCount);
      }

   }

   @Override
   public final void onSizeChanged(int w, int h, int oldW, int oldH) {
      super.onSizeChanged(w, h, oldW, oldH);
      // Only a width change marks both edges, because the gradient positions depend on the width.
      if (w != oldW) {
         fadeFlags |= FADING_EDGE_BOTH;
      }

   }

   @Override
   public final void setPadding(int left, int top, int right, int bottom) {
      // Padding is compared before super.setPadding so the old values are still the ones read;
      // only horizontal changes mark an edge.
      if (getPaddingLeft() != left) {
         fadeFlags |= FADING_EDGE_LEFT;
      }

      if (getPaddingRight() != right) {
         fadeFlags |= FADING_EDGE_RIGHT;
      }

      super.setPadding(left, top, right, bottom);
   }
}
