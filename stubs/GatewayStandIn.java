/*
 * Stand-in for the operators' web SMS forms, which can't be reached from here. It plays, on
 * 127.0.0.1 (http on 80, https on 443), the pages, captchas and form posts that the gateway classes
 * in ru.obvelin.pa.operators use, under the sites' own host names; stubs/hosts points those names
 * at this machine (-Djdk.net.hosts.file). Each captcha is a fresh random code drawn into a PNG and
 * tied to the form's id, or to the session cookie where the class posts no id. A post with the
 * right code records the SMS and answers with the phrase the class looks for; a code is good for
 * one post. Velcom, MTS BY and Infan refuse subscribers who have not switched on web SMS.
 *
 * Run: java stubs/GatewayStandIn.java DIR
 * DIR gets keystore.p12, a certificate for the https hosts made at start (the JVM trusts it with
 * -Djavax.net.ssl.trustStore=DIR/keystore.p12 -Djavax.net.ssl.trustStorePassword=stand-in), and
 * log, a line for each issued code ("CODE key code") and each recorded SMS ("SMS host number text",
 * line breaks in the text written as \r and \n).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayStandIn
{
	static final String[]		HTTPS_HOSTS	= { "www.beeline.ru", "sendsms.megafon.ru", "mobile.beeline.uz", "mobile.beeline.kz" };
	// Subscribers who switched on web SMS, as the gateways that ask post them.
	static final Set<String>	WEB_SMS_ON	= Set.of("291000001", "331000001", "79031000001");
	static final String			OWAP_OFF	= "У данного абонента услуга &quot;получение SMS через интернет&quot; не активирована";
	static final String			INFAN_OK	= "Coo\u0431\u0449e\u043d\u0438e \u043foc\u0442a\u0432\u043be\u043do \u0432 o\u0447epe\u0434\u044c \u043da o\u0442\u043fpa\u0432\u043ay";
	static final String			INFAN_OFF	= "Ha \u0434a\u043d\u043d\u044b\u0439 \u043do\u043cep o\u0442\u043fpa\u0432\u043aa SMS-coo\u0431\u0449e\u043d\u0438\u0439 \u043de a\u043a\u0442\u0438\u0432\u0438po\u0432a\u043da";
	// 3x5 digits for the captcha images, row by row
	static final String[]		DIGITS		= { "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111" };
	
	/**
	 * A form post. keyField names the field that carries the captcha's id (null: the session's
	 * captcha); the number is the named fields joined; refusal answers a subscriber not in
	 * WEB_SMS_ON (null: every subscriber is served).
	 */
	record Form(String keyField, String codeField, String numberFields, String textField, String charset, String ok, String refusal)
	{
	}
	
	final Map<String, String>	pages	= new HashMap<>();				// GET host+path: page, {ID} a fresh id
	final Map<String, String>	images	= new HashMap<>();				// GET host+path: query parameter with the id ("" the whole query, null the session)
	final Map<String, Form>		forms	= new HashMap<>();				// POST host+path
	final Map<String, String>	codes	= new ConcurrentHashMap<>();	// captcha id or session: code
	final SecureRandom			random	= new SecureRandom();
	PrintWriter					log;
	
	GatewayStandIn()
	{
		String beelinePage = "<form method=\"post\"><input type=\"hidden\" name=\"afcode\" value=\"{ID}\"><img src=\"mamimg.aspx\"></form>";
		Form beeline = new Form(null, "confirmcode", "smstoprefix,smsto", "smstext", "utf-8", "Сообщение помещено в очередь отправки", null);
		for (String path : new String[] { "www.beeline.ru/sms/index.wbp", "mobile.beeline.uz/ru/main/sms/send.wbp", "mobile.beeline.kz/ru/almaty/sms/send.wbp" })
		{
			pages.put(path, beelinePage);
			forms.put(path, beeline);
		}
		for (String path : new String[] { "www.beeline.ru/mamimg.aspx", "mobile.beeline.uz/ru/main/sms/mamimg.aspx", "mobile.beeline.kz/ru/almaty/sms/mamimg.aspx", "sms.mts.uz/captcha.php", "utils.trigger.ee/captcha.phtml", "smsgate.example/sender/sms.php" })
			images.put(path, null);
		
		pages.put("sendsms.megafon.ru/", "<form action=\"sms.action\" method=\"post\" enctype=\"multipart/form-data\">"
				+ "<input type=\"hidden\" name=\"charcheck\" value=\"я\"><input type=\"hidden\" name=\"lang\" value=\"ru\">"
				+ "<select name=\"send_day\"><option value=\"1\">1</option><option value=\"16\" selected>16</option></select>"
				+ "<select name=\"send_month\"><option value=\"12\" selected>12</option></select>"
				+ "<select name=\"send_hour\"><option value=\"9\" selected>9</option></select>"
				+ "<select name=\"send_minute\"><option value=\"30\" selected>30</option></select>"
				+ "<input type=\"hidden\" name=\"send_year\" value=\"2026\">"
				+ "<script src=\"http://www.google.com/recaptcha/api/challenge?k=6LcPublicKey\"></script></form>");
		pages.put("api.recaptcha.net/challenge", "var RecaptchaState = {\n site : '6LcPublicKey',\n challenge : '{ID}',\n timeout : 18000\n};");
		images.put("api.recaptcha.net/image", "c");
		forms.put("sendsms.megafon.ru/sms.action", new Form("recaptcha_challenge_field", "recaptcha_response_field", "prefix,addr", "message", "utf-8", "Проверить статус", null));
		
		// OWAP: WML pages; the sid modes post the form's sid, the others the image's id.
		for (String mode : new String[] { "wses", "velcom", "umc", "mtsby", "utelua", "life", "wses12", "wses11" })
		{
			boolean sid = Set.of("wses", "velcom", "umc", "mtsby").contains(mode);
			String key = sid ? "sid" : "id";
			pages.put("sms.owap.biz/" + mode + "/", "<?xml version=\"1.0\" encoding=\"utf-8\"?><wml><card><p><img src=\"/" + mode + "/img.php?" + key + "={ID}\" alt=\"code\"/>"
					+ "<input name=\"code\"/><input name=\"phone\"/><input name=\"text\"/><anchor>Отправить<go href=\"/" + mode + "/send.php?r={ID}&amp;wml\" method=\"post\">"
					+ (sid ? "<postfield name=\"sid\" value=\"{ID}\"/>" : "") + "<postfield name=\"code\" value=\"$code\"/></go></anchor></p></card></wml>");
			images.put("sms.owap.biz/" + mode + "/img.php", key);
			forms.put("sms.owap.biz/" + mode + "/send.php", new Form(key, "code", "phone", "text", "utf-8", "Ваше сообщение отправлено", Set.of("velcom", "mtsby").contains(mode) ? OWAP_OFF : null));
		}
		
		pages.put("www.moldcell.md/rus/private/websms", "<div>Web SMS</div><form action=\"/rus/private/websms\" method=\"post\"><span class=\"field-prefix\"><img src=\"/captcha/image?sid={ID}\" alt=\"\"/></span>"
				+ "<input type=\"hidden\" name=\"captcha_sid\" value=\"{ID}\"/><input type=\"hidden\" name=\"captcha_token\" value=\"t{ID}\"/>"
				+ "<input type=\"hidden\" name=\"form_build_id\" value=\"form-{ID}\"/><input type=\"hidden\" name=\"form_id\" value=\"websms_form\"/></form>");
		images.put("www.moldcell.md/captcha/image", "sid");
		forms.put("www.moldcell.md/rus/private/websms", new Form("captcha_sid", "captcha_response", "phone_prefix,phone_number", "message", "utf-8", "Ваше сообщение было отправлено", null));
		
		pages.put("sms.mts.uz/sms.php", "<form method=\"post\"><img src=\"captcha.php?r={ID}\" alt=\"captcha\"></form>");
		forms.put("sms.mts.uz/sms.php", new Form(null, "bod", "branch,daddr", "sms_text", "cp1251", "Ваше сообщение отправлено", null));
		
		forms.put("smsgate.example/sender/sms.php", new Form(null, "captcha", "number", "text", "utf-8", "ok", null));
		
		pages.put("www.ru.tele2.ru/send_sms.html", "<form method='post'><input type='hidden' name='public_key' value='{ID}'><img src='http://new.tools.tele2.ru/get_rni.php?public_key={ID}'></form>");
		images.put("new.tools.tele2.ru/get_rni.php", "public_key");
		forms.put("www.ru.tele2.ru/send_sms.html", new Form("public_key", "private_key", "phone_code,number", "sms_text", "cp1251", "Ваше сообщение принято", null));
		
		pages.put("www.utils.trigger.ee/smssend.phtml", "<form action=\"http://utils.trigger.ee/smssend.phtml\" method=\"post\"><img src=\"http://utils.trigger.ee/captcha.phtml?{ID}\"></form>");
		forms.put("utils.trigger.ee/smssend.phtml", new Form(null, "captcha_entered_code", "number", "message", "cp1251", "Ваш SMS добавлен в очередь сообщений", null));
		
		pages.put("wap.infan.ru/send/", "<form method=\"post\"><img src=\"/sys/wapcode.php?{ID}\"/><input type=\"hidden\" name=\"imgrnd\" value=\"{ID}\"/></form>");
		images.put("wap.infan.ru/sys/wapcode.php", "");
		forms.put("wap.infan.ru/send/", new Form("imgrnd", "imgcode", "phone", "text", "utf-8", INFAN_OK, INFAN_OFF));
		
		pages.put("www.bwc.ru/cgi-bin/smssend.cgi", "<form method=\"post\"><input type=\"hidden\" name=\"sid\" value=\"{ID}\"><img src=\"img2img.cgi?img={ID}\"></form>");
		images.put("www.bwc.ru/cgi-bin/img2img.cgi", "img");
		forms.put("www.bwc.ru/cgi-bin/smssend.cgi", new Form("sid", "code", "phone_type,phone_number", "communication", "utf-8", "Сообщение отправлено.", null));
	}
	
	public static void main(String[] args) throws Exception
	{
		File dir = new File(args[0]);
		dir.mkdirs();
		// Bound first, so that a second copy fails before it touches the running one's files.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		File keystore = new File(dir, "keystore.p12");
		keystore.delete();
		String names = "dns:" + String.join(",dns:", HTTPS_HOSTS);
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "stand-in", "-alias", "stand-in", "-keyalg", "RSA", "-validity", "30", "-dname", "CN=stand-in", "-ext", "SAN=" + names).inheritIO().start().waitFor();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(keystore), "stand-in".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "stand-in".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		
		GatewayStandIn standIn = new GatewayStandIn();
		standIn.log = new PrintWriter(new FileWriter(new File(dir, "log")), true);
		for (HttpServer server : new HttpServer[] { http, https })
		{
			server.createContext("/", standIn::Handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.out.println("Gateway stand-in listens on 127.0.0.1:80 and :443");
	}
	
	void Handle(HttpExchange ex)
	{
		try
		{
			String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
			String route = host + ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String session = Session(ex);
			if (ex.getRequestMethod().equals("POST") && forms.containsKey(route))
			{
				Form form = forms.get(route);
				Map<String, String> fields = Fields(ex, form.charset);
				String key = form.keyField == null ? session : fields.get(form.keyField);
				String code = key == null ? null : codes.remove(key);
				String number = "";
				for (String field : form.numberFields.split(","))
					number += fields.getOrDefault(field, "");
				String reply = "Неверный код";
				if (code != null && code.equals(fields.get(form.codeField)))
				{
					if (form.refusal != null && !WEB_SMS_ON.contains(number))
						reply = form.refusal;
					else
					{
						log.println("SMS " + host + " " + number + " " + fields.get(form.textField).replace("\r", "\\r").replace("\n", "\\n"));
						reply = form.ok;
					}
				}
				Reply(ex, "text/html; charset=" + form.charset, ("<html><body>" + reply + "</body></html>").getBytes(form.charset));
			}
			else if (images.containsKey(route))
			{
				String param = images.get(route);
				String key = param == null ? session : param.isEmpty() ? query : Query(query).get(param);
				Reply(ex, "image/png", Captcha(key));
			}
			else if (pages.containsKey(route))
			{
				String id = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
				Reply(ex, "text/html; charset=utf-8", pages.get(route).replace("{ID}", id).getBytes(StandardCharsets.UTF_8));
			}
			else
				Reply(ex, "text/plain", null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ex.close();
		}
	}
	
	/**
	 * The session cookie's value; a request without one gets a new session.
	 */
	String Session(HttpExchange ex)
	{
		for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String cookie : cookies.split(";"))
				if (cookie.trim().startsWith("SID="))
					return cookie.trim().substring(4);
		String sid = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
		ex.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; path=/");
		return sid;
	}
	
	/**
	 * A fresh code for the key, drawn into a PNG.
	 */
	byte[] Captcha(String key) throws Exception
	{
		String code = String.format("%05d", random.nextInt(100000));
		codes.put(key, code);
		log.println("CODE " + key + " " + code);
		int scale = 6;
		BufferedImage image = new BufferedImage((4 * code.length() + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
			{
				int col = x / scale, row = y / scale - 1, digit = col / 4, dx = col % 4 - 1;
				boolean ink = digit < code.length() && dx >= 0 && dx < 3 && row >= 0 && row < 5 && DIGITS[code.charAt(digit) - '0'].charAt(row * 3 + dx) == '1';
				image.setRGB(x, y, ink ? 0x1a237e : 0xfff8e1);
			}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
	
	static Map<String, String> Query(String query) throws Exception
	{
		Map<String, String> result = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&"))
		{
			String[] nameValue = pair.split("=", 2);
			result.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "utf-8") : "");
		}
		return result;
	}
	
	/**
	 * The posted fields, url-encoded or multipart/form-data, in the form's charset.
	 */
	static Map<String, String> Fields(HttpExchange ex, String charset) throws Exception
	{
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> result = new HashMap<>();
		if (type.startsWith("multipart/form-data"))
		{
			String boundary = "--" + type.replaceFirst(".*boundary=([^;]*).*", "$1");
			for (String part : body.split(boundary))
			{
				int split = part.indexOf("\r\n\r\n");
				if (split < 0)
					continue;
				String name = part.substring(0, split).replaceFirst("(?s).*name=\"([^\"]*)\".*", "$1");
				String value = part.substring(split + 4, part.length() - 2);
				result.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), charset));
			}
		}
		else
			for (String pair : body.split("&"))
			{
				String[] nameValue = pair.split("=", 2);
				result.put(URLDecoder.decode(nameValue[0], charset), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], charset) : "");
			}
		return result;
	}
	
	static void Reply(HttpExchange ex, String type, byte[] body) throws Exception
	{
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
			ex.getResponseBody().write(body);
		ex.close();
	}
}
