/*
 * Stand-in for the hidden framework interface android.content.pm.IPackageInstallObserver, which
 * the API 35 framework no longer has. It holds only what SilentInstallUtils and InstallObserver
 * use: the callback and an abstract Binder-based Stub.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    /**
     * No onTransact here, unlike an AIDL Stub, so binder calls never reach packageInstalled.
     */
    abstract class Stub extends Binder implements IPackageInstallObserver {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
