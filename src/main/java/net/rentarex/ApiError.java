package net.rentarex;

/**
 * The server refused a request: its code (the HTTP status) and its message (the answer's body).
 */
public class ApiError extends Exception {

    private final int code;
    private final String errorMessage;

    public ApiError(int code, String errorMessage) {
        // The exception message joins both parts, e.g. "404 page missing".
        super(code + " " + errorMessage);
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
