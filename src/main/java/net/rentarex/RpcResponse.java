package net.rentarex;

/**
 * A successful answer of the transport.
 */
public class RpcResponse {

    private final Object result;

    /**
     * Package-private, so only net.rentarex code such as HttpTransport can make one.
     */
    RpcResponse(Object result) {
        this.result = result;
    }

    /** The answer's body, as text. */
    public Object getResult() {
        return result;
    }
}
