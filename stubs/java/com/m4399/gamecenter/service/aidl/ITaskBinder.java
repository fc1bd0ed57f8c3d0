/*
 * Stand-in for the game-center app's AIDL interface (com.m4399.gamecenter.service.aidl), written
 * by hand as the AIDL compiler would make it: the SDK binds the app's channel service to ask for
 * its udid. The app is not on this device, so no service answers and the SDK's wait runs out.
 */
package com.m4399.gamecenter.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITaskBinder extends IInterface {
    void registerCallback(ISdkTaskCallback callback) throws RemoteException;

    void unregisterCallback(ISdkTaskCallback callback) throws RemoteException;

    void getGameBoxUdId() throws RemoteException;

    abstract class Stub extends Binder implements ITaskBinder {
        static final String DESCRIPTOR = "com.m4399.gamecenter.service.aidl.ITaskBinder";

        public static ITaskBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITaskBinder ? (ITaskBinder) local : new Proxy(binder);
        }

        private static class Proxy implements ITaskBinder {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, IInterface arg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code != 3) {
                        data.writeStrongBinder(arg == null ? null : arg.asBinder());
                    }
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + code - 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(ISdkTaskCallback callback) throws RemoteException {
                call(1, callback);
            }

            public void unregisterCallback(ISdkTaskCallback callback) throws RemoteException {
                call(2, callback);
            }

            public void getGameBoxUdId() throws RemoteException {
                call(3, null);
            }
        }
    }
}
