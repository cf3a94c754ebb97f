package carrier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the carrier's server, which can't be had here. It listens on this machine's
 * loopback address and answers the app's four calls from a data file (carrier-data.json beside
 * this class): the configuration, the widget token check, the usage inquiry and the server-check
 * date. It runs under Robolectric, which provides org.json.
 */
public class CarrierServer {

	public static final File DATA = new File("stubs/carrier/carrier-data.json");

	private final HttpServer server;
	private final JSONObject accounts;
	private final JSONObject serverCheck;

	private CarrierServer(File data) throws IOException, JSONException {
		JSONObject root = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		accounts = root.getJSONObject("accounts");
		serverCheck = root.getJSONObject("server_check");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/app_new/baseUrl.asp", exchange -> reply(exchange, config()));
		server.createContext("/app_new/token_widget_api.asp", exchange -> reply(exchange, tokenCheck(form(exchange))));
		server.createContext("/embed_mobile_2017/api/inquiry_realuse_api.asp", exchange -> reply(exchange, usage(form(exchange))));
		server.createContext("/embed_mobile_2017/config/GetChkDate.asp", exchange -> reply(exchange, checkDate(form(exchange))));
		server.start();
	}

	public static CarrierServer start(File data) throws IOException, JSONException {
		return new CarrierServer(data);
	}

	/** The base URL that the configuration names: this server's own address. */
	public String address() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Base64 of URL-encoded text, as the app decodes every reply but the check date. */
	private static String encode(String text) {
		try {
			return Base64.getEncoder().encodeToString(URLEncoder.encode(text, "UTF-8").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private String config() {
		return encode("{\"BASE_URL\":\"" + address() + "\"}");
	}

	private String tokenCheck(Map<String, String> params) {
		JSONObject account = accounts.optJSONObject(String.valueOf(params.get("token")));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>");
		if (account == null) {
			xml.append("<msgcode>-1</msgcode>");
		} else {
			xml.append("<msgcode>").append(account.optBoolean("renew") ? "-2" : "0").append("</msgcode>");
			for (String key : new String[] { "USER_ID", "CP_NO", "MNO_BIZ_CD", "SV_ACNT_NUM" }) {
				xml.append('<').append(key).append('>').append(account.optString(key)).append("</").append(key).append('>');
			}
		}
		return encode(xml.append("</result>").toString());
	}

	/** The usage of the account that the user id, phone and telecom name; null when none does. */
	private String usage(Map<String, String> params) {
		String phone = decode64(params.get("tel"));
		String telecom = decode64(params.get("telecom"));
		for (Iterator<String> tokens = accounts.keys(); tokens.hasNext();) {
			JSONObject account = accounts.optJSONObject(tokens.next());
			if (account.optString("USER_ID").equals(params.get("userid")) && account.optString("CP_NO").equals(phone)
					&& account.optString("MNO_BIZ_CD").equals(telecom) && account.has("usage")) {
				return encode(account.optJSONObject("usage").toString());
			}
		}
		return null;
	}

	/** "^^"-separated: in check (T/F), a notice of its own (F), the period, then the message. */
	private String checkDate(Map<String, String> params) throws IOException {
		JSONObject check = serverCheck.optJSONObject(String.valueOf(params.get("telecom")));
		if (check == null || !check.optBoolean("check")) {
			return "F^^F^^^^";
		}
		return "T^^F^^" + check.optString("period") + "^^" + URLEncoder.encode(check.optString("message"), "UTF-8");
	}

	private static String decode64(String value) {
		return value == null ? null : new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
	}

	/** The query and, for a POST, the form body. */
	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(body);
		}
		for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			String[] pair = part.split("=", 2);
			if (pair.length == 2) {
				params.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
			}
		}
		return params;
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
