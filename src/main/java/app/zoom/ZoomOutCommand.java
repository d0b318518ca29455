/*
 * Builds a controller.zoomOut call from its arguments, with mode 4 and no callback: (0.5f, true)
 * gives "controller.zoomOut(0.5, true);".
 */
package app.zoom;

import execution.JsExecutionMode;

public final class ZoomOutCommand extends ControllerCommand {

    public final float zoom;
    public final boolean animated;

    public ZoomOutCommand(float zoom, boolean animated) {
        super("controller.zoomOut(" + zoom + ", " + animated + ");", new JsExecutionMode(4), null);
        this.zoom = zoom;
        this.animated = animated;
    }
}
