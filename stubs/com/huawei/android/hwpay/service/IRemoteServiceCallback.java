// Stand-in for the pay service app's callback interface, for an in-process binder.
package com.huawei.android.hwpay.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {
    void startActivity(String packageName, String className, int iCallingPid, Bundle req) throws RemoteException;

    /**
     * This Stub attaches no interface descriptor and has no asInterface, unlike generated AIDL
     * stubs.
     */
    abstract class Stub extends Binder implements IRemoteServiceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
