/*
 * Toggles an OverflowPopup between its collapsed and open overflow states on each button click. A
 * click swaps in the button's animated vector icon and starts it, rebuilds the toolbar's reusable
 * open or close AnimationSet from three new child animations, starts that set on the container and
 * flips showOverflow. The collapsed button and the list view are changed alongside with view
 * property animations. showOverflow alone picks the branch, and it is flipped right after the set
 * starts.
 */
package com.app.mobile;

import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

public final class ModeToggleListener implements View.OnClickListener
{
    public final OverflowPopup toolbar;

    public final ImageButton button;

    public ModeToggleListener(final OverflowPopup toolbar, final ImageButton button)
    {
        this.toolbar = toolbar;
        this.button = button;
    }

    @Override
    public void onClick(final View v)
    {
        final OverflowPopup toolbar = this.toolbar;
        final ImageView button = this.button;
        final Drawable arrowAnimIcon = toolbar.arrowAnimIcon;
        final Interpolator arrowSlideOut = toolbar.arrowSlideOut;
        final View listView = toolbar.listView;
        final View collapsedButton = toolbar.collapsedButton;
        final ExponentialInterpolator listMeasurer = toolbar.listMeasurer;
        final View overflowButton = toolbar.overflowButton;
        final View container = toolbar.container;
        final Interpolator arrowSlideIn = toolbar.arrowSlideIn;
        final Drawable overflowAnimIcon = toolbar.overflowAnimIcon;
        if (toolbar.showOverflow)
        {
            button.setImageDrawable(overflowAnimIcon);
            ((AnimatedVectorDrawable)overflowAnimIcon).start();
            // The closing branch passes 1 to SlideAnimation2 and ViewResizeAnimation and 0 to
            // SlideAnimation, and the opening branch passes the reverse.
            final AnimationSet animation = toolbar.closeOverflowAnimation;
            final int parentWidth = toolbar.itemSize.width;
            final int childWidth = container.getWidth();
            final float fromXDelta = container.getX();
            final float toXDelta = container.getWidth() + container.getX();
            Animation child = new SlideAnimation2(toolbar, parentWidth, childWidth, fromXDelta, toXDelta, 1);
            final int parentHeight = toolbar.itemSize.height;
            final int childHeight = container.getHeight();
            // When closing, height is anchored at the container's bottom edge (y plus height);
            // opening uses its top edge.
            final float parentTop = (container.getY() + container.getHeight());
            Animation child1 = new ViewResizeAnimation(toolbar, parentHeight, childHeight, parentTop, 1);
            final float startOffset = overflowButton.getX();
            final float endOffset;
            // The overflow button moves by the container width minus the button width, to the
            // right in left-to-right layouts and to the left in RTL. Example: x 20, container 300
            // and button 48 give 272 left-to-right and -232 in RTL.
            if (toolbar.isRtl())
            {
                endOffset = startOffset - childWidth + overflowButton.getWidth();
            }
            else
            {
                endOffset = startOffset + childWidth - overflowButton.getWidth();
            }
            Animation child2 = new SlideAnimation(toolbar, startOffset, endOffset, childWidth, 0);
            child.setInterpolator(arrowSlideIn);
            child.setDuration(toolbar.computeAnimDuration());
            child1.setInterpolator(listMeasurer);
            child1.setDuration(toolbar.computeAnimDuration());
            child2.setInterpolator(arrowSlideIn);
            child2.setDuration(toolbar.computeAnimDuration());
            // The set is reused between clicks, so its old children are cleared before the new
            // ones are added.
            animation.getAnimations().clear();
            animation.addAnimation(child);
            animation.addAnimation(child1);
            animation.addAnimation(child2);
            container.startAnimation(animation);
            toolbar.showOverflow = false;
            // Closing fades the collapsed button in over 100 ms and the list out over 150 ms.
            collapsedButton.animate().alpha(1f).withLayer().setInterpolator(toolbar.dismissMotion).setDuration(100).start();
            listView.animate().alpha(0f).withLayer().setInterpolator(arrowSlideOut).setDuration(150).start();
        }
        else
        {
            button.setImageDrawable(arrowAnimIcon);
            ((AnimatedVectorDrawable)arrowAnimIcon).start();
            final AnimationSet animation = toolbar.openOverflowAnimation;
            final LayoutSnapshot sizes = toolbar.overflowSize;
            final int parentWidth = sizes.width;
            final int parentHeight = sizes.height;
            final int childWidth = container.getWidth();
            final int childHeight = container.getHeight();
            final float parentTop = container.getY();
            final float fromXDelta = container.getX();
            final float toXDelta = container.getWidth() + container.getX();
            Animation child = new SlideAnimation2(toolbar, parentWidth, childWidth, fromXDelta, toXDelta, 0);
            Animation child1 = new ViewResizeAnimation(toolbar, parentHeight, childHeight, parentTop, 0);
            final float fromOffset = overflowButton.getX();
            final float toOffset;
            // Opening moves the button by the overflow width minus the button width, in the
            // opposite direction to closing: to the left in left-to-right layouts and to the right
            // in RTL.
            if (toolbar.isRtl())
            {
                toOffset = fromOffset + parentWidth - overflowButton.getWidth();
            }
            else
            {
                toOffset = fromOffset - parentWidth + overflowButton.getWidth();
            }
            Animation child2 = new SlideAnimation(toolbar, fromOffset, toOffset, childWidth, 1);

            child.setInterpolator(listMeasurer);
            child.setDuration(toolbar.computeAnimDuration());
            child1.setInterpolator(arrowSlideIn);
            child1.setDuration(toolbar.computeAnimDuration());
            child2.setInterpolator(arrowSlideIn);
            child2.setDuration(toolbar.computeAnimDuration());
            animation.getAnimations().clear();
            animation.addAnimation(child);
            animation.addAnimation(child1);
            animation.addAnimation(child2);
            container.startAnimation(animation);
            toolbar.showOverflow = true;
            collapsedButton.animate().alpha(0f).withLayer().setInterpolator(arrowSlideOut).setDuration(250).start();
            // The list is made fully opaque at once instead of fading in, while the collapsed
            // button fades out over 250 ms.
            listView.setAlpha(1f);
        }
    }
}
