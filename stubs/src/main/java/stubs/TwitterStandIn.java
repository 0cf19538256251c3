// Stand-in for Twitter's API (the calls TwitterMain makes) on loopback port 18765. It issues tokens (no
// signature checks); its login page takes ?screen_name=&name= (none: refused) and redirects to the
// callback; it knows users by token, keeps and prints tweets; an unknown token gets 401.
package stubs;

import static java.nio.charset.StandardCharsets.*;

import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.regex.*;

public class TwitterStandIn implements HttpHandler {
	public final List<String> tweets = new ArrayList<>();
	final Map<String, String[]> tokens = new HashMap<>(); // token -> {callback, verifier, screen_name, name}
	HttpServer server;
	int serial;

	public static void main(String[] args) throws IOException {
		new TwitterStandIn().start();
	}

	public TwitterStandIn start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18765), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1), id = "" + ++serial;
		String params = ex.getRequestURI().getRawQuery() + "&" + body + "," + ex.getRequestHeaders().getFirst("Authorization");
		String token = param(params, "oauth_token"), screen = param(params, "screen_name"), answer;
		String[] t = tokens.get(token);
		int code = 200;
		if (path.equals("/oauth/request_token")) {
			tokens.put("r" + id, new String[] { param(params, "oauth_callback"), null, null, null });
			answer = "oauth_token=r" + id + "&oauth_token_secret=s" + id;
		} else if (path.equals("/oauth/authorize") && t != null) {
			if (screen != null) tokens.put(token, new String[] { t[0], "v" + id, screen, param(params, "name") });
			ex.getResponseHeaders().set("Location", t[0] + (screen == null ? "?denied=" + token : "?oauth_token=" + token + "&oauth_verifier=v" + id));
			code = 302;
			answer = "";
		} else if (path.equals("/oauth/access_token") && t != null && t[1] != null && t[1].equals(param(params, "oauth_verifier"))) {
			tokens.put("a" + id, tokens.remove(token));
			// Unlike Twitter's reply, this one carries no user_id beside the screen name.
			answer = "oauth_token=a" + id + "&oauth_token_secret=s" + id + "&screen_name=" + t[2];
		} else if (t == null || !token.startsWith("a")) {
			code = 401;
			answer = "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}";
		} else if (path.startsWith("/1.1/statuses/update")) {
			String text = param(params, "status"), image = "";
			for (String part : body.split("\r\n--" + ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", ""))) { // update_with_media
				String value = part.substring(part.indexOf("\r\n\r\n") + 4);
				if (part.contains("name=\"status\"")) text = new String(value.getBytes(ISO_8859_1), UTF_8);
				if (part.contains("name=\"media[]\"")) image = " [image " + value.length() + " bytes]";
			}
			tweets.add(t[2] + ": " + text + image);
			System.out.println("tweet by " + tweets.get(tweets.size() - 1));
			// Twitter replies with a full status object; this stub sends only id and text.
			answer = "{\"id\":" + id + ",\"text\":" + quote(text) + "}";
		} else { // verify_credentials, users/show (of the user itself)
			// A screen_name other than the token's own user gives 404 here, unlike Twitter, whose
			// users/show returns any existing user.
			code = screen == null || screen.equals(t[2]) ? 200 : 404;
			answer = code == 404 ? "{\"errors\":[{\"code\":50,\"message\":\"User not found.\"}]}" : "{\"id\":" + t[2].hashCode() + ",\"screen_name\":" + quote(t[2]) + ",\"name\":" + quote(t[3])
					+ ",\"profile_image_url\":\"http://" + ex.getRequestHeaders().getFirst("Host") + "/img/" + t[2] + ".png\"}";
		}
		byte[] b = answer.getBytes(UTF_8);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	static String param(String params, String key) {
		Matcher m = Pattern.compile("(?:^|[&,\\s])" + key + "=\"?([^\"&,]*)").matcher(params);
		return m.find() ? URLDecoder.decode(m.group(1), UTF_8) : null;
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
