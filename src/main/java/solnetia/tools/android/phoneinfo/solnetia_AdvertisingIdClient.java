/*
 * Reads the Google advertising id from Google Play services' identifier service over its binder
 * interface; must run off the main thread, and throws where Play services is absent.
 */
package solnetia.tools.android.phoneinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class solnetia_AdvertisingIdClient {
	/**
	 * The intent action, package and binder interface descriptor of the Play services identifier
	 * service.
	 */
	private static final String Service_Action = "com.google.android.gms.ads.identifier.service.START";
	private static final String Service_Package = "com.google.android.gms";
	private static final String Service_Interface = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static final class AdInfo {
		private final String advertisingId;

		AdInfo(String advertisingId) {
			this.advertisingId = advertisingId;
		}

		public String getId() {
			return advertisingId;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		// Throws NameNotFoundException when Play services is not installed, before any binding is
		// tried.
		context.getPackageManager().getPackageInfo(Service_Package, 0);
		// A capacity of one is enough to hand the single binder from the connection callback to
		// the waiting caller.
		final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// This callback runs on the main thread, so calling the method from the main
				// thread leaves the poll below to time out.
				binders.offer(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		Intent intent = new Intent(Service_Action).setPackage(Service_Package);
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			throw new IllegalStateException("advertising id service not available");
		}
		try {
			// Waits up to 10 seconds for the connection before giving up.
			IBinder binder = binders.poll(10, TimeUnit.SECONDS);
			if (binder == null) {
				throw new IllegalStateException("advertising id service not connected");
			}
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(Service_Interface);
				// The first transaction returns the id. readException rethrows any remote
				// exception before the string is read.
				binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
				reply.readException();
				return new AdInfo(reply.readString());
			} finally {
				reply.recycle();
				data.recycle();
			}
		} finally {
			// Runs on every exit path, including timeouts and remote failures, so the binding
			// never outlives the call.
			context.unbindService(connection);
		}
	}
}
