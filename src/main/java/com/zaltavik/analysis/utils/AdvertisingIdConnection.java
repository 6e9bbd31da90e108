/*
 * Does a one-shot synchronous read. It checks that the Play services package is installed, binds
 * its advertising-id service, and waits for the binder that onServiceConnected passes through a
 * one-slot queue. It then makes a single transaction for the id string and unbinds. Every failure
 * is swallowed, leaving the empty default id and connected false.
 */
package com.zaltavik.analysis.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' advertising-id service over a binding, for
 * apps that do not ship AdvertisingIdClient. Without Play services the id is "" and it is not
 * connected. Must not run on the main thread (it waits for the binding).
 */
public class AdvertisingIdConnection implements ServiceConnection {
    private static final String GMS = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Capacity 1: offer never blocks the callback thread, and only the first binder delivered is
     * kept.
     */
    private final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
    private boolean connected;
    private String id = "";

    public static AdvertisingIdConnection connect(Context context) {
        AdvertisingIdConnection helper = new AdvertisingIdConnection();
        try {
            // Throws NameNotFoundException when the package is absent, which the outer catch turns
            // into an unconnected result.
            context.getPackageManager().getPackageInfo(GMS, 0);
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(GMS);
            // Unbinding happens only when binding succeeded; a false return goes straight to
            // returning the unconnected helper.
            if (context.bindService(intent, helper, Context.BIND_AUTO_CREATE)) {
                try {
                    // The connection callback arrives on the main thread, so a call from the main
                    // thread would block that callback here and always time out after 5 s.
                    IBinder service = helper.binders.poll(5, TimeUnit.SECONDS);
                    if (service != null) {
                        Parcel data = Parcel.obtain();
                        Parcel reply = Parcel.obtain();
                        data.writeInterfaceToken(DESCRIPTOR);
                        service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                        // Rethrows an exception reported by the service, so id and connected stay
                        // unset.
                        reply.readException();
                        helper.id = reply.readString();
                        // Set only after a reply was read; the id may still be null, which getId
                        // reports as "".
                        helper.connected = true;
                        data.recycle();
                        reply.recycle();
                    }
                } finally {
                    context.unbindService(helper);
                }
            }
        } catch (Throwable t) {
            // no Play services, or the service failed: not connected
        }
        return helper;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        binders.offer(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
