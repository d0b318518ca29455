/*
 * Base for commands that carry a JavaScript snippet, a JsExecutionMode and a callback taking a
 * String. The zoom subclasses pass null for the callback.
 */
package app.zoom;

import execution.JsExecutionMode;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class ControllerCommand {

    public final String script;
    public final JsExecutionMode payload;
    public final Function1<String, Unit> callback;

    public ControllerCommand(String script, JsExecutionMode payload, Function1<String, Unit> callback) {
        this.script = script;
        this.payload = payload;
        this.callback = callback;
    }
}
