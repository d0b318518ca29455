package app.zoom;

import controller.ControllerPayload;

import functions.OneArgFunction;

public abstract class ControllerCommand {

    public final String script;
    public final ControllerPayload payload;
    public final OneArgFunction callback;

    public ControllerCommand(String script, ControllerPayload payload, OneArgFunction callback) {
        this.script = script;
        this.payload = payload;
        this.callback = callback;
    }
}
