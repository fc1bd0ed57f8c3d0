package cn.m4399.operate.util;

import org.apache.http.Header;

import java.io.File;
import java.io.FileNotFoundException;

import cn.m4399.operate.stats.SdkContext;
import cn.m4399.recharge.thirdparty.http.AsyncHttpResponseHandler;
import cn.m4399.recharge.thirdparty.http.RequestParams;
import cn.m4399.recharge.utils.common.Logger;
import sdk.net.http.client.HttpClientImpl;

/**
 * Uploads one file as soon as it is made, and deletes the file once the server has it.
 */
public class FileUploader {

    /**
     * The upload starts from the constructor, and the object keeps nothing for later.
     */
    public FileUploader(String url, final File file) {
        RequestParams params = new RequestParams();
        params.put("device", SdkContext.getInstance().getDevice());
        try {
            // A missing file is only logged, and nothing is sent.
            params.put("file", file);
        } catch (FileNotFoundException e) {
            Logger.warn("upload %s: %s", file, e.getMessage());
            return;
        }
        new HttpClientImpl().post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                // The file is deleted only after a successful upload, so a failed upload leaves it
                // in place.
                if (!file.delete()) {
                    Logger.warn("could not delete uploaded %s", file);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // On failure the file is left as it was.
                Logger.debug("upload %s failed: %d", file, statusCode);
            }
        });
    }
}
