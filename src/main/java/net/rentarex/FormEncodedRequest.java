/*
 * Sends a form-encoded RPC request and turns every failure into a RequestException. call builds
 * the HTTP request from the context's URL, method and body, adds fixed id, operationType, gzip and
 * per-call uuid headers followed by any configured headers, then blocks on the transport's future.
 * An interrupt or a cancellation gives code 13, and a null response or a cause that is not an
 * ApiError gives 9. An ApiError code is remapped before it is thrown.
 */
package net.rentarex;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public final class FormEncodedRequest extends BaseRequest{


    private RequestContext mContext;


    public FormEncodedRequest(RequestContext context, Method method,int id,String operationType, byte[] body, boolean canGzip) {
        super(method, id, operationType, body, "application/x-www-form-urlencoded", canGzip);
        this.mContext = context;
    }
    @Override
    public final Object call() {
        final String url = mContext.getUrl();
        HttpRequestBuilder builder = new HttpRequestBuilder(url);
        builder.setMethod(this.method);
        builder.setBody(body);
        builder.setContentType(contentType);
        builder.addHeader("id", String.valueOf(id));
        builder.addHeader("operationType", operationType);
        builder.addHeader("gzip", String.valueOf(mContext.isGzip()));

        // A new UUID is made on each call, so calling the same request object twice sends
        // different uuid headers.
        String uuid = UUID.randomUUID().toString();
        Header header = new BasicHeader("uuid", uuid);
        builder.addHeader(header);

        // Configured headers are added after the fixed ones. A null or empty list adds nothing.
        List<Header> headers = mContext.getConfig().getHeaders();
        if(headers!=null && !headers.isEmpty()){
            for(Header configHeader : headers){
                builder.addHeader(configHeader);
            }
        }

        try {
            // get() blocks the calling thread until the transport finishes.
            RpcResponse response = mContext.getTransport().execute(builder).get();
            if (response == null) {
                throw new RequestException(9, "response is null");
            }
            return response.getResult();
        } catch (InterruptedException e) {
            throw new RequestException(13, "", e);
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // Any cause that is not an ApiError, including no cause at all, is wrapped with code
            // 9.
            if ((cause == null) || (!(cause instanceof ApiError))) {
                throw new RequestException(9, "", e);
            }
            ApiError apiError = (ApiError) cause;
            // Convert error code.
            int errCode = apiError.getCode();
            // Codes 1 to 7 go up by one, 8 becomes 15 and 9 becomes 16, while any other code
            // passes through unchanged. For example, ApiError code 4 is rethrown as 5, and code 12
            // stays 12.
            switch (errCode) {
                case 1:
                    errCode = 2;
                    break;
                case 2:
                    errCode = 3;
                    break;
                case 3:
                    errCode = 4;
                    break;
                case 4:
                    errCode = 5;
                    break;
                case 5:
                    errCode = 6;
                    break;
                case 6:
                    errCode = 7;
                    break;
                case 7:
                    errCode = 8;
                    break;
                case 8:
                    errCode = 15;
                    break;
                case 9:
                    errCode = 16;
                    break;
                default:
                    break;
            }
            throw new RequestException(errCode, apiError.getErrorMessage());
        } catch (CancellationException e) {
            throw new RequestException(13, "", e);
        }
    }
}
