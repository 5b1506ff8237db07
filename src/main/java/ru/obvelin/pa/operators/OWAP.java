/*
 * Configures one of several web SMS gateways by mode number and runs a two-step send: load a form
 * page and its captcha, then post the message. The constructor fills the inherited name, prefix
 * codes, gate id, length limits, answer input type and optional notice, plus the page URL, captcha
 * URL and how many leading phone characters to drop. ShowOperatorCapcha must run before
 * SendMessageMethod: it creates the HttpConnect kept in hct, starts the parameter list and reads
 * the form's action link. The send step then appends phone, answer and text to that same list and
 * reuses that connection.
 */
package ru.obvelin.pa.operators;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import ru.obvelin.net.HttpConnect;
import ru.obvelin.pa.GUI;
import ru.obvelin.utils.Utils;

public class OWAP extends OperatorClass {

	public static final int MODE_RUSSIA = 1;
	public static final int MODE_VELCOM = 2;
	public static final int MODE_UMCUA = 3;
	public static final int MODE_MTSBY = 4;
	public static final int MODE_UTELUA = 11;
	public static final int MODE_LIFEUA = 12;
	public static final int MODE_WORLD =17;
	public static final int MODE_WORLD2 =18;

	/**
	 * Picks the configuration and also how the session value is read: modes 11 and above use an
	 * "id" taken from the captcha image link, lower modes a hidden "sid" field.
	 */
	private int MODE;
	private String pageURL;
	private String captchaURL;
	/**
	 * Number of leading characters cut off the typed phone number before it is posted.
	 */
	private int phoneNumberStart;
	/**
	 * Recreated on every captcha load, so values from an earlier attempt never carry over into the
	 * next post.
	 */
	private List<BasicNameValuePair> parametrs;
	/**
	 * Path part of the form action, filled by ShowOperatorCapcha and prefixed with the host in
	 * SendMessageMethod.
	 */
	private String send_link = "";

	/**
	 * An unknown mode falls to the default branch, leaving URLs null and Name at its inherited
	 * default, which makes OperatorClass.ShowCapcha skip loading entirely.
	 */
	public OWAP(int mode) {
		// Default for the captcha answer field; some cases below override it.
		this.INPUT_TYPE = android.text.InputType.TYPE_CLASS_TEXT;

		MODE = mode;

		switch (MODE) {

		case MODE_RUSSIA:

			Name = "OWAP";
			Codes = new int[] { 2610, 2608, 2611, 2645, 2629, 2624, 2612, 2623, 2642, 2614, 2680, 2613, 5010 };
			Gate_id = 6;

			maxENchars = 160;
			maxRUchars = 160;

			pageURL = "http://sms.owap.biz/wses/?wml";
			captchaURL = "http://sms.owap.biz/wses/img.php?sid=";
			phoneNumberStart = 1;
			break;

		case MODE_VELCOM:

			Name = "Velcom";
			Codes = new int[] { 5005 };
			Gate_id = 11;
			maxENchars = 160;
			maxRUchars = 160;

			pageURL = "http://sms.owap.biz/velcom/?wml";
			captchaURL = "http://sms.owap.biz/velcom/img.php?sid=";
			phoneNumberStart = 3;
			notification = "Отправка SMS возможна только тем абонентам Velcom-Беларусь, у которых подключена услуга \"получение SMS через интернет\".\n"
					+ "Для подключения услуги абонент-получатель должен отправить SMS-сообщение со своего телефона, с текстом \"websms start\" (без кавычек) на номер 511. "
					+ "Подключение услуги производится бесплатно. Абонентской платы за пользование услугой нет. Стоимость запроса на номер 511 - 460 белорусских рублей без НДС";
			INPUT_TYPE=android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;

			break;
		case MODE_UMCUA:

			Name = "UMC";
			Codes = new int[] { 5008 };
			Gate_id = 14;

			maxENchars = 128;
			maxRUchars = 38;

			pageURL = "http://sms.owap.biz/umc/?wml";
			captchaURL = "http://sms.owap.biz/umc/img.php?sid=";
			phoneNumberStart = 2;
			notification = "Для того чтобы сообщения доходили кириллицей т.е. на русском или украинском языке абонент-получатель должен 1 раз отправить SMS с любым текстом на номер 10108\n"
					+ "Стоимость отправки SMS на этот номер как обычное SMS по вашему тарифу";

			break;
		case MODE_MTSBY:

			Name = "МТС BY";
			Codes = new int[] { 5009 };
			Gate_id = 15;

			maxENchars = 160;
			maxRUchars = 70;

			pageURL = "http://sms.owap.biz/mtsby/?wml";
			captchaURL = "http://sms.owap.biz/mtsby/img.php?sid=";
			phoneNumberStart = 3;
			notification = "Отправка SMS возможна только тем абонентам МТС-Беларусь, у которых подключена услуга \"получение SMS через интернет\". "
					+ "Для подключения услуги абонент-получатель должен отправить SMS-сообщение со своего телефона, содержащее латинскую букву \"a\" на номер 0870250. "
					+ "Подключение и использование услуги бесплатно.";

			INPUT_TYPE = android.text.InputType.TYPE_CLASS_NUMBER;
			break;

		case MODE_UTELUA:

			Name = "Utel";
			Codes = new int[] { 5006 };
			Gate_id = 12;
			maxENchars = 160;
			maxRUchars = 160;

			pageURL = "http://sms.owap.biz/utelua/?wml";
			captchaURL = "http://sms.owap.biz/utelua/img.php?id=";
			phoneNumberStart = 5;

			break;

		case MODE_LIFEUA:

			Name = "Life";
			Codes = new int[] { 5007 };
			Gate_id =13;
			maxENchars = 430;
			maxRUchars = 430;

			pageURL = "http://sms.owap.biz/life/?wml";
			captchaURL = "http://sms.owap.biz/life/img.php?id=";
			phoneNumberStart = 2;
			INPUT_TYPE = android.text.InputType.TYPE_CLASS_NUMBER;

			break;
		case MODE_WORLD:

			Name = "OWAP 12";
			Codes = new int[] { 2610, 2608, 2611, 2645, 2629, 2624, 2612, 2623, 2642, 2614, 2680, 2613, 5010, 5000, 5001, 5002,
				 	5003, 5004, 5005, 5006, 5007, 5008,	5009 };
			Gate_id = 17;

			maxENchars = 160;
			maxRUchars = 160;

			pageURL = "http://sms.owap.biz/wses12/?wml";
			captchaURL = "http://sms.owap.biz/wses12/img.php?id=";
			phoneNumberStart = 0;
			break;
		case MODE_WORLD2:

			Name = "GLOBFONE";
			Codes = new int[] { 2610, 2608, 2611, 2645, 2629, 2624, 2612, 2623, 2642, 2614, 2680, 2613, 5010, 5000, 5001, 5002,
				 	5003, 5004, 5005, 5006, 5007, 5008,	5009 };
			Gate_id = 18;

			maxENchars = 160;
			maxRUchars = 160;

			pageURL = "http://sms.owap.biz/wses11/?wml";
			captchaURL = "http://sms.owap.biz/wses11/img.php?id=";
			phoneNumberStart = 0;
			break;

		default:
			break;
		}
	}

	@Override
	public View[] ShowOperatorCapcha() {
		capchaImage = null;
		answerField = null;
		hct = new HttpConnect();
		hct.SetEncoding("utf-8");

		// Sent with the page request so the server sees the cookie on the first fetch.
		hct.addHeader("Cookie", "CHECK=1; path=/");
		hct.SendRequest(pageURL, "GET", "");
		
		byte[] bytes = hct.GetData();
		String res = new String(bytes);
		parametrs = new ArrayList<BasicNameValuePair>();
		String sid;
		// Modes 11, 12, 17 and 18 carry the session in the captcha image link, e.g. img.php?id=42
		// gives "42"; the others read the value attribute of the element named sid.
		if (MODE >= 11) {
			sid = Pars.ByTagAndKey(res, "<img", "img.php?id=");
			parametrs.add(new BasicNameValuePair("id", sid));
		} else {
			parametrs.add(Pars.ParametrByName(res, "sid"));
			sid = parametrs.get(0).getValue();
		}
		// Takes the go element's href only up to the first "&amp;", so anything after it is
		// dropped; SendMessageMethod appends "&wml" to this.
		send_link = Pars.ByTagAndKey(res, "<go", "href=\"", "&amp;");
		View[] result = new View[2];
		TextView text = new TextView(GUI.Act);
		text.setText("Введите код картинки");
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		result[0] = text;

		// The captcha is requested with the same session value, so the image matches the form just
		// parsed.
		hct.SendRequest(captchaURL, "GET", sid);
		bytes = hct.GetData();

		// The decoded image is passed through Utils before display, and the result is also kept in
		// capchaImage.
		Bitmap bm = Utils.CreateTrueFillImage(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));

		ImageView iv = new ImageView(GUI.Act);
		iv.setImageBitmap(bm);

		capchaImage = bm;
		result[1] = iv;

		return result;
	}

	@Override
	public Boolean SendMessageMethod() {

		// Relies on ShowOperatorCapcha having set parametrs and hct. For example, with
		// phoneNumberStart 3 the input "375291234567" is posted as "291234567"; an input shorter
		// than phoneNumberStart throws.
		parametrs.add(new BasicNameValuePair("phone", GUI.InputPhoneNumber.getText().toString()
				.substring(phoneNumberStart)));
		parametrs.add(new BasicNameValuePair("code", Answer.getText().toString()));
		parametrs.add(new BasicNameValuePair("text", GUI.getInputMessageText()));
		hct.SendRequest("http://sms.owap.biz" + send_link + "&wml", "POST", parametrs);
		String res = new String(hct.GetData());
		Boolean b;
		// Modes 2 and 4 tell apart a recipient without the receive service, matching the page text
		// with its &quot; entities, and set errorMessage; any other failure clears it.
		switch (MODE) {
		case MODE_VELCOM: 
		case MODE_MTSBY: 
			if (res.indexOf("Ваше сообщение отправлено") != -1)  {
				b = true;
			} else if (res
					.indexOf("У данного абонента услуга &quot;получение SMS через интернет&quot; не активирована") != -1) {
				errorMessage = "У данного абонента услуга \"получение SMS через интернет\" не активирована.";
				b = false;
			} else {
				errorMessage = "";
				b = false;
			}


			break;

		default:
			
			// Success is judged only by the confirmation phrase in the reply; errorMessage is left
			// as it was.
			b = res.indexOf("Ваше сообщение отправлено") != -1;
			break;
		}
		return b;
	}

}
