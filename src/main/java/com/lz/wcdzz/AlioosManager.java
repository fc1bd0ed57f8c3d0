/*
 * Uploads a local image to an Alibaba Cloud OSS bucket under a headIcon/ key and reports the
 * outcome to Lua. A caller first runs init to build the shared OSS client, then setFilePath to
 * choose the local file and object key, then putObject. putObject hands the blocking upload in
 * putObjectFromLocalFile to a new thread. All state lives in static fields, so every instance from
 * getInstance or the public constructor sees the same client, paths and key. Calling putObject or
 * DeleteObject before init leaves the client null.
 */
package com.lz.wcdzz;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.net.HttpURLConnection;

public class AlioosManager {
	
	private static final String accessKey = "YOUR_ACCESS_KEY_ID";
	private static final String screctKey = "YOUR_ACCESS_KEY_SECRET";
	private static final String endpoint = "https://oss-cn-shanghai.aliyuncs.com"; //上传oos中心，华东
	private final String TAG = "AlioosManager=";
	/**
	 * Created on the first getInstance call; the public constructor can still make more instances,
	 * and they share the static state.
	 */
	private static AlioosManager instance = null;
	private static Activity activity = null;
	private static Context ctx;
	private static final String bucket = "wc-picture";
	/**
	 * Local file read by putObjectFromLocalFile and deleted when an upload fails; setFilePath
	 * replaces it together with object.
	 */
	private static	String filePath = "/storage/sdcard/1.jpg";
	private static final String downloadObject = "headIcon/test.png";
	
	private static String headIconPath;
	
	/**
	 * OSS key used by both upload and delete; setFilePath rewrites it to headIcon/ plus the file
	 * name.
	 */
	private static String object = "headIcon/test.png";//上传对象

	public AlioosManager(){}
	
	public static AlioosManager getInstance() {
		if(instance == null) {
			instance = new AlioosManager();
		}
		
		return instance;
	}
	
	/**
	 * Must run before any upload or delete, because it is the only method here that assigns the
	 * oss client; calling it again replaces the client.
	 */
	public void init(Activity act) {
		activity = act;
		
		OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKey, screctKey);
		
		
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
		conf.setMaxErrorRetry(5); // 失败后最大重试次数5次
		
		OSSLog.enableLog();
		
		// When the oss.endpoint system property is set, it overrides the default Shanghai
		// endpoint; the client gets the application context rather than the activity itself.
		oss = new OSSClient(act.getApplicationContext(), System.getProperty("oss.endpoint", endpoint), credentialProvider, conf);
		
		
	}
	
	public void setFilePath(String path,String fname) {
		Log.d(TAG, "path" + path);
		
		// Example: path "/sdcard/img" and fname "a.png" give filePath "/sdcard/img/a.png" and
		// object "headIcon/a.png", so the remote key keeps only the file name.
		filePath = path+"/"+fname;
		object = "headIcon/"+fname;
	}
	
	public void PublicSecurityEndpointSample(){
	    
		String endpoint = "https://oss-cn-hangzhou.aliyuncs.com";
		OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKey, screctKey);
		OSSClient oss = new OSSClient(ctx, endpoint, credentialProvider);
		
		
		
		// 构造下载文件请求
		
		GetObjectRequest get = new GetObjectRequest(bucket, downloadObject);
	
	}
	
	
	
	private static OSS oss = null;
	
	public void putObject() {
		Log.d(TAG, "putObje");
		
		
		// The upload is a blocking network call, so it runs off the caller's thread; no handle to
		// the thread is kept, and the result arrives only through the Lua callback.
		new Thread(new Runnable(){
			public void run(){
				putObjectFromLocalFile();
			}
		}).start();
	}
	
	public void getObject() {
		
		
		new Thread(new Runnable(){
			public void run(){
			}
		}).start();
	}
	
	
	
	public boolean DeleteFile(String filePath) {
        // Returns true as soon as a regular file exists, whatever delete() reports; directories
        // and missing paths return false.
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {//只删除文件
            file.delete();// 删除文件
            return true;
        }
        return false;
    }
	
	

	/**保存头像路径 */
	public void setHeadIconSavePath(String localPath) {
		// Kept apart from filePath; getHeadIconPath returns null until this has been called.
		headIconPath = localPath;
	}
	
	/**获取头像路径 */
	public String getHeadIconPath() {
		return headIconPath;
	}
	
	
	/**
	 * Deletes whatever key object currently holds and blocks the calling thread until OSS replies.
	 * Success is logged only for HTTP 204, and client or service failures are caught and logged,
	 * so the caller gets no result back.
	 */
	public void DeleteObject() {
		final ObjectMetadata meta = new ObjectMetadata();
	    meta.setContentType("application/octet-stream");
	    
	    try {
	    	Log.d("DeleteObject _bucket=", bucket);
	    	Log.d("DeleteObject uploadObject=", object);
	        DeleteObjectRequest delete = new DeleteObjectRequest(bucket, object);
	        DeleteObjectResult deleteResult = oss.deleteObject(delete);
	        if (deleteResult.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
	            Log.d("CopyAndDeleteObject", "Success.");
	        }
	    } catch (ClientException clientException) {
	        // 本地异常如网络异常等
	        clientException.printStackTrace();
	    } catch (ServiceException serviceException) {
	        // 服务异常
	        Log.e("ErrorCode", serviceException.getErrorCode());
	        Log.e("RequestId", serviceException.getRequestId());
	        Log.e("HostId", serviceException.getHostId());
	        Log.e("RawMessage", serviceException.getRawMessage());
	    }
	}
	
	
	// 同步上传本地文件filePath到bucket中的object，结果通知Lua
		public void putObjectFromLocalFile() {

			// The bucket, key and local path are read from the static fields at this moment, so a
			// setFilePath call made after this line does not affect this upload.
			PutObjectRequest put = new PutObjectRequest(bucket, object, filePath);
			
			 try {
			     PutObjectResult putResult = oss.putObject(put);

			     Log.d("PutObject", "UploadSuccess");

			     Log.d("ETag", putResult.getETag());
			     Log.d("RequestId", putResult.getRequestId());
			     PublicUtil.doLuaFunction("onOpenPhoto", "UploadSuccess");
			 } catch (ClientException e) {
			     // 本地异常如网络异常等
			     Log.d("PutObject", "UploadFailed");
			     e.printStackTrace();
			     PublicUtil.doLuaFunction("onOpenPhoto", "UploadFailed");
			     // A failed upload also removes the local source, so a retry needs a new file at
			     // filePath.
			     AlioosManager.getInstance().DeleteFile(filePath);
			 } catch (ServiceException e) {
			     // 服务异常
			     Log.e("RequestId", e.getRequestId());
			     Log.e("ErrorCode", e.getErrorCode());
			     Log.e("HostId", e.getHostId());
			     Log.e("RawMessage", e.getRawMessage());
			     PublicUtil.doLuaFunction("onOpenPhoto", "UploadFailed");
			     AlioosManager.getInstance().DeleteFile(filePath);
			 }
		    
		}
	
	
}
