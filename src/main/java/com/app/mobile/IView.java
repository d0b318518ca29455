/*
 * Declares what a view object exposes to other code: one bulk sync of many overlay, layout,
 * hit-area, pointer and shadow properties, child syncing, geometry and position queries, colors,
 * visibility, animation and detaching. Every parameter of doSync is passed separately rather than
 * as one object.
 */
package com.app.mobile;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.animation.Animation;

import androidx.annotation.Keep;

/**
 * The androidx Keep annotation keeps this interface and its members from being removed or renamed
 * when the code is shrunk.
 */
@Keep
public interface IView {
  void applyLayout();
  void detachNative();

  void doSync(boolean isLive, boolean isEnabled, boolean isClipped, boolean isFlagFlipped,
          boolean clearOverlay, int overlayBgColor, int overlayBorderColor, boolean clearStroke,
          float overlayStrokeWidth, boolean clearShadows, int overlayShadowColor, boolean clearGradient,
          float overlayGradientX1, float overlayGradientY1, float overlayGradientX2, float overlayGradientY2,
          boolean clearRotation, float overlayRotation, float overlayScaleX, boolean clearScrolling,
          float overlayScrollX, boolean clearOffset, float overlayOffsetX, float overlayOffsetY,
          boolean clearPadding, float overlayPaddingLeft, boolean clearContentOffset,
          boolean clearHitArea, float overlayHitLeft, float overlayHitTop,
          float overlayHitRight, float overlayHitBottom, boolean isFreeHitArea, Object overlayPickable,
          int[] toAllowEnablePointers, boolean clearPointerEvents,
          int overlayLayoutWidth, int overlayLayoutHeight, int overlayMinWidth, int overlayMinHeight,
          int overlayMaxWidth, boolean overlayWidthPercent,
          int overlayClipChildrenStyle, int overlayMarginLeft, int overlayMarginTop,
          int overlayMarginRight, boolean overlaySticky, int overlayVisibility, boolean clearShadowSpread,
          boolean overlayShadowBlur, boolean isOverlayAddSpace, float overlayAlpha,
          int overlayShadowOffsetX, boolean overlayIsDropShadow, boolean clearShadowBottom);

  void doSyncChildren(IView[] children);
  Animation getAnimation();
  int getBackgroundColor();
  int getBorderColor();
  /**
   * These getters return void and take the object to fill, so a caller can reuse one RectF or
   * PointF across calls.
   */
  void getBounds(RectF outRect);
  long getNativeView();
  void getPivot(PointF pivot);
  void getPosition(PointF outPoint);
  boolean isEnabledRecursive();
  void removeFromParent();
  void setAnimation(Animation animation);
  void setBackgroundColor(int color);
  void setBorderColor(int color);
  void setBounds(float x, float y, float width, float height);
  void setPosition(float x, float y);
  void setVisible(boolean visible);
  void traceViews(int depth);
}
