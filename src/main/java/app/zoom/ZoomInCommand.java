/*
 * Builds a controller.zoomIn call from its arguments, with mode 3 and no callback: (2.0f, false)
 * gives "controller.zoomIn(2.0, false);".
 */
package app.zoom;

import execution.JsExecutionMode;

public final class ZoomInCommand extends ControllerCommand {

    public final float zoom;
    public final boolean animated;

    public ZoomInCommand(float zoom, boolean animated) {
        super("controller.zoomIn(" + zoom + ", " + animated + ");", new JsExecutionMode(3), null);
        this.zoom = zoom;
        this.animated = animated;
    }
}
