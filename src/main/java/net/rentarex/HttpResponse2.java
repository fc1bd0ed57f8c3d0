package net.rentarex;

/**
 * A successful answer of the transport.
 */
public class HttpResponse2 {

    private final Object result;

    HttpResponse2(Object result) {
        this.result = result;
    }

    /** The answer's body, as text. */
    public Object getResult() {
        return result;
    }
}
