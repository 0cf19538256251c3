/*
 * Builds twitter4j clients and keeps the access token and user info in one SharedPreferences file
 * named by pref_key. getTwitterInstance stores the settings in the static twitconst that every
 * other method reads, so it must run before any of them; otherwise they throw on a null twitconst.
 * A new client gets the saved token only when one was stored.
 */
package net.torrario.avg.framework.twit;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

//Twitterインスタンスの生成と、アクセストークン・ユーザー情報の保存
public class TwitterUtils {
	private static TwitterSettings twitconst;

	public static Twitter getTwitterInstance(Context context, TwitterSettings settings) {
		twitconst = settings;
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(settings.consumer_key, settings.consumer_secret);
		setAccessToken(context, twitter);
		return twitter;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(twitconst.pref_key, Context.MODE_PRIVATE);
	}

	public static void setAccessToken(Context context, Twitter twitter) {
		SharedPreferences p = prefs(context);
		if (hasAccessToken(context))
			twitter.setOAuthAccessToken(new AccessToken(p.getString(twitconst.sub_key_oauth_token, null), p.getString(twitconst.sub_key_oauth_token_secret, null)));
	}

	public static boolean hasAccessToken(Context context) {
		// Only the token key is checked; storeAccessToken and deleteAccessToken always write and
		// remove the token and its secret together.
		return prefs(context).contains(twitconst.sub_key_oauth_token);
	}

	static void storeAccessToken(Context context, AccessToken token) {
		prefs(context).edit().putString(twitconst.sub_key_oauth_token, token.getToken()).putString(twitconst.sub_key_oauth_token_secret, token.getTokenSecret()).commit();
	}

	public static void deleteAccessToken(Context context) {
		prefs(context).edit().remove(twitconst.sub_key_oauth_token).remove(twitconst.sub_key_oauth_token_secret).commit();
	}

	//ユーザー情報 {screen_name, name, profile_image_url}。保存がなければ null
	public static String[] getUserInfo(Context context) {
		SharedPreferences p = prefs(context);
		// Each entry may be null on its own, so the array can be partly filled; the array itself
		// is never null.
		return new String[] { p.getString("screen_name", null), p.getString("name", null), p.getString("profile_image_url", null) };
	}

	public static void putUserInfo(Context context, String[] info) { //null で削除
		prefs(context).edit().putString("screen_name", info[0]).putString("name", info[1]).putString("profile_image_url", info[2]).commit();
	}

	public static void deleteUserInfo(Context context) {
		putUserInfo(context, new String[3]);
	}
}
