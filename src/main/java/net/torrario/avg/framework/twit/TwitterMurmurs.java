/*
 * Posts a status through the Twitter client it is given, attaching the file at the screenshot path
 * when one is passed. The client must already carry an access token for the post to succeed.
 */
package net.torrario.avg.framework.twit;

import java.io.File;

import twitter4j.*;

//ツイート処理。結果コード: 1 投稿できた, -1 拒否・失敗
public class TwitterMurmurs {
	private Twitter mTwitter;

	public TwitterMurmurs(Twitter twitter) {
		mTwitter = twitter;
	}

	public int tweet2(String tweet) {
		return tweet2(tweet, null);
	}

	public int tweet2(String tweet, String screenshot) { //スクリーンショット付き
		try {
			mTwitter.updateStatus(screenshot == null ? new StatusUpdate(tweet) : new StatusUpdate(tweet).media(new File(screenshot)));
			return 1;
		} catch (TwitterException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
