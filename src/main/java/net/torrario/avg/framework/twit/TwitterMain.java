/*
 * Wraps a Twitter session for the app. The constructor reads the consumer credentials and related
 * setting strings from an XML resource into a TwitterSettings object, then gets the Twitter
 * instance from TwitterUtils with them. The other methods check for a stored access token, start
 * the TwitterOauth activity when there is none, post tweets, and read or cache the user's screen
 * name, display name and profile image URL. Every method relies on the Twitter instance and
 * settings built in the constructor.
 */
package net.torrario.avg.framework.twit;

import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.widget.Toast;

import java.io.IOException;

import net.torrario.avg.sh_deai.R;

import org.xmlpull.v1.XmlPullParserException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class TwitterMain {
	
	private Context context;
	private TwitterSettings twitconst;
	
	private Twitter mTwitter;
	private User user;
	
	//コンストラクタ
	public TwitterMain(Context context) { 
		this.context=context;
		twitconst = new TwitterSettings();  //Twitterコンシューマーキーを読み込むクラスを生成
		XmlResourceParser twitparser = context.getResources().getXml(R.xml.xml_twitter); //twitのコンシューマーキーを読み込むXMLパーサを生成
		try {
			int eventType;
			// Walks every parser event until END_DOCUMENT, acting only on start tags; each known
			// tag name copies its element text into the matching settings field. An absent tag
			// leaves that field at its TwitterSettings default, and a repeated tag overwrites the
			// earlier value.
			for (eventType =twitparser.getEventType();eventType!=XmlResourceParser.END_DOCUMENT;eventType = twitparser.next()) { 
				switch (eventType) { 
				case XmlResourceParser.START_TAG: { 
					if (twitparser.getName().equals("consumer_key")){ //ここ以下はすべてコンシューマキー・シークレットなど
						twitconst.consumer_key = twitparser.nextText(); 
					} 
					else if (twitparser.getName().equals("consumer_secret")) { 
						twitconst.consumer_secret = twitparser.nextText(); 
					} 
					else if (twitparser.getName().equals("callback_url")) { 
						twitconst.callback_url = twitparser.nextText(); 
					} 
					else if (twitparser.getName().equals("param_oauth_token")) { 
						twitconst.param_oauth_token = twitparser.nextText(); 
					} 
					else if (twitparser.getName().equals("param_oauth_verifier")) { 
						twitconst.param_oauth_verifier = twitparser.nextText(); 
					}
					else if (twitparser.getName().equals("pref_key")) { 
						twitconst.pref_key = twitparser.nextText(); 
					}
					else if (twitparser.getName().equals("sub_key_oauth_token")) { 
						twitconst.sub_key_oauth_token = twitparser.nextText(); 
					} 
					else if (twitparser.getName().equals("sub_key_oauth_token_secret")) { 
						twitconst.sub_key_oauth_token_secret = twitparser.nextText(); 
					} 
					else if (twitparser.getName().equals("hash_tag")) { 
						twitconst.hash_tag = twitparser.nextText(); 
					}
					
				} 
				break; 
				default: 
					break; 
				} 
			}
		} catch (IOException e) {
			// Parse errors are only printed, so construction goes on with whatever fields were
			// filled before the failure, and the Twitter instance is still created from them.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			twitparser.close();
		}
		mTwitter = TwitterUtils.getTwitterInstance(context,twitconst);
	}
	
	
	public boolean twitOauth(){
		// The TwitterOauth activity is started, with the settings passed as an extra, only when no
		// token is stored. The method returns true either way, so the result does not show whether
		// login has finished.
		if(twitOauthCheck()==false){
			
			Intent i = new Intent(context,TwitterOauth.class);
			i.putExtra("TwitterSettings", twitconst);
			context.startActivity(i);
		}
			return true;
		
    }
	
	
	public boolean twitOauthCheck(){
    	return TwitterUtils.hasAccessToken(context);
    }
    
	
	
    public void twitOauthDelete(){
    	//OAuth開放と情報の削除
    	TwitterUtils.deleteAccessToken(context);
    	TwitterUtils.deleteUserInfo(context);
    	showToast("ログアウトしました。");
    }
    
    
    
    public int tweet(String tweet,String screenshot) { //一応tweetだけでも認証を受ければツイートを行うようにした
    	TwitterMurmurs twitTweet = new TwitterMurmurs(mTwitter);
    	
    	// -2 comes back unchanged when no access token is stored; otherwise the code is whatever
    	// TwitterMurmurs.tweet2 returns.
    	int twit_result_code = -2; //ツイート結果の結果コード -2はログインしてないエラー
    	if(twitOauthCheck())
    		{	
			    	// A non-empty screenshot string selects the two-argument tweet2, and an empty
			    	// string posts text only; screenshot must not be null, since length() is
			    	// called on it.
			    	if(screenshot.length()>0)
			    		twit_result_code = twitTweet.tweet2(tweet,screenshot);
		    		else
		    			twit_result_code = twitTweet.tweet2(tweet);
    		}
    	return twit_result_code;
    }
    

			

	
	public String[] getUserInfo(){ //ユーザー情報取得関数
		String[] tmp = null; //ユーザー情報を保存しておく配列
		
		try {
			tmp = new String[3];
			// Cached values are returned as they are only when both name and image URL are
			// present; if either is null, all three are fetched again from Twitter and written
			// back to the cache.
			String[] defaultUserInfo = TwitterUtils.getUserInfo(context); //設定ファイルから前回保存したユーザー情報を読み込む
			tmp[0]=defaultUserInfo[0]; tmp[1]=defaultUserInfo[1];tmp[2]=defaultUserInfo[2]; //読み込んだデータをアクティビティに渡す
			if(tmp[1]==null||tmp[2]==null){
			tmp[0]= mTwitter.getScreenName();
			user = mTwitter.showUser(tmp[0]); // ここで TwitterExceptionが出る。認証エラー
			tmp[1] = user.getName(); //情報を取得してtmpに格納
			tmp[2]=user.getProfileImageURL();
			TwitterUtils.putUserInfo(context,tmp);
			}
			return tmp;
		}
		catch (IllegalStateException e) { 
			//未認証の場合
			e.printStackTrace();
		} 
			catch (TwitterException e) { // Twitter関連の例外
				e.printStackTrace();
		} 
		// A null result means the fetch failed, either because no OAuth was done
		// (IllegalStateException) or because Twitter returned an error.
		return null;
	}
	
	private void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	
	public boolean twitUserCheck(){
    	try{
    			String screenName = mTwitter.getScreenName();
    			// True only when a non-null screen name comes back; a TwitterException or a null
    			// name both end in false.
    			if(screenName!=null)return true; //Nameが取得できればアクティベート OnResumeでやると上手くいかないので注意
    			}
    	catch (IllegalStateException e) {return false; //OAuthが行われていない
    	} 
    	catch (TwitterException e) { // Twitter関連の例外
			e.printStackTrace();
    	} 
    	return false;
    }
	
	
	public void twitTokenSet() {	// アクセストークンの取得
		// The shared Twitter instance built in the constructor is handed to TwitterUtils to store
		// its token.
		TwitterUtils.setAccessToken(context, mTwitter);
	}
}
