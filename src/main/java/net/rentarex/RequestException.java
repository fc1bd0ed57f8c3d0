package net.rentarex;

/**
 * A failed request, with the code FormEncodedRequest gives it.
 */
public class RequestException extends RuntimeException {

    private final int code;

    public RequestException(int code, String message) {
        // getCause is null for this form.
        this(code, message, null);
    }

    public RequestException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
