/*
 * Unchecked exception carrying an integer code, which is 0 when none is given.
 */
package app.errors;

public final class CodeRuntimeException extends RuntimeException {
    public final int code;


    public CodeRuntimeException(int code) {
        this.code = code;
    }

    public CodeRuntimeException() {
        this.code = 0;
    }
}
