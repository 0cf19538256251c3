/*
 * Checks for or buys the in-app item LICENSE_KEY and then finishes, handing the outcome back to
 * the activity that started it. onCreate reads the "Auth" extra, creates an IabHelper and starts
 * setup; on success the inventory is queried, and mGotInventoryListener decides whether to report
 * CHECK, report UPDATE for an owned license, or launch the purchase flow. The purchase flow
 * reports through mPurchaseFinishedListener, and the returned activity result is passed to the
 * helper in onActivityResult. mIsPremium is the state the listeners share, and billingFinish packs
 * it with the phase into the result intent.
 */
package net.torrario.avg.sh_deai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import net.torrario.avg.billing_util.IabHelper;
import net.torrario.avg.billing_util.IabResult;
import net.torrario.avg.billing_util.Inventory;
import net.torrario.avg.billing_util.Purchase;

public class AppBillingActivity extends Activity {
	static final String TAG = "Billing.avg";	//デバッグ用タグ
    /**
     * Set from the "Auth" extra; the value "check" makes the inventory listener report ownership
     * without buying. The listener calls equals on it, so the extra must be present.
     */
    String keyword;								//インテントから取得する予定のキーワード
    //billing共通の値　課金ポイントとなるキー
    static final String LICENSE_KEY="deattakorono_license_key"; 

    /**
     * Phase values that billingFinish writes under "key.phase".
     */
    public static final int UPDATE = 1;	//for ActivitStart and Finish Intent
    public static final int CHECK =2 ;	//for ActivitStart and Finish Intent
    public static final int NONE = 3 ;	//for error handling of for ActivitStart and Finish Intent
    
    
    // The helper object
    IabHelper mHelper;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;
    
    //ライセンスを保持しているかどうか
    boolean mIsPremium = false; 
    /**
     * showToast displays anything only when this flag is true; with false every call does nothing.
     */
    static final boolean ShowToast_flag=false; // debug用。toastの切り替え
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        keyword = intent.getStringExtra("Auth");

        LogUtil.logv("AppBilling Activity","start");

        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAimsOKM/TMjbV0o77mW0aApxNdjtY1aGUjzjRsympBmxUAP7yvf8BMroSMNS25EK5zyAYTErxg4vkphs/LRNTdbQCs+gSkTHEHHNSQxERZWpDIcVRNVakyQTSnQdciJs5JeMj806k4Vn8z1T/xxg1B1/ZriSp7xxKbz0VObUAfjJ5axi3qSsQwRhp5A/dBEXzka92/4IYJnb9hhB9SrdFxWJBgp8GVgwims7u7jDgR4ehZWTz9wU6gBHXVM0A3ioCwUAhyHbwIIQvXl8NxCjvPZd15aSN55Cl0GVNckUi5veicg8eLLiEa+JLSksoWhrpKloqJB2nUNXB0EeD4awrNwIDAQAB";

        // Some sanity checks to see if the developer (that's you!) really followed the
        // instructions to run this sample (don't put these checks on your app!)
        if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please put your app's public key in AppBillingAvtivity.java. See README.");
        }
        if (getPackageName().startsWith("com.example")) {
            throw new RuntimeException("Please change the sample's package name! See README.");
        }

        // Create the helper, passing it our context and the public key to verify signatures with
        LogUtil.logd(TAG, "Creating IAB helper.(IabHelperを作成しました)");
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        LogUtil.logd(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                LogUtil.logd(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null){
                	return;
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                LogUtil.logd(TAG, "Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (Exception e) {
                }
            }
        });
    }

    
    
    
    
        
    @Override
    public void onResume(){
    	super.onResume();
    		
    	LogUtil.logv(TAG,"onResume()");
    	}
    



    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
    	
    	
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogUtil.logd(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // The activity stays open showing the error dialog, with no result set and no
                // finish.
                complain("Failed to query inventory: " + result);
                return;
            }

            LogUtil.logd(TAG, "Query inventory was successful.");
 
            Purchase licensePurchase = inventory.getPurchase(LICENSE_KEY);
            // mIsPremium is true exactly when the inventory holds a purchase for LICENSE_KEY. The
            // keyword "check" wins: it reports CHECK whatever mIsPremium is. Otherwise a non-owner
            // goes into the purchase flow with RC_REQUEST, and an owner finishes with UPDATE.
            mIsPremium = (licensePurchase != null );
                                                        
            //ちゃんとしたフロー。ライセンスを持っている→billingFinish(downloadFlag);
            //ライセンスを持っていない→購入フロー
            if(keyword.equals("check")){
        		billingFinish(CHECK);
        	}else if(mIsPremium==false){
	            LogUtil.logd(TAG,"購入処理開始");
	            try{
	            mHelper.launchPurchaseFlow(AppBillingActivity.this, LICENSE_KEY, RC_REQUEST, mPurchaseFinishedListener);
	            
	            }catch(Exception e){ }
	            
        	}else{
	        	billingFinish(UPDATE);	
	        }  
        }
    };
    

   
   //購入完了リスナーのオーバーライド 
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
    = new IabHelper.OnIabPurchaseFinishedListener() {
        
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogUtil.logd(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            // These toasts are debug messages, shown only when ShowToast_flag is true.
            showToast("購入フロー完了");
            // if we were disposed of in the meantime, quit.
            if (mHelper == null){
            	return;
            	}
                
            showToast("mhelperのnullチェック問題なし");
            
            // A failed purchase leaves mIsPremium unchanged and returns without calling
            // billingFinish.
            if (result.isFailure()) {
                return;
            }
            showToast("result.isFailure回避");
            
            LogUtil.logd(TAG, "Purchase successful.");

            boolean keybool = purchase.getSku().equals(LICENSE_KEY);
            showToast("deattakorono_license_keyがlicense_keyです。値は" +String.valueOf(keybool) + "です");
          
            	// Only a purchase whose SKU equals LICENSE_KEY sets mIsPremium and finishes with
            	// UPDATE. Any other SKU falls through with no result.
            	if (purchase.getSku().equals(LICENSE_KEY)) {
                    LogUtil.logd(TAG, "Purchase is premium upgrade. Congratulating user.");
                    alert("ゲームが製品版にアップデートされました。ダウンロード処理を開始します。");
                    mIsPremium = true;
                    billingFinish(UPDATE);
                    
                    return;
                    }
            
        }
    };
    

    
    
    
    /**
     * Logs at error level and shows the message in an OK dialog; it does not finish the activity.
     */
    void complain(String message) {
        LogUtil.loge(TAG, "**** Billing Error: " + message);
        alert("Error: " + message);
    }
    
    
    
    
    
    
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        LogUtil.logd(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
    
  //判定フェーズはUPDATE, CHECK, NONE
    void billingFinish(int phase){
    	// The phase goes under "key.phase", ownership under "key.BooleanData", and "Activity" is
    	// set to "billing" to tag where the result came from.
    	Intent data = new Intent();
    	Bundle b = new Bundle();
    	b.putString("Activity","billing");
    	b.putInt("key.phase", phase);
    	b.putBoolean("key.BooleanData", mIsPremium);
    	data.putExtras(b);
        // The result code is always RESULT_CANCELED, so the caller has to read the outcome from
        // the extras, not from the code.
        setResult(Activity.RESULT_CANCELED,data);
        LogUtil.logd("AppBillingActivity","billingFinish");
    	finish();
    	
     }
    
    private void showToast(String text) {
    	
    	if(ShowToast_flag==true){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    	}
	}
    
    
    @Override
    protected void onDestroy() {
    	LogUtil.logd("AppBillingActivity","onDestroy");
        super.onDestroy();
    }

    /**
     * When the helper does not claim the result (handleActivityResult returns false), the
     * superclass gets it and the activity finishes with UPDATE. A claimed result finishes with
     * NONE. Either way the activity closes after any returned result, and mHelper must be non-null
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
        	super.onActivityResult(requestCode, resultCode, data);
            billingFinish(UPDATE);
            }
        else {
            LogUtil.logd(TAG, "onActivityResult handled by IABUtil.");
            billingFinish(NONE);
        }
    }


    
}
