/*
 * Decides whether a menu popup may be shown or must be hidden, based on five flags. apply does
 * nothing unless attached is set. When none of the other flags blocks it, apply hooks the host's
 * dismissHandler to layout changes of the window's decor view and updates the popup. Otherwise it
 * starts hiding a popup that is showing.
 */
package com.app.mobile;

import android.view.Window;

public final class WindowLayoutController {
   public boolean animating;
   public boolean attached;
   public boolean enabled;
   public final MenuPopupController host;
   public boolean layoutChanged;
   public boolean suppressed;

   public WindowLayoutController(MenuPopupController host) {
      super();
      this.enabled = true;
      this.host = host;
   }

   public final void apply() {
      MenuPopupController host = this.host;
      LayoutChangeListener dismissHandler = host.dismissHandler;
      Window window = host.window;
      if(this.attached) {
         if(!this.layoutChanged && !this.suppressed && !this.animating && this.enabled) {
            // Removing the listener before adding it keeps exactly one registration when apply
            // runs repeatedly.
            window.getDecorView().removeOnLayoutChangeListener(dismissHandler);
            window.getDecorView().addOnLayoutChangeListener(dismissHandler);
            host.updatePopup();
            return;
         }

         OverflowPopup popup = host.popupView;
         if(popup.isShowing()) {
            // The popup is marked hidden before its hide animation starts, and its touch region is
            // emptied.
            popup.hidden = true;
            popup.hideAnimation.start();
            popup.touchRegion.setEmpty();
         }
      }
   }
}
