/*
 * Sends an SMS through a form that pairs a public key with a typed answer. ShowOperatorCapcha
 * reads public_key from the form page, keeps it as the first POST field and fetches the captcha
 * image for that key. SendMessageMethod appends the split number, the text and the answer as
 * private_key, then posts everything. Both methods share hct and parametrs, so the captcha load
 * must come first.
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import ru.obvelin.net.HttpConnect;
import ru.obvelin.pa.GUI;
import ru.obvelin.utils.Utils;

public class TELE2_RU extends OperatorClass {
	/**
	 * Starts with public_key from the captcha step; each send appends to it, so a second send
	 * without reloading posts duplicate fields.
	 */
	private List<BasicNameValuePair> parametrs;
	
	public TELE2_RU(){
		Name = "Теле2";
		Codes = new int[]{2614};
		Gate_id=8;
		maxENchars = 140;
		maxRUchars = 140;
		INPUT_TYPE = InputType.TYPE_CLASS_NUMBER;
	}
	
	public View[] ShowOperatorCapcha(){
		View[] result = new View[2];		
		capchaImage = null;
		answerField = null;		
		
		hct = new HttpConnect();
		hct.SetEncoding("cp1251");
		hct.SendRequest("http://www.ru.tele2.ru/send_sms.html", "GET", "");
		byte[] bytes    = hct.GetData();		
		// Decoded with the platform default charset, while the send response is decoded as cp1251.
		String res = new String(bytes);
		
		String public_key;
		
		parametrs = new ArrayList<BasicNameValuePair>(); 
		parametrs.add(Pars.ParametrByNameInSingleQuote(res, "public_key"));
		// The same key both requests the image and stays in the POST list, linking the typed
		// answer to that picture.
		public_key = parametrs.get(0).getValue();
		
		Bitmap bm; 
		ImageView iv;
		
		TextView text = new TextView(GUI.Act);
		text.setText("Введите код картинки");
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		result[0] = text;
		
		hct.SendRequest("http://new.tools.tele2.ru/get_rni.php?public_key=", "GET", public_key);
		bytes = hct.GetData();
		bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);	
		bm = Utils.CreateTrueFillImage(bm);
		
		iv = new ImageView(GUI.Act);
		iv.setImageBitmap(bm);
		capchaImage = bm;		
		
		result[1] = iv;
		
		return result;		
	}
	
	public Boolean SendMessageMethod(){
		Boolean result = false;

		String str = GUI.InputPhoneNumber.getText().toString();
		parametrs.add(new BasicNameValuePair("do", "send"));
		// The last seven characters form the number, and the characters between the first one and
		// those seven form the code. "89001234567" gives phone_code "900" and number "1234567".
		// Fewer than eight characters throws StringIndexOutOfBoundsException.
		parametrs.add(new BasicNameValuePair("phone_code", str.substring(1, str.length()-7)));
		parametrs.add(new BasicNameValuePair("number", str.substring(str.length()-7, str.length())));
		// The message text is posted under both field names, smstext and sms_text.
		parametrs.add(new BasicNameValuePair("smstext", GUI.getInputMessageText()));
		parametrs.add(new BasicNameValuePair("sms_text", GUI.getInputMessageText()));
		parametrs.add(new BasicNameValuePair("private_key", Answer.getText().toString()));

		hct.SendRequest("http://www.ru.tele2.ru/send_sms.html", "POST" , parametrs);
		
		String res = "";
		try {
			res = new String(hct.GetData(), "cp1251");
		} catch (UnsupportedEncodingException e) {
			//ошибка кодировки - невозможно
		}
		
		// A plain substring search for the acceptance notice; any other page, including an error,
		// yields false.
		if(res.indexOf("Ваше сообщение принято") != -1)
        	result = true;
		
		return result;
	}
		
}
