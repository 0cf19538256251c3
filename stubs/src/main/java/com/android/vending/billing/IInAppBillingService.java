// Stand-in for the Play Store's billing service (the calls IabHelper makes), and StandInStore,
// a store that answers unpaid: nothing owned, and a buy screen left without paying.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.*;
import android.os.*;

public interface IInAppBillingService extends IInterface {
	int isBillingSupported(int apiVersion, String packageName, String type);
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

	abstract class Stub extends Binder implements IInAppBillingService {
		public Stub() { attachInterface(this, "billing"); }
		public IBinder asBinder() { return this; }
		/**
		 * Only a binder from this same process is found here. A binder from another process gives
		 * null in this stub, unlike AIDL-generated stubs, which wrap it in a proxy.
		 */
		public static IInAppBillingService asInterface(IBinder obj) { return obj == null ? null : (IInAppBillingService) obj.queryLocalInterface("billing"); }
	}

	class StandInStore extends Stub {
		Context mContext;

		public StandInStore(Context context) { mContext = context; }
		public int isBillingSupported(int v, String p, String t) { return 0; }
		public Bundle getPurchases(int v, String p, String t, String c) { return new Bundle(); }
		public Bundle getBuyIntent(int v, String p, String sku, String t, String payload) {
			Bundle b = new Bundle();
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}
	}
}
