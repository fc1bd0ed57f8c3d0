package net.rentarex;

import java.lang.reflect.Method;

/**
 * One call of an RPC interface method: what a subclass sends and how, run by call().
 */
public abstract class BaseRequest {

    /**
     * These are all set once in the constructor. Subclasses can read them but cannot reassign
     * them.
     */
    protected final Method method;
    protected final int id;
    protected final String operationType;
    protected final byte[] body;
    protected final String contentType;
    protected final boolean canGzip;

    /**
     * body and contentType are kept as given. Nothing is checked or copied here.
     */
    public BaseRequest(Method method, int id, String operationType, byte[] body, String contentType, boolean canGzip) {
        this.method = method;
        this.id = id;
        this.operationType = operationType;
        this.body = body;
        this.contentType = contentType;
        this.canGzip = canGzip;
    }

    /** Sends the request and returns its result. */
    public abstract Object call();
}
