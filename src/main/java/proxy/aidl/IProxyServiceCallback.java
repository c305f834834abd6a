/*
 * Defines the binder IPC contract for notifications sent back to a client: a state int with a
 * flag, a node string, a start result with two flags and two strings, and success or failure
 * reports that each carry a type and a data string. Stub runs in the receiving process and unpacks
 * each call in onTransact; Proxy runs in the sending process and packs the arguments into a Parcel
 * in the same order. Every call is one-way, so the sender never waits and nothing comes back in
 * the reply.
 */
package proxy.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 代理服务的回调
 */
public interface IProxyServiceCallback extends IInterface {
    /**
     * 收到状态码
     */
    void onStateChanged(int newState, boolean countryNotSupport) throws RemoteException;

    void onDealFailed(String type, String dataStr) throws RemoteException;

    void onDealSucceed(String type, String dataStr) throws RemoteException;

    /**
     * 节点变更通知
     * @param node 新节点
     */
    void onNodeChanged(String node) throws RemoteException;

    /**
     * 连接状态变更通知
     */
    void onStartProxyResult(boolean updateFlag, boolean success, String linkInfo, String errorMsg) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IProxyServiceCallback {
        /**
         * Must equal the token that Proxy writes; on a mismatch, enforceInterface fails before any
         * argument is read.
         */
        private static final String DESCRIPTOR = "world.letsgo.booster.android.lib.IProxyServiceCallback";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Attaching makes queryLocalInterface return this object to callers in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IProxyServiceCallback
         * interface, generating a proxy if needed.
         */
        public static IProxyServiceCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A callback implemented in this process is returned as itself, so calls on it are
            // direct method calls; a binder from another process is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IProxyServiceCallback))) {
                return ((IProxyServiceCallback) iin);
            }
            return new IProxyServiceCallback.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads arguments in the order the Proxy method writes them and writes nothing
         * to reply, since every call here arrives one-way; unknown codes go to Binder's default
         * handling.
         */
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onNodeChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // A null node sent by Proxy arrives as null.
                    _arg0 = data.readString();
                    this.onNodeChanged(_arg0);
                    return true;
                }
                // Two int flags come first, then the link info and error message strings.
                case TRANSACTION_onStartProxyResult: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _updateFlag;
                    _updateFlag = (0 != data.readInt());
                    boolean _success;
                    _success = (0 != data.readInt());
                    String _linkInfo;
                    _linkInfo = data.readString();
                    String _errorMsg;
                    _errorMsg = data.readString();
                    this.onStartProxyResult(_updateFlag, _success, _linkInfo, _errorMsg);
                    return true;
                }
                // Success and failure reports carry two strings, type first and data second;
                // swapping the reads would swap the values silently.
                case TRANSACTION_onDealSucceed: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onDealSucceed(_arg0, _arg1);
                    return true;
                }
                // The state comes first, then countryNotSupport as an int where any non-zero value
                // means true.
                case TRANSACTION_onStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    boolean _countryNotSupport;
                    _countryNotSupport = (0 != data.readInt());
                    this.onStateChanged(_arg0, _countryNotSupport);
                    return true;
                }
                case TRANSACTION_onDealFailed: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onDealFailed(_arg0, _arg1);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Sends notifications through mRemote to a callback that lives in another process.
         */
        public static class Proxy implements IProxyServiceCallback {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override public IBinder asBinder() {
                return mRemote;
            }

            /**
             * 收到状态码
             */
            @Override public void onStateChanged(int newState, boolean countryNotSupport) throws RemoteException {
                // Each notification obtains only a data Parcel, because no reply is read.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(newState);
                    // countryNotSupport is sent as 1 or 0 after the state int.
                    _data.writeInt(((countryNotSupport) ? (1) : (0)));
                    // A one-way transact does not block the sender, and exceptions thrown by the
                    // receiver's method do not come back.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onStateChanged, _data, null, FLAG_ONEWAY);
                    // Forwards to the default implementation only when transact returns false and
                    // one was assigned.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onStateChanged(newState, countryNotSupport);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            @Override public void onDealFailed(String type, String dataStr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(type);
                    _data.writeString(dataStr);
                    // Same layout as onDealSucceed; only the transaction code tells the stub which
                    // of the two to call.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onDealFailed, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onDealFailed(type, dataStr);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            @Override public void onDealSucceed(String type, String dataStr) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(type);
                    _data.writeString(dataStr);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onDealSucceed, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onDealSucceed(type, dataStr);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * 节点变更通知
             *
             * @param node 新节点
             */
            @Override public void onNodeChanged(String node) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(node);
                    // As with every call here, the string is handed off and the sender does not
                    // wait for the receiver to handle it.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onNodeChanged, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onNodeChanged(node);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * 连接状态变更通知
             */
            @Override public void onStartProxyResult(boolean updateFlag, boolean success, String linkInfo, String errorMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Write order must match the stub's reads. For example, updateFlag=true and
                    // success=false write 1, then 0, then the two strings.
                    _data.writeInt(((updateFlag) ? (1) : (0)));
                    _data.writeInt(((success) ? (1) : (0)));
                    _data.writeString(linkInfo);
                    _data.writeString(errorMsg);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onStartProxyResult, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onStartProxyResult(updateFlag, success, linkInfo, errorMsg);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * Shared fallback for every Proxy of this interface, null unless assigned;
             * getDefaultImpl reads it.
             */
            public static IProxyServiceCallback sDefaultImpl;
        }

        /**
         * Codes run from FIRST_CALL_TRANSACTION+0 (onStateChanged) to +4 (onStartProxyResult).
         * They must be unique and identical on both sides.
         */
        static final int TRANSACTION_onNodeChanged = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onStartProxyResult = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onDealSucceed = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onDealFailed = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Returns the shared fallback from Proxy, or null.
         */
        public static IProxyServiceCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
}
