/*
 * Defines a binder IPC contract with a service: setters and commands sent with arguments, and
 * queries that return an int, long, boolean or string. Stub is the receiving side: its onTransact
 * checks the interface token, reads the arguments in the order Proxy wrote them, and calls the
 * matching method. Proxy is the sending side: each method writes the token and its arguments into
 * a pooled Parcel and transacts under a fixed code. Calls with a result, and setToken, wait for a
 * reply, while the other void calls are one-way. Callbacks of type IProxyServiceCallback travel as
 * binders, so the service can call back.
 */
package proxy.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 代理服务接口
 */
public interface IProxyService extends IInterface {
    /**
     * 设置Token
     */
    void setToken(String accountToken) throws RemoteException;

    /**
     * 注册回调
     */
    void registerCallback(IProxyServiceCallback callback) throws RemoteException;

    /**
     * 设置优先级
     */
    void setPriority(int priority) throws RemoteException;

    /**
     * 获取当前节点
     */
    String getCurrentNode() throws RemoteException;

    /**
     * 获取当前状态
     */
    int getState() throws RemoteException;

    /**
     * 注销回调
     */
    void unregisterCallback(IProxyServiceCallback callback) throws RemoteException;

    /**
     * 设置时长
     */
    void setDuration(long duration) throws RemoteException;

    /**
     * 开始代理
     */
    void startProxy(boolean isGlobal, String whitelistApps, String nodeUrls, String dnsAddr, String specialNodes, String resolvHosts, boolean isAutoSetProxy, boolean isUdpGw) throws RemoteException;

    /**
     * 获取已传输数据量
     */
    long getBytesTransferred() throws RemoteException;

    /**
     * 是否已连接
     */
    boolean isConnected() throws RemoteException;

    /**
     * 停止代理
     */
    void stop() throws RemoteException;

    /**
     * 判断代理是否激活
     */
    boolean isProxyActive() throws RemoteException;

    /**
     * 设置校验间隔
     */
    void setCheckInterval(long interval) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IProxyService {
        /**
         * Interface token that every Proxy call writes first and every Stub case checks with
         * enforceInterface; both sides must use the same string, or the check fails before any
         * argument is read.
         */
        private static final String DESCRIPTOR = "world.letsgo.booster.android.lib.IProxyService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // callers in the same process get the object itself rather than a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IProxyService interface,
         * generating a proxy if needed.
         */
        public static IProxyService asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process and was attached with the same descriptor, the
            // local object is used directly and no Parcel marshalling happens; otherwise a Proxy
            // wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IProxyService))) {
                return ((IProxyService) iin);
            }
            return new IProxyService.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the transaction code alone. Each case must read arguments in exactly the
         * order and types that the matching Proxy method writes them. One-way cases write nothing
         * to reply, while two-way cases write the no-exception marker and then any result. Unknown
         * codes go to Binder's default handling, which returns false for them.
         */
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query; this case does no interface check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getState();
                    reply.writeNoException();
                    // The result follows the no-exception marker, matching Proxy.getState, which
                    // reads the marker and then the int.
                    reply.writeInt(_result);
                    return true;
                }
                // One-way call: the sender waits for no reply, so nothing is written to reply.
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IProxyServiceCallback _arg0;
                    // The binder is turned back into a callback: a local binder gives the original
                    // object, a remote one gives a callback Proxy, and null stays null.
                    _arg0 = IProxyServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IProxyServiceCallback _arg0;
                    _arg0 = IProxyServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    return true;
                }
                case TRANSACTION_setCheckInterval: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    // The interval arrives as a raw long with no range check at this point.
                    _arg0 = data.readLong();
                    this.setCheckInterval(_arg0);
                    return true;
                }
                // Eight values are read by position: one int flag, five strings, then two int
                // flags. Any non-zero int counts as true.
                case TRANSACTION_startProxy: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _isGlobal;
                    _isGlobal = (0 != data.readInt());
                    String _whitelistApps;
                    _whitelistApps = data.readString();
                    String _nodeUrls;
                    _nodeUrls = data.readString();
                    String _dnsAddr;
                    _dnsAddr = data.readString();
                    String _specialNodes;
                    _specialNodes = data.readString();
                    String _resolvHosts;
                    _resolvHosts = data.readString();
                    boolean _isAutoSetProxy;
                    _isAutoSetProxy = (0 != data.readInt());
                    boolean _isUdpGw;
                    _isUdpGw = (0 != data.readInt());
                    this.startProxy(_isGlobal, _whitelistApps, _nodeUrls, _dnsAddr, _specialNodes, _resolvHosts, _isAutoSetProxy, _isUdpGw);
                    return true;
                }
                // setToken is the only void method sent two-way: its Proxy passes a reply Parcel
                // with flag 0 and waits, so this case must write the no-exception marker even
                // though there is no result.
                case TRANSACTION_setToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.setToken(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentNode: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getCurrentNode();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isConnected();
                    reply.writeNoException();
                    // Booleans go back as 1 or 0; Proxy.isConnected treats any non-zero int as
                    // true.
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                // One-way like the other void commands except setToken, so the caller may return
                // before stop has run here.
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    return true;
                }
                case TRANSACTION_isProxyActive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isProxyActive();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
                case TRANSACTION_getBytesTransferred: {
                    data.enforceInterface(DESCRIPTOR);
                    long _result = this.getBytesTransferred();
                    reply.writeNoException();
                    // The byte count goes back as a full 64-bit long.
                    reply.writeLong(_result);
                    return true;
                }
                case TRANSACTION_setDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0;
                    _arg0 = data.readLong();
                    this.setDuration(_arg0);
                    return true;
                }
                case TRANSACTION_setPriority: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // The priority is passed on as received, with no range check here.
                    _arg0 = data.readInt();
                    this.setPriority(_arg0);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Sending side: marshals each call into Parcels and transacts on mRemote; it holds no
         * other per-instance state.
         */
        public static class Proxy implements IProxyService {
            /**
             * The remote binder that every call transacts on; asBinder returns it, not this Proxy.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override public IBinder asBinder() {
                return mRemote;
            }

            /**
             * 设置Token
             */
            @Override public void setToken(String accountToken) throws RemoteException {
                // Parcels come from a shared pool and are recycled in finally on every path, so
                // neither may be kept or used after the method returns.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(accountToken);
                    // Flag 0 makes this a blocking two-way call; transact returns false when the
                    // receiving side does not handle the code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setToken, _data, _reply, 0);
                    // Only when the code was not handled and a default implementation was assigned
                    // is the call forwarded to it; otherwise execution goes on to readException.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setToken(accountToken);
                        return;
                    }
                    // Rethrows, in this process, any exception that the stub reported in the
                    // reply.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * 注册回调
             */
            @Override public void registerCallback(IProxyServiceCallback cb) throws RemoteException {
                // One-way calls obtain only a data Parcel, because no reply is read.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder so the service can call back into this process;
                    // a null callback is sent as a null binder.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    // With FLAG_ONEWAY, transact returns without waiting, and exceptions thrown by
                    // the receiving method do not come back to this caller.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().registerCallback(cb);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * 设置优先级
             */
            @Override public void setPriority(int priority) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(priority);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setPriority, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setPriority(priority);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * 获取当前节点
             */
            @Override public String getCurrentNode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getCurrentNode, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // Returning inside try still runs finally, so both Parcels are recycled on
                        // the fallback path too.
                        return getDefaultImpl().getCurrentNode();
                    }
                    _reply.readException();
                    // The string is read only after readException succeeds, and before the reply
                    // Parcel is recycled.
                    _result = _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * 获取当前状态
             */
            @Override public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getState, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getState();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * 注销回调
             */
            @Override public void unregisterCallback(IProxyServiceCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A different callback object wrapping the same binder arrives as the same
                    // binder on the other side.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().unregisterCallback(cb);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * 设置时长
             */
            @Override public void setDuration(long duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(duration);
                    // The duration is sent as a raw long with no range check on this side.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setDuration, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setDuration(duration);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * 开始代理
             */
            @Override public void startProxy(boolean isGlobal, String whitelistApps, String nodeUrls, String dnsAddr, String specialNodes, String resolvHosts, boolean isAutoSetProxy, boolean isUdpGw) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Booleans travel as the ints 1 or 0. For example, isGlobal=true and
                    // isUdpGw=false write 1 first and 0 last.
                    _data.writeInt(((isGlobal) ? (1) : (0)));
                    _data.writeString(whitelistApps);
                    _data.writeString(nodeUrls);
                    _data.writeString(dnsAddr);
                    _data.writeString(specialNodes);
                    _data.writeString(resolvHosts);
                    _data.writeInt(((isAutoSetProxy) ? (1) : (0)));
                    _data.writeInt(((isUdpGw) ? (1) : (0)));
                    // No reply is read, so this returns without knowing whether the receiving side
                    // accepted the arguments.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_startProxy, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startProxy(isGlobal, whitelistApps, nodeUrls, dnsAddr, specialNodes, resolvHosts, isAutoSetProxy, isUdpGw);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * 获取已传输数据量
             */
            @Override public long getBytesTransferred() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                long _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getBytesTransferred, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getBytesTransferred();
                    }
                    _reply.readException();
                    // The long is read after the exception marker, in the order the stub writes
                    // them.
                    _result = _reply.readLong();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * 是否已连接
             */
            @Override public boolean isConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isConnected, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isConnected();
                    }
                    _reply.readException();
                    // Any non-zero int reads as true, mirroring the stub's 1 or 0 encoding.
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * 停止代理
             */
            @Override public void stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_stop, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().stop();
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * 判断代理是否激活
             */
            @Override public boolean isProxyActive() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isProxyActive, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isProxyActive();
                    }
                    _reply.readException();
                    // Same 1 or 0 decoding as isConnected.
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * 设置校验间隔
             */
            @Override public void setCheckInterval(long interval) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(interval);
                    // One-way, like setDuration; a negative or zero interval is passed through
                    // unchanged.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setCheckInterval, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setCheckInterval(interval);
                        return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }

            /**
             * Fallback used only when transact returns false; it is shared by every Proxy of this
             * interface in the process and stays null unless assigned.
             */
            public static IProxyService sDefaultImpl;
        }

        /**
         * Transaction codes use offsets 0 to 12 from FIRST_CALL_TRANSACTION, one for each method.
         * Each must be unique and identical in sender and receiver, because onTransact dispatches
         * on the number alone; for example, setToken sends FIRST_CALL_TRANSACTION + 5.
         */
        static final int TRANSACTION_setToken = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setPriority = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getCurrentNode = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getState = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setDuration = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_startProxy = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getBytesTransferred = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_isConnected = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_isProxyActive = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setCheckInterval = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Returns the shared fallback held by Proxy, or null when none was assigned.
         */
        public static IProxyService getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
}
