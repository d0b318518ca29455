/*
 * Contract for turning bytes into a string, plus four shared constants that are created when the
 * interface is first initialized.
 */
package app.tables;

import actions.IndexedAction;

import handlers.IndexedHandler;

import lambdas.IndexedLambda;

import app.integration.MultiServiceAdapter;

public interface Encoder {
    MultiServiceAdapter encoderCacheH = new MultiServiceAdapter(16);
    IndexedLambda encoderCacheI = new IndexedLambda(17);
    IndexedHandler encoderCacheJ = new IndexedHandler(17);
    IndexedAction encoderCacheK = new IndexedAction(17);

    String encode(byte[] data);
}
