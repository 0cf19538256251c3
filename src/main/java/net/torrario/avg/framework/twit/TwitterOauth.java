/*
 * Runs OAuth login as its own activity. onCreate reads the TwitterSettings extra, builds a client,
 * fetches a request token and opens its authorization URL in a browser. The redirect returns
 * through onNewIntent, where a verifier is exchanged for an access token that TwitterUtils stores.
 * Any failure or refusal ends the activity.
 */
package net.torrario.avg.framework.twit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import twitter4j.*;
import twitter4j.auth.*;

//OAuth認証: ブラウザで認証し、コールバックでアクセストークンを保存する
public class TwitterOauth extends Activity {
	private TwitterSettings twitconst;
	private Twitter mTwitter;
	private RequestToken mRequestToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		twitconst = (TwitterSettings) getIntent().getSerializableExtra("TwitterSettings");
		mTwitter = TwitterUtils.getTwitterInstance(this, twitconst);
		oauth(null);
	}

	//ブラウザからのコールバック。verifier がなければ認証拒否
	@Override
	public void onNewIntent(Intent intent) {
		String verifier = intent.getData().getQueryParameter(twitconst.param_oauth_verifier);
		if (verifier == null) finish();
		else oauth(verifier);
	}

	//リクエストトークンを取得してブラウザを開く。verifier があればアクセストークンを保存する
	private void oauth(final String verifier) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// The exchange uses the mRequestToken fetched by the first run, so it works
					// only in the same instance that fetched it.
					if (verifier != null) TwitterUtils.storeAccessToken(TwitterOauth.this, mTwitter.getOAuthAccessToken(mRequestToken, verifier));
					else return (mRequestToken = mTwitter.getOAuthRequestToken(twitconst.callback_url)).getAuthorizationURL();
				} catch (TwitterException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String url) {
				// Null comes both from an error and from a completed token exchange, so the
				// activity finishes in either case; only a URL opens the browser.
				if (url == null) finish();
				else startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}.execute();
	}
}
