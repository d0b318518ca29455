package app.zoom;

import controller.ControllerPayload;

import functions.OneArgFunction;

public final class RawControllerCommand extends ControllerCommand {

    public RawControllerCommand(String script, ControllerPayload payload, OneArgFunction callback) {
        super(script, payload, callback);
    }
}
