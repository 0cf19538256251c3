/*
 * Holds a billing response code and message; only zero counts as success, so every other value,
 * negative ones included, is failure.
 */
package net.torrario.avg.billing_util;

//課金処理の結果 (0が成功)
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}
	public boolean isSuccess() { return mResponse == 0; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return mMessage + " (response: " + mResponse + ")"; }
}
