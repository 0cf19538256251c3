/*
 * Asserts the billing and Twitter behaviour that GameExample prints, reusing its static helpers.
 * Each test gets a fresh TwitterStandIn on the fixed port, started in start() and stopped in
 * stop(), so tweets and issued tokens never carry over between tests. Stopping and starting the
 * server within a test drops every token it issued, while the app's stored token stays.
 */
package net.torrario.avg.sh_deai;

import static net.torrario.avg.sh_deai.GameExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import java.util.*;
import net.torrario.avg.framework.twit.TwitterMain;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import com.android.vending.billing.IInAppBillingService.StandInStore;
import stubs.TwitterStandIn;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	TwitterStandIn server;
	/**
	 * Field initializers run for each test's own instance, so each test has its own TwitterMain.
	 */
	TwitterMain twit = twitter();

	@Before
	public void start() throws Exception {
		server = new TwitterStandIn().start();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void checkAnswersUnpaid() {
		// StandInStore's getPurchases returns an empty bundle, so a check finds nothing owned and
		// reports phase 2 without premium.
		assertEquals("billing phase=2 premium=false", result(billing(new StandInStore(app()), "check")));
	}

	@Test
	public void buyLeftUnpaidFinishesWithNone() {
		AppBillingActivity a = billing(new StandInStore(app()), "buy");
		// The buy screen was launched with request code 10001, the code handleActivityResult must
		// match.
		assertEquals(10001, shadowOf(a).getLastIntentSenderRequest().requestCode);
		shadowOf(a).callOnActivityResult(10001, Activity.RESULT_CANCELED, new Intent());
		assertEquals("billing phase=3 premium=false", result(a));
	}

	@Test
	public void noStoreShowsSetupError() {
		// With the bind action unbindable, bindService returns false and startSetup reports 3 at
		// once. The dialog text is checked by prefix only, since the rest comes from the result
		// text.
		shadowOf(app()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		billing(null, "check");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: Problem setting up in-app billing: "));
	}

	@Test // a paid answer in the test alone, whose signature is not the app key's: never owned
	public void purchaseSignedByAnotherKeyIsNotOwned() {
		String json = "{\"productId\":\"deattakorono_license_key\"}", forged = "Zm9yZ2Vk";
		// The same JSON and signature reach both paths, and verify fails in each, so the inventory
		// stays empty. The result intent carries no RESPONSE_CODE, so it reads as 0, builds no
		// purchase and is reported as -1003.
		AppBillingActivity a = billing(new StandInStore(app()) {
			public Bundle getPurchases(int v, String p, String t, String c) {
				Bundle b = new Bundle();
				b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(List.of(json)));
				b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(List.of(forged)));
				return b;
			}
		}, "buy");
		shadowOf(a).callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", forged));
		assertEquals("billing phase=3 premium=false", result(a));
	}

	TwitterMain loggedIn() throws Exception {
		login(twit, "&screen_name=alice&name=Alice");
		twit.twitTokenSet();
		return twit;
	}

	@Test
	public void loginStoresTokenOnce() throws Exception {
		assertTrue(loggedIn().twitOauthCheck());
		// Once a token is stored, a second twitOauth is expected to start no activity.
		twit.twitOauth();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void tweets() throws Exception {
		// -2 is the result expected before any login, distinct from the -1 TwitterMurmurs gives on
		// a failed post.
		assertEquals(-2, twit.tweet("early", ""));
		var png = screenshot();
		assertEquals(1, loggedIn().tweet("こんにちは", ""));
		assertEquals(1, twit.tweet("shot", png.getPath()));
		assertEquals(List.of("alice: こんにちは", "alice: shot [image " + png.length() + " bytes]"), server.tweets);
		// The restarted server no longer knows the stored access token, so the post gets 401 and
		// returns -1.
		stop();
		start();
		assertEquals(-1, twit.tweet("refused", ""));
	}

	@Test
	public void userInfoFromServerThenStorage() throws Exception {
		assertNull(twit.getUserInfo());
		assertFalse(twit.twitUserCheck());
		String[] alice = { "alice", "Alice", "http://127.0.0.1:18765/img/alice.png" };
		assertArrayEquals(alice, loggedIn().getUserInfo());
		assertTrue(twit.twitUserCheck());
		stop();
		start();
		// The restarted server cannot know alice's token, so a fresh TwitterMain returning her
		// info shows it came from preferences.
		assertArrayEquals(alice, twitter().getUserInfo());
	}

	@Test
	public void logoutDeletesTokenAndUserInfo() throws Exception {
		loggedIn().getUserInfo();
		twit.twitOauthDelete();
		assertEquals("ログアウトしました。", ShadowToast.getTextOfLatestToast());
		assertFalse(twit.twitOauthCheck());
		// A fresh TwitterMain finds no user info, so logout removed it as well as the token.
		assertNull(twitter().getUserInfo());
		assertEquals(-2, twit.tweet("after", ""));
	}

	@Test
	public void refusedLoginStoresNothing() throws Exception {
		login(twit, "");
		assertFalse(twit.twitOauthCheck());
	}
}
