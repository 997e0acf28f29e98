// Stand-in for the pay service app's service interface, for an in-process binder.
package com.huawei.android.hwpay.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IHuaweiPayService extends IInterface {
    String pay(Map<String, Object> payInfo, IRemoteServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IHuaweiPayService {
        private static final String DESCRIPTOR = IHuaweiPayService.class.getName();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IHuaweiPayService asInterface(IBinder binder) {
            // A remote binder gives null here, whereas generated AIDL stubs wrap it in a proxy.
            return binder == null ? null : (IHuaweiPayService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
