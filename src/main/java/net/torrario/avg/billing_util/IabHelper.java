/*
 * Wraps the store's in-app billing service for one-time items. startSetup binds the service and
 * keeps its binder in mService, which every later call uses, so setup must have connected first.
 * queryInventoryAsync reads owned purchases on a background thread and keeps only those whose
 * signature verifies against the public key. launchPurchaseFlow remembers a request code and
 * listener; handleActivityResult matches the activity result against them, verifies the returned
 * data and notifies that listener once. Local failures get negative codes.
 */
package net.torrario.avg.billing_util;

import java.security.*;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import android.app.*;
import android.content.*;
import android.os.*;
import android.util.*;

import com.android.vending.billing.IInAppBillingService;

//ストアの課金サービス(v3)を使うヘルパー
public class IabHelper {
	Context mContext;
	String mPublicKey;
	boolean mDebugLog;
	IInAppBillingService mService;
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) { mDebugLog = enable; }

	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When bindService returns false the listener is called at once with 3. Otherwise it is
		// called later from onServiceConnected with whatever isBillingSupported returns, so setup
		// succeeds only when that is 0.
		if (!mContext.bindService(intent, new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) { mService = null; }
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				listener.onIabSetupFinished(new IabResult(mService.isBillingSupported(3, mContext.getPackageName(), "inapp"), "Setup"));
			}
		}, Context.BIND_AUTO_CREATE)) listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable"));
	}

	//所有アイテムの問い合わせ (署名の正しいものだけ)
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new AsyncTask<Void, Void, IabResult>() {
			Inventory inv = new Inventory();

			protected IabResult doInBackground(Void... params) {
				try {
					Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"), signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The data != null test turns a missing list into an empty inventory. A
					// missing signature list or purchase data that is not valid JSON throws, and
					// the catch reports -1001 with whatever was added so far.
					for (int i = 0; data != null && i < data.size(); i++) {
						Purchase p = new Purchase(data.get(i));
						if (verify(data.get(i), signatures.get(i))) inv.put(p.getSku(), p);
						else if (mDebugLog) Log.w("IabHelper", "Not verified: " + p);
					}
					return new IabResult(owned.getInt("RESPONSE_CODE"), "Inventory");
				} catch (Exception e) {
					return new IabResult(-1001, e.toString());
				}
			}

			protected void onPostExecute(IabResult result) { listener.onQueryInventoryFinished(result, inv); }
		}.execute();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		try {
			// If setup has not connected, mService is null. That, a missing BUY_INTENT or a failed
			// launch all end in the catch as -1004.
			PendingIntent buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", "").getParcelable("BUY_INTENT");
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(buy.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(-1004, e.toString()), null);
		}
	}

	//購入画面の結果。他のリクエストコードは false
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (requestCode != mRequestCode || listener == null) return false;
		mPurchaseListener = null;
		// For example, RESULT_CANCELED with an empty intent gives -1005. RESULT_OK without a
		// RESPONSE_CODE extra gives 0 and goes on to verification.
		int response = data == null ? -1002 : resultCode != Activity.RESULT_OK ? -1005 : data.getIntExtra("RESPONSE_CODE", 0);
		Purchase purchase = null;
		try {
			// A null data throws here and the empty catch leaves purchase null, so the -1002
			// chosen above is reported.
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (response == 0 && verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) purchase = new Purchase(json);
		} catch (Exception e) { }
		// A 0 response whose data fails verification has no purchase and is reported as -1003.
		listener.onIabPurchaseFinished(new IabResult(purchase != null ? 0 : response != 0 ? response : -1003, "Purchase"), purchase);
		return true;
	}

	//署名を公開鍵で確認する (SHA1withRSA)
	boolean verify(String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			// The key is decoded and rebuilt on every call. A bad key, null data or a bad
			// signature all throw and give false.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
