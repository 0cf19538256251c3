/*
 * Drives the billing screen and the Twitter flow end to end under Robolectric, with StandInStore
 * bound as the store service and TwitterStandIn serving the API on loopback. The static helpers
 * are shared with GameTest. app() makes AsyncTasks run inline, billing() binds the store and then
 * builds AppBillingActivity, and login() walks the OAuth redirect by hand. play() prints what each
 * step returns rather than asserting.
 */
package net.torrario.avg.sh_deai;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.*;
import java.util.Arrays;
import javax.imageio.ImageIO;
import net.torrario.avg.framework.twit.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import com.android.vending.billing.IInAppBillingService.StandInStore;
import stubs.TwitterStandIn;

// The host (Android, the game, the browser) on Robolectric: mvn -q test -Dtest=GameExample
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	static Application app() { // AsyncTasks run inline
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return RuntimeEnvironment.getApplication();
	}

	static AppBillingActivity billing(IBinder store, String auth) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// The intent matches the one IabHelper.startSetup binds, so bindService there hands back
		// the given store binder. The binding is registered before the activity is built.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Store"), store);
		return Robolectric.buildActivity(AppBillingActivity.class, new Intent().putExtra("Auth", auth)).setup().get();
	}

	static String result(Activity a) {
		Intent r = shadowOf(a).getResultIntent();
		// The defaults, 0 for phase and true for premium, appear in the string when the activity
		// set no such extra.
		return r.getStringExtra("Activity") + " phase=" + r.getIntExtra("key.phase", 0) + " premium=" + r.getBooleanExtra("key.BooleanData", true);
	}

	static TwitterMain twitter() {
		return new TwitterMain(Robolectric.buildActivity(Activity.class).setup().get());
	}

	static void login(TwitterMain twit, String login) throws Exception { // "" refuses
		twit.twitOauth();
		// Building TwitterOauth from the intent twitOauth started runs onCreate. With inline
		// AsyncTasks, that fetches the request token and starts the browser intent read on the
		// next line.
		var oauth = Robolectric.buildActivity(TwitterOauth.class, shadowOf(app()).getNextStartedActivity()).setup();
		var browser = (HttpURLConnection) new URL(shadowOf(app()).getNextStartedActivity().getDataString() + login).openConnection();
		// Redirects are not followed, so the Location header, the callback URL, can be handed to
		// onNewIntent as a browser would.
		browser.setInstanceFollowRedirects(false);
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location"))));
		// Runs what was posted to the main looper, such as onPostExecute, which finishes the
		// activity after the token exchange.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static File screenshot() throws Exception {
		File png = File.createTempFile("screenshot", ".png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		return png;
	}

	@Test
	public void play() throws Exception {
		AppBillingActivity buy = billing(new StandInStore(app()), "buy");
		// Request code 10001 with RESULT_CANCELED stands for leaving the buy screen unpaid;
		// IabHelper turns it into -1005.
		shadowOf(buy).callOnActivityResult(10001, Activity.RESULT_CANCELED, new Intent());
		System.out.println("check: " + result(billing(new StandInStore(app()), "check")) + "; buy, left unpaid: " + result(buy));
		TwitterStandIn server = new TwitterStandIn().start();
		TwitterMain twit = twitter();
		// No token is stored yet, so this prints the not-logged-in result, which GameTest expects
		// to be -2.
		System.out.println("tweet before login: " + twit.tweet("hello", ""));
		login(twit, "&screen_name=player&name=Player");
		twit.twitTokenSet();
		System.out.println("logged in " + twit.twitOauthCheck() + ", tweets " + twit.tweet("hello", "") + " " + twit.tweet("hi", screenshot().getPath())
				+ ", user " + Arrays.toString(twit.getUserInfo()) + " " + twit.twitUserCheck());
		twit.twitOauthDelete();
		System.out.println("logged out: " + !twit.twitOauthCheck());
		server.stop();
	}
}
