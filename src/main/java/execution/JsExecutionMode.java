/*
 * How a JS controller command is queued by the map WebView: the mode value (0..3) is set by each
 * command (e.g. 1 for markers and raw commands, 2 for setZoom, 3 for zoomIn/zoomOut) and read when
 * the command queue is reduced. Also named ControllerPayload, ScriptRunner (app.runner/app.script)
 * and dg.JsExecutionMode in the map files.
 */
package execution;

public final class JsExecutionMode {
    public final int mode;

    public JsExecutionMode(int mode) {
        this.mode = mode;
    }
}
