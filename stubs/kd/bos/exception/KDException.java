/*
 * Stand-in for the platform: the platform's exception, carrying an error code; the message is the
 * code's message with its arguments filled in.
 */
package kd.bos.exception;

import java.text.MessageFormat;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    private static String format(ErrorCode errorCode, Object... args) {
        String message = errorCode == null ? null : errorCode.getMessage();
        return message == null || args == null || args.length == 0 ? message : MessageFormat.format(message, args);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
