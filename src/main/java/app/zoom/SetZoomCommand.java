/*
 * Builds a controller.setZoom call from its arguments, with mode 2 and no callback: (1.5f, true)
 * gives "controller.setZoom(1.5, true);".
 */
package app.zoom;

import execution.JsExecutionMode;

public final class SetZoomCommand extends ControllerCommand {

    public final float zoom;
    public final boolean animated;

    public SetZoomCommand(float zoom, boolean animated) {
        super("controller.setZoom(" + zoom + ", " + animated + ");", new JsExecutionMode(2), null);
        this.zoom = zoom;
        this.animated = animated;
    }
}
