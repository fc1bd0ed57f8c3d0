/*
 * Stand-in for the Unicom one-key login SDK's bridge callback (not served): the loaded SDK calls its
 * own ResultListener type, which this handler forwards to the caller's ResultListener.
 */
package com.unicom.xiaowo.account.shield;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class LoginCallback implements InvocationHandler {
    private final ResultListener listener;

    public LoginCallback(UniAccountHelper helper, ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if ("onResult".equals(method.getName())) {
            listener.onResult((String) args[0]);
            return null;
        }
        if ("equals".equals(method.getName())) {
            return proxy == args[0];
        }
        return "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : toString();
    }
}
