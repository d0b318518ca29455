/*
 * Passes a caller-supplied script, execution mode and callback to the base command unchanged.
 */
package app.zoom;

import execution.JsExecutionMode;

import kotlin.jvm.functions.Function1;

public final class RawControllerCommand extends ControllerCommand {

    public RawControllerCommand(String script, JsExecutionMode payload, Function1 callback) {
        super(script, payload, callback);
    }
}
