/*
 * Contract for turning a string into bytes, with three shared constants created when the interface
 * is first initialized.
 */
package app.tables;

import actions.IndexedAction;

import encoding.DecodingException;

import handlers.IndexedHandler;

import lambdas.IndexedLambda;

public interface Decoder {
    IndexedLambda stringCache = new IndexedLambda(16);
    IndexedHandler byteCache = new IndexedHandler(16);
    IndexedAction encoderCache = new IndexedAction(16);

    /**
     * Signals bad input by throwing DecodingException rather than returning null.
     */
    byte[] decode(String str) throws DecodingException;
}
