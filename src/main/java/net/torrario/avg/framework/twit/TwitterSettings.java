/*
 * Plain serializable holder of the OAuth keys, callback, query-parameter names, preference keys
 * and hashtag that the twit classes read.
 */
package net.torrario.avg.framework.twit;

import java.io.Serializable;

//xml_twitter.xml の設定 (TwitterOauth にインテントで渡す)
public class TwitterSettings implements Serializable {
	public String consumer_key, consumer_secret, callback_url, param_oauth_token, param_oauth_verifier;
	public String pref_key, sub_key_oauth_token, sub_key_oauth_token_secret, hash_tag;
}
