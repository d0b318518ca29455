/*
 * Builds and shows a floating action toolbar for a menu. Visible, enabled items, with submenus
 * flattened, become buttons in a main panel while they fit, and the rest go into an overflow list.
 * updatePopup reads menu, anchorBounds and itemClickListener from fields, so these must be set
 * before it is called. It rebuilds only when the flattened items' titles or icons differ from
 * lastMenuItems or dirty is set. It then shows the popup, or moves a showing one when anchorBounds
 * differs from lastBounds.
 */
package com.app.mobile;

import akcl.dev.grm.R;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;

import androidx.appcompat.view.menu.MenuBuilder;

public final class MenuPopupController
{
    /**
     * One shared listener is the default until a caller assigns itemClickListener.
     */
    public static final NoOpMenuItemClickListener DEFAULT_CLICK_LISTENER = new NoOpMenuItemClickListener();

    public final OverflowPopup popupView;
    public final Window window;
    public final Rect anchorBounds;
    /**
     * Holds the anchor bounds from the previous updatePopup. A difference makes a showing popup
     * move.
     */
    public final Rect lastBounds;
    public ArrayList<Object> lastMenuItems;
    public MenuBuilder menu;
    /**
     * Starting true forces the first build. Without it, an empty menu would produce an empty list
     * equal to the empty lastMenuItems and nothing would be built.
     */
    public boolean dirty;
    public MenuItem.OnMenuItemClickListener itemClickListener;
    public final LayoutChangeListener dismissHandler;

    public MenuPopupController(App anchor, Window chrome, View context)
    {
        anchorBounds = new Rect();
        lastBounds = new Rect();
        lastMenuItems = new ArrayList<Object>();
        dirty = true;
        itemClickListener = MenuPopupController.DEFAULT_CLICK_LISTENER;
        dismissHandler = new LayoutChangeListener(this);
        window = chrome;
        popupView = new OverflowPopup(anchor, context);
    }

    /**
     * Returns an unstarted 100 ms fade of alpha from 1 to 0 that begins after delay ms and reports
     * to callback.
     */
    public static AnimatorSet createFadeAnimator(ViewGroup view, int delay, AnimatorListenerAdapter callback)
    {
        final AnimatorSet animatorSet = new AnimatorSet();
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{1.0f, 0.0f});
        animatorSet.playTogether(fadeOut.setDuration(100L));
        animatorSet.setStartDelay(delay);
        animatorSet.addListener(callback);
        return animatorSet;
    }

    /**
     * Recurses depth-first, so a submenu's items take the place of their parent entry. A hidden or
     * disabled parent drops its whole submenu, and a null menu gives an empty list.
     */
    public static ArrayList<MenuItem> collectMenuItems(Menu menu) {
        final ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        for (int i = 0; menu != null && i < menu.size(); ++i) {
            final MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.isEnabled()) {
                final SubMenu subMenu = item.getSubMenu();
                if (subMenu == null) {
                    list.add(item);
                } else {
                    list.addAll(collectMenuItems(subMenu));
                }
            }
        }
        return list;
    }

    /**
     * Each item becomes its Drawable if icon-only and its title otherwise. This list is what
     * updatePopup compares with equals to detect a changed menu.
     */
    public static ArrayList<Object> toTitlesOrIcons(ArrayList<MenuItem> items) {
        final ArrayList<Object> list = new ArrayList<Object>();
        for (final MenuItem menuItem : items) {
            if (isIconOnly(menuItem)) {
                list.add(menuItem.getIcon());
            }
            else {
                list.add(menuItem.getTitle());
            }
        }
        return list;
    }

    /**
     * An item with a title is treated as text even if it also has an icon.
     */
    public static boolean isIconOnly(MenuItem menuItem) {
        return TextUtils.isEmpty(menuItem.getTitle()) && menuItem.getIcon() != null;
    }

    public final void updatePopup() {
        final ArrayList<MenuItem> collectMenuItems = collectMenuItems(menu);
        final boolean equals = lastMenuItems.equals(toTitlesOrIcons(collectMenuItems));
        final OverflowPopup popup = this.popupView;
        if (!equals || dirty) {
            // A popup still on screen starts its dismiss animation and clears its touch region
            // before the layout is torn down.
            if (!popup.dismissed) {
                popup.hidden = false;
                popup.dismissed = true;
                popup.hideAnimation.cancel();
                popup.dismissAnimation.start();
                popup.touchRegion.setEmpty();
            }
            final LayoutSnapshot overflowButtonSize = popup.overflowButtonSize;
            popup.menuItemClickListener = itemClickListener;
            popup.cancelAnimations();
            popup.overflowSize = null;
            popup.itemSize = null;
            popup.showOverflow = false;
            final ToolbarLayout mainPanel = popup.collapsedButton;
            mainPanel.removeAllViews();
            final PopupOverflowListView overflowPanel = popup.listView;
            final ListAdapter adapter = overflowPanel.getAdapter();
            if (adapter instanceof ArrayAdapter) {
                ((ArrayAdapter) adapter).clear();
            }
            overflowPanel.setAdapter(adapter);
            popup.container.removeAllViews();
            final View parent = popup.anchor;
            final Rect visibleFrame = popup.windowFrame;
            parent.getWindowVisibleDisplayFrame(visibleFrame);
            // Example: a 1080 px frame with 16 px margins leaves 1048 px, and a preferred width of
            // 800 caps maxWidth at 800.
            final int availableWidth = visibleFrame.width()
                    - parent.getResources().getDimensionPixelSize(R.dimen.st_horizontal_margin) * 2;
            final int maxWidth = Math.min(parent.getResources().getDimensionPixelSize(R.dimen.st_preferred_width),
                    availableWidth);
            final LinkedList<MenuItem> remaining = new LinkedList<MenuItem>(collectMenuItems);
            mainPanel.removeAllViews();
            mainPanel.setPadding(0, 0, 0, 0);
            int remainingWidth = maxWidth;
            boolean isFirstItem = true;
            // Items go to the main panel while they fit; the rest end up in the overflow list.
            while (!remaining.isEmpty()) {
                final MenuItem item = remaining.peek();
                int itemMaxWidth;
                // With more than one item, each button is capped to leave room for the overflow
                // button, since some items may overflow.
                if (collectMenuItems.size() > 1) {
                    itemMaxWidth = maxWidth - overflowButtonSize.width;
                } else {
                    itemMaxWidth = maxWidth;
                }
                final Context context = popup.context;
                View view;
                if (isIconOnly(item)) {
                    view = LayoutInflater.from(context).inflate(R.layout.st_popup_menu_image_button, null);
                    ((ImageButton) view.findViewById(R.id.st_menu_item_image_button)).setImageDrawable(item.getIcon());
                } else {
                    final Button button = (Button) LayoutInflater.from(context).inflate(R.layout.st_popup_menu_button, null);
                    view = button;
                    button.setText(item.getTitle());
                    view.setContentDescription(item.getTitle());
                    button.setEllipsize(TextUtils.TruncateAt.END);
                    button.setMaxWidth(itemMaxWidth);
                }
                // The first item gets 1.5 times its left padding and the last remaining item 1.5
                // times its right padding. A single item gets both.
                if (isFirstItem) {
                    view.setPadding((int) (view.getPaddingLeft() * 1.5), view.getPaddingTop(), view.getPaddingRight(),
                            view.getPaddingBottom());
                    isFirstItem = false;
                }
                if (remaining.size() == 1) {
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), (int) (view.getPaddingRight() * 1.5),
                            view.getPaddingBottom());
                }
                // measure(0, 0) is UNSPECIFIED in both directions, so this gives the natural
                // width, which is then capped at itemMaxWidth.
                view.measure(0, 0);
                final int itemWidth = Math.min(view.getMeasuredWidth(), itemMaxWidth);
                // Example: with remainingWidth 300, an overflow button 48 wide and an item 260
                // wide, the item does not fit beside the button (260 > 252). As the last item it
                // still fits (260 ≤ 300). Otherwise the loop stops, the panel reserves right
                // padding for the button, and this item and all later ones overflow.
                final boolean fitsBesideOverflowButton = itemWidth <= remainingWidth - overflowButtonSize.width;
                final boolean isLastAndFits = remaining.size() == 1 && itemWidth <= remainingWidth;
                if (!fitsBesideOverflowButton && !isLastAndFits) {
                    mainPanel.setPadding(0, 0, overflowButtonSize.width, 0);
                    break;
                }
                View clickTarget;
                if (isIconOnly(item)) {
                    clickTarget = view.findViewById(R.id.st_menu_item_image_button);
                } else {
                    clickTarget = view;
                }
                // Each click target carries its MenuItem as a tag and shares the popup's single
                // click handler. For icon items this is the inner image button, not the inflated
                // wrapper.
                clickTarget.setTag(item);
                clickTarget.setOnClickListener(popup.itemClickHandler);
                mainPanel.addView(view);
                final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Fixing the width to the capped value keeps the panel's total in line with the
                // remainingWidth budget.
                layoutParams.width = itemWidth;
                view.setLayoutParams(layoutParams);
                remainingWidth -= itemWidth;
                remaining.pop();
            }
            // The panel must be detached here, because it is measured on its own before it is
            // placed.
            if (mainPanel.getParent() != null) {
                throw new IllegalStateException();
            }
            mainPanel.measure(0, 0);
            popup.itemSize = new LayoutSnapshot(mainPanel.getMeasuredWidth(), mainPanel.getMeasuredHeight(), 0);
            // Overflowed items are copied into the adapter in their menu order.
            if (!remaining.isEmpty()) {
                final int size = remaining.size();
                final ArrayAdapter overflowAdapter = (ArrayAdapter) overflowPanel.getAdapter();
                overflowAdapter.clear();
                for (int i = 0; i < size; i++) {
                    overflowAdapter.add(remaining.get(i));
                }
                overflowPanel.setAdapter(overflowAdapter);
                // When opening upwards the list starts at the top; otherwise it sits below the
                // overflow button's height.
                if (popup.openOverflowUpwards) {
                    overflowPanel.setY(0.0F);
                } else {
                    overflowPanel.setY(overflowButtonSize.height);
                }
                final int count = overflowPanel.getAdapter().getCount();
                int overflowWidth = 0;
                for (int i = 0; i < count; i++) {
                    final MenuItem item = (MenuItem) overflowPanel.getAdapter().getItem(i);
                    // Rather than inflating a view per item, the overflow width is found by
                    // reusing the two views held in menuOwner's trustAnchors and pathValidator
                    // fields. Each item is measured and the widest kept.
                    final TrustChainValidator measureViews = popup.menuOwner;
                    final TextView textView = (TextView) measureViews.trustAnchors;
                    View view = textView;
                    final View imageView = (View) measureViews.pathValidator;
                    if (isIconOnly(item)) {
                        ((ImageView) imageView.findViewById(R.id.st_menu_item_image_button)).setImageDrawable(item.getIcon());
                        view = imageView;
                    } else {
                        textView.setText(item.getTitle());
                    }
                    view.measure(0, 0);
                    overflowWidth = Math.max(view.getMeasuredWidth(), overflowWidth);
                }
                // The overflow panel is never narrower than the overflow button.
                final int width = Math.max(overflowWidth, overflowButtonSize.width);
                final int height = popup.computeListHeight(4);
                popup.overflowSize = new LayoutSnapshot(width, height, 0);
                OverflowPopup.setFixedSize(overflowPanel, width, height);
            }
            popup.updateSize();
            // This is stored only after a rebuild, so the next call compares against the layout
            // actually built.
            lastMenuItems = toTitlesOrIcons(collectMenuItems);
        }
        final boolean interactive = popup.isShowing();
        final Point coordinates = popup.offset;
        final PopupWindow popupWindow = popup.popupWindow;
        // When hidden, the popup resets its flags, cancels every animation, positions against
        // anchorBounds, rebuilds its children, and shows at the computed offset with its show
        // animation.
        if (!interactive) {
            if (!popup.isShowing()) {
                popup.hidden = false;
                popup.dismissed = false;
                popup.dismissAnimation.cancel();
                popup.hideAnimation.cancel();
                popup.cancelAnimations();
                popup.positionPopup(anchorBounds);
                popup.rebuildChildren();
                popupWindow.showAtLocation(popup.anchor, Gravity.NO_GRAVITY, coordinates.x, coordinates.y);
                popup.showAnimation.start();
            }
        }
        else if (!lastBounds.equals(anchorBounds) && popup.isShowing() && popupWindow.isShowing()) {
            popup.cancelAnimations();
            popup.positionPopup(anchorBounds);
            popup.rebuildChildren();
            popupWindow.update(coordinates.x, coordinates.y, popupWindow.getWidth(), popupWindow.getHeight());
        }
        // dirty is cleared and the bounds recorded on every call, whether or not anything was
        // rebuilt.
        dirty = false;
        lastBounds.set(anchorBounds);
    }
}
