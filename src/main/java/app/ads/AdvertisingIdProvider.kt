/*
 * Reads the device advertising id off the main thread and publishes it as an RxJava Observable.
 * observeAdId runs fetchAdId on the io scheduler. fetchAdId first binds straight to the Play
 * services advertising id service and makes a raw binder call; if that throws, it asks the
 * AdvertisingIdClient SDK instead, and emits an error only when both fail. The direct path pairs a
 * one-slot blocking queue, filled by the connection callback, with a small proxy that writes the
 * interface token and reads back one string.
 */
package app.ads

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.os.Parcel
import android.os.RemoteException

import java.util.concurrent.LinkedBlockingQueue

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers

import world.letsgo.booster.android.lib.application.LetsBaseApplication

internal object AdvertisingIdProvider {

    // Tries the Play services binder first, then the SDK client
    private fun fetchAdId(emitter: ObservableEmitter<String>) {
        try {
            emitter.onNext(getGoogleAdIdFromService(LetsBaseApplication.INSTANCE))
        } catch (e: Exception) {
            try {
                emitter.onNext(getGoogleAdIdFromSdk())
            } catch (e2: Exception) {
                emitter.onError(e2)
            }
        }
    }

    @Throws(Exception::class)
    private fun getGoogleAdIdFromService(context: Context): String {
        // takeBinder blocks until onServiceConnected runs, and Android delivers that callback on
        // the main thread, so waiting there could never receive the binder.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return "Cannot call in the main thread, You must call in the other thread"
        }
        // Throws NameNotFoundException when this package is not installed, which sends fetchAdId
        // to the SDK path.
        context.packageManager.getPackageInfo("com.android.vending", 0)
        val connection = AdIdServiceConnection()
        val intent = Intent("com.google.android.gms.ads.identifier.service.START")
        intent.setPackage("com.google.android.gms")
        var adId = ""
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                adId = AdIdBinderProxy(connection.takeBinder()).getAdIdFromBinder()
            } finally {
                // Unbinding sits in finally, so the connection is released even when the binder
                // call throws.
                context.unbindService(connection)
            }
        } else {
            // Not bound: fetchAdId goes on to the SDK path.
            throw IllegalStateException("advertising id service not bound")
        }

        return adId
    }

    @Throws(Exception::class)
    private fun getGoogleAdIdFromSdk(): String {
        // The !! makes a null id throw, and fetchAdId turns that into onError.
        return AdvertisingIdClient.getAdvertisingIdInfo(LetsBaseApplication.INSTANCE).id!!
    }

    fun observeAdId(): Observable<String> {
        return Observable.create(::fetchAdId)
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { }
            .doOnNext {
            }
            .doOnError {
            }
    }

    private class AdIdServiceConnection : ServiceConnection {
        /**
         * Capacity one is enough because each connection hands over a single binder and takeBinder
         * may run only once.
         */
        private val binderQueue: LinkedBlockingQueue<IBinder> = LinkedBlockingQueue(1)
        private var connected: Boolean = false

        // Blocks until the service is connected; may only be called once
        @Throws(InterruptedException::class)
        fun takeBinder(): IBinder {
            // A second call fails through check instead of blocking forever on an already drained
            // queue.
            check(!connected)
            connected = true
            return binderQueue.take()
        }

        override fun onServiceDisconnected(componentName: ComponentName) {
        }

        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            try {
                binderQueue.put(iBinder)
            } catch (ignored: InterruptedException) {
            }
        }
    }

    private class AdIdBinderProxy(private val binder: IBinder) : IInterface {

        override fun asBinder(): IBinder {
            return binder
        }

        @Throws(RemoteException::class)
        fun getAdIdFromBinder(): String {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            return try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService")
                // Sends call code FIRST_CALL_TRANSACTION. readException rethrows any exception the
                // service wrote before the reply string is read.
                binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0)
                reply.readException()
                reply.readString()
            } finally {
                // Both parcels come from the pool and are recycled on every path, including when
                // transact or readException throws.
                reply.recycle()
                data.recycle()
            }
        }
    }
}
