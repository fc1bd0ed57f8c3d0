/*
 * Wraps a login SDK whose classes come from a DexClassLoader kept behind SdkLoader. init picks one
 * of two byte arrays read through SdkLoader, one from its assets stream and one from its cache
 * stream, and hands that array to SdkLoader. It then reflectively calls init on
 * com.unicom.xiaowo.login.UniAuthHelper inside the loaded code. login, getLoginPhone,
 * getLoginToken and getAccessCode share one pattern. Each reports "sdk load fail" to the listener
 * when SdkLoader.a() yields null. Otherwise each looks up UniAuthHelper and its ResultListener
 * interface through that loader and passes a dynamic proxy that wraps the caller's listener.
 */
package com.unicom.xiaowo.account.shield;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;

public class UniAccountHelper {  
    /**
     * Volatile lets the double-checked lock in getInstance publish a fully constructed object to
     * other threads.
     */
    private volatile static UniAccountHelper instance;  
  
    private UniAccountHelper() {  
    	
    }  
  
    public static UniAccountHelper getInstance() {  
        if (instance == null) {  
            synchronized (UniAccountHelper.class) {  
                if (instance == null) {  
                    instance = new UniAccountHelper();  
                }  
            }  
        }  
        return instance;  
    } 
    
	/**
	 * Returns 1 only when bytes 5 to 9 of both strings are equal. For example, "AAAAA12345B" and
	 * "ZZZZZ12345C" match. A string shorter than 10 bytes throws inside the loop and yields 0, as
	 * does any null argument.
	 */
	private static int matchSegment(String key, String local) {
		try {
			byte[] keyb = key.getBytes();
			byte[] localb = local.getBytes();
			for (int i = 0; i < 5; i++) {
				if (keyb[i + 5] != localb[i + 5]) {
					return 0;
				}
			}
			return 1;
		} catch (Exception e) {

		}
		return 0;
	}

    public boolean init(Context mContext, String appId, String appSecret) {
		// Loading proceeds only with a non-null context, non-empty appId and appSecret, and
		// SdkLoader.a() still null. A call made after a successful load therefore returns false
		// without reloading.
		int flag = 0;
		if (mContext != null) {
			if (TextUtils.isEmpty(appId)) {
				Log.e("uniaccount", "uniaccount:appId不能为空");
			} else if (TextUtils.isEmpty(appSecret)) {
				Log.e("uniaccount", "uniaccount:appSecret不能为空");
			} else if (SdkLoader.a() == null) {
				flag = 1;
			}
		}
		if (flag == 0) {
			return false;
		}

		boolean initResult = false;
		InputStream assetsIs = null;
		InputStream cacheIs = null;

		try {
			SdkLogger.a();
			assetsIs = SdkLoader.b(mContext);
			cacheIs = SdkLoader.c(mContext);
			if (assetsIs == null) {
				SdkLogger.b("assets sdk null");
			} else {
				byte[] assetsbt = SdkLoader.a(assetsIs);
				byte[] cachebt = SdkLoader.a(cacheIs);
				String assetsVersion = SdkLoader.a(assetsbt);
				String cacheVersion = SdkLoader.a(cachebt);
				boolean rsf = false;
				// The cache bytes win only when their string is non-empty, matches the assets
				// string at bytes 5 to 9, and is not lexicographically smaller. For example,
				// assets "AAAAA11111B" against cache "AAAAA11111C" compares negative, so rsf is
				// true and the cache bytes are used.
				if (!TextUtils.isEmpty(cacheVersion) && matchSegment(assetsVersion, cacheVersion) == 1
						&& assetsVersion.compareTo(cacheVersion) <= 0) {
					rsf = true;
				}
				SdkLogger.a("rsf:" + (rsf ? 1 : 0));
				if (!rsf) {
					SdkLoader.a(mContext, assetsbt);
				} else {
					SdkLoader.a(mContext, cachebt);
				}
				DexClassLoader c = SdkLoader.a(mContext);
				SdkLoader.a(mContext, c);

				if (SdkLoader.a() == null) {
					SdkLogger.b("sdk load fail");
				} else {
					SdkLogger.b("sdk load success");
					SdkLoader.d(mContext);
					// SdkLoader.e runs only when the assets bytes were chosen.
					if (!rsf) {
						SdkLoader.e(mContext);
					}

					try {
						DexClassLoader sdk = SdkLoader.a();
						if (sdk == null) {
							SdkLogger.b("sdk load fail");
						} else {
							Class<?> uniSSOHelperClaz = sdk.loadClass("com.unicom.xiaowo.login.UniAuthHelper");
							// getInstance is static, so the Class object passed as receiver is
							// ignored.
							Object obj = uniSSOHelperClaz.getMethod("getInstance").invoke(uniSSOHelperClaz);
							// The chosen source is passed as 1 for the cache bytes and 0 for the
							// assets bytes.
							uniSSOHelperClaz.getMethod("init", Context.class, String.class, String.class, int.class).invoke(obj, mContext, appId, appSecret, rsf ? 1 : 0);
						}
					} catch (Exception e1) {
						SdkLogger.b("initsdk error:" + e1.getMessage());
						SdkLoader.a((DexClassLoader)null);
					}
					// a failed reflective init has cleared the loader, and init then fails
					initResult = SdkLoader.a() != null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed separately, so a failure closing one still lets the other
			// close.
			if (assetsIs != null) {
				try {
					assetsIs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (cacheIs != null) {
				try {
					cacheIs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return initResult;
	} 
    
    public void login(Context mContext  , ResultListener listener) {
		if (SdkLoader.a() == null) {
			SdkLogger.b("sdk load fail");
			listener.onResult("sdk load fail");
		} else {
			// The callback is handed to Proxy.newProxyInstance as its invocation handler. Calls
			// the loaded SDK makes on its own ResultListener interface are routed to it together
			// with the caller's listener.
			LoginCallback callback = new LoginCallback(this, listener);

			try {
				DexClassLoader sdk = SdkLoader.a();
				Class<?> uniSSOHelperClaz = sdk.loadClass("com.unicom.xiaowo.login.UniAuthHelper");
				Class<?> resultListenerClass = sdk.loadClass("com.unicom.xiaowo.login.ResultListener");

				Object obj = uniSSOHelperClaz.getMethod("getInstance").invoke(uniSSOHelperClaz);
				// The proxy is created with the SDK's class loader, so it implements the
				// ResultListener type that UniAuthHelper.login expects.
				uniSSOHelperClaz.getMethod("login", Context.class, resultListenerClass)
						.invoke(obj, mContext, Proxy.newProxyInstance(sdk, new Class<?>[]{resultListenerClass}, callback));
			} catch (Exception e1) {
				SdkLogger.b("login error:" + e1.getMessage());
				listener.onResult("login error:" + e1.getMessage());
			}
		}
	}
    
    public void getLoginPhone(Context mContext  , ResultListener listener) {
		if (SdkLoader.a() == null) {
			SdkLogger.b("sdk load fail");
			listener.onResult("sdk load fail");
		} else {
			LoginPhoneCallback callback = new LoginPhoneCallback(this, listener);

			try {
				DexClassLoader sdk = SdkLoader.a();
				Class<?> uniSSOHelperClaz = sdk.loadClass("com.unicom.xiaowo.login.UniAuthHelper");
				Class<?> resultListenerClass = sdk.loadClass("com.unicom.xiaowo.login.ResultListener");

				Object obj = uniSSOHelperClaz.getMethod("getInstance").invoke(uniSSOHelperClaz);
				uniSSOHelperClaz.getMethod("getLoginPhone", Context.class, resultListenerClass)
						.invoke(obj, mContext, Proxy.newProxyInstance(sdk, new Class<?>[]{resultListenerClass}, callback));
			} catch (Exception e1) {
				SdkLogger.b("login error:" + e1.getMessage());
				listener.onResult("login error:" + e1.getMessage());
			}
		}
	}
    
    public void getLoginToken(Context mContext , String token , ResultListener listener) {
		if (SdkLoader.a() == null) {
			SdkLogger.b("sdk load fail");
			listener.onResult("sdk load fail");
		} else {
			LoginTokenCallback callback = new LoginTokenCallback(this, listener);

			try {
				DexClassLoader sdk = SdkLoader.a();
				Class<?> uniSSOHelperClaz = sdk.loadClass("com.unicom.xiaowo.login.UniAuthHelper");
				Class<?> resultListenerClass = sdk.loadClass("com.unicom.xiaowo.login.ResultListener");

				Object obj = uniSSOHelperClaz.getMethod("getInstance").invoke(uniSSOHelperClaz);
				uniSSOHelperClaz.getMethod("getLoginToken", Context.class,String.class,resultListenerClass)
						.invoke(obj, mContext,token, Proxy.newProxyInstance(sdk, new Class<?>[]{resultListenerClass}, callback));
			} catch (Exception e1) {
				// Failures in this method, getLoginPhone and getAccessCode are all reported with
				// the same "login error:" prefix.
				SdkLogger.b("login error:" + e1.getMessage());
				listener.onResult("login error:" + e1.getMessage());
			}
		}
	}

    public void getAccessCode(Context mContext  , ResultListener listener) {
		if (SdkLoader.a() == null) {
			SdkLogger.b("sdk load fail");
			listener.onResult("sdk load fail");
		} else {
			AccessCodeCallback callback = new AccessCodeCallback(this, listener);

			try {
				DexClassLoader sdk = SdkLoader.a();
				Class<?> uniSSOHelperClaz = sdk.loadClass("com.unicom.xiaowo.login.UniAuthHelper");
				Class<?> resultListenerClass = sdk.loadClass("com.unicom.xiaowo.login.ResultListener");

				Object obj = uniSSOHelperClaz.getMethod("getInstance").invoke(uniSSOHelperClaz);
				uniSSOHelperClaz.getMethod("getAccessCode", Context.class,resultListenerClass)
						.invoke(obj, mContext, Proxy.newProxyInstance(sdk, new Class<?>[]{resultListenerClass}, callback));
			} catch (Exception e1) {
				SdkLogger.b("login error:" + e1.getMessage());
				listener.onResult("login error:" + e1.getMessage());
			}
		}
	}

    public void setTimeout(int commonTimeout, int getPhoneTimeout,
			int getTokenTimeout) {
		try {
			DexClassLoader sdk = SdkLoader.a();
			if (sdk == null) {
				SdkLogger.b("sdk load fail");
			} else {
				Class<?> uniSSOHelperClaz = sdk
						.loadClass("com.unicom.xiaowo.login.UniAuthHelper");
				Object obj = uniSSOHelperClaz.getMethod("getInstance").invoke(
						uniSSOHelperClaz);
				uniSSOHelperClaz
						.getMethod(
								"setTimeout",
								new Class<?>[] { int.class, int.class, int.class })
						.invoke(obj, commonTimeout, getPhoneTimeout,
								getTokenTimeout);
			}
		} catch (Exception e1) {
			SdkLogger.b("initsdk error:" + e1.getMessage());

			// On failure, null is handed to SdkLoader.a, as init does after its reflective call
			// fails. After that, every method's null check reports "sdk load fail", and init's
			// flag check allows loading again.
			SdkLoader.a((DexClassLoader) null);
		}
	}
}
