/*
 * Sends an SMS through the sendsms.megafon.ru form, which is guarded by reCAPTCHA.
 * ShowOperatorCapcha loads the page, collects its form fields through ParseStringParametrs, reads
 * the reCAPTCHA site key, requests a challenge and then its image, and returns a label and that
 * image. SendMessageMethod splits the phone number, adds the message and the typed words, and
 * posts everything as multipart data through the same HttpConnect, so the referer set in the first
 * step carries over.
 */
package ru.obvelin.pa.operators;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.obvelin.net.HttpConnect;
import ru.obvelin.pa.GUI;
import ru.obvelin.utils.Utils;

public class MEGAFON extends OperatorClass{
private List<BasicNameValuePair> parametrs;

public MEGAFON(){
	Name="Мегафон";
	Codes = new int[] {2645};
	Gate_id = 3;
	
	maxENchars = 150;
	maxRUchars = 150;
	
	INPUT_TYPE=InputType.TYPE_CLASS_TEXT;
}
	
@Override
public View[] ShowOperatorCapcha() {
	capchaImage = null;
	answerField = null;
	
	//Получаем изначальную капчу и данные формы
	hct = new HttpConnect();
	hct.SetReferer("https://sendsms.megafon.ru/");
	hct.SendRequest("https://sendsms.megafon.ru/", "GET", "");
	byte[] bytes = hct.GetData();
	
	String res = new String(bytes);
	// Must run before the add below, because it creates the parametrs list.
	ParseStringParametrs(res);
	
	//парсим ключ reCAPTCHA
	String key = Pars.ByTagAndKey(res, "www.google.com/recaptcha/api/challenge", "k=");
	
	//Получаем значение challenge
	hct.SendRequest("http://api.recaptcha.net/challenge?k=", "GET", key);
	bytes = hct.GetData();
	String challengeRes = new String(bytes);
	// The RecaptchaState object is wrapped in braces so it parses as JSON; if parsing fails or
	// "challenge" is missing, an empty key is used and the image request below goes out with an
	// empty value.
	String objstr = "{"+Pars.ByTagAndKey(challengeRes, "var RecaptchaState", "{", "}")+"}";
	String challengeKey = "";
	try {
		JSONObject dbObject= new JSONObject(objstr);
		challengeKey = dbObject.getString("challenge");
	} catch (JSONException e) {
		challengeKey = "";
	}
	parametrs.add(new BasicNameValuePair("recaptcha_challenge_field", challengeKey));
	
	
	View[] result = new View[2];
	
	TextView text = new TextView(GUI.Act);
	text.setText("Введите слова с картинки");
	text.setGravity(Gravity.CENTER_HORIZONTAL);
	
	result[0] = text;
	
	hct.SendRequest("http://api.recaptcha.net/image?c=", "GET", challengeKey);
	bytes = hct.GetData();
	
	
	Bitmap bm = Utils.CreateTrueFillImage(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
	ImageView iv = new ImageView(GUI.Act);
	iv.setImageBitmap(bm);
	capchaImage = bm;
	result[1] = iv;
	
	return result;
}

/**
 * Replaces the list on each call; the date and time fields use the Selected variant, the others
 * the Left variant.
 */
private void ParseStringParametrs(String html) {
	parametrs = new ArrayList<BasicNameValuePair>();
	
	parametrs.add(Pars.ParametrByNameLeft(html, "charcheck"));
	parametrs.add(Pars.ParametrByNameLeft(html, "lang"));
	parametrs.add(Pars.ParametrByNameSelected(html, "send_day"));
	parametrs.add(Pars.ParametrByNameSelected(html, "send_month"));
	parametrs.add(Pars.ParametrByNameSelected(html, "send_hour"));
	parametrs.add(Pars.ParametrByNameSelected(html, "send_minute"));
	parametrs.add(Pars.ParametrByNameLeft(html, "send_year"));
	}

@Override
public Boolean SendMessageMethod() {
	
	String str = GUI.InputPhoneNumber.getText().toString();
	// The last seven characters become addr and the rest prefix, e.g. "79261234567" gives prefix
	// "7926" and addr "1234567"; fewer than seven characters throws
	// StringIndexOutOfBoundsException.
	parametrs.add(new BasicNameValuePair("prefix", str.substring(0, str.length()-7)));
	parametrs.add(new BasicNameValuePair("addr", str.substring(str.length()-7, str.length())));
	parametrs.add(new BasicNameValuePair("message", GUI.getInputMessageText()));
	parametrs.add(new BasicNameValuePair("recaptcha_response_field", Answer.getText().toString()));
	
	hct.SendRequest("https://sendsms.megafon.ru/sms.action", "MULTIPART_POST", parametrs);

	String res = new String(hct.GetData());
	// Success is judged only by this text in the reply.
	if(res.indexOf("Проверить статус")!=-1) return true;
	return false;
}

}
