/*
 * Parses purchase JSON and keeps only productId as the SKU; a missing key or malformed JSON throws
 * JSONException.
 */
package net.torrario.avg.billing_util;

import org.json.JSONException;
import org.json.JSONObject;

//購入情報 (INAPP_PURCHASE_DATA)
public class Purchase {
	String mSku;

	public Purchase(String json) throws JSONException {
		mSku = new JSONObject(json).getString("productId");
	}
	public String getSku() { return mSku; }
}
