/*
 * Sends an SMS through an operator's web form, using one HttpConnect session for both steps.
 * ShowOperatorCapcha opens the form page, fetches the picture code and returns a prompt TextView
 * and an ImageView for it. SendMessageMethod then posts the number, the text and the user's answer
 * over the same connection. Success is judged by a confirmation phrase in the reply.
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

import ru.obvelin.net.HttpConnect;
import ru.obvelin.pa.GUI;
import ru.obvelin.utils.Utils;

public class BEELINE_KZ extends OperatorClass {
	
	List<BasicNameValuePair> parametrs;

	public BEELINE_KZ() {
		Name="Билайн KZ";
		Codes= new int[]{5003}; 
		Gate_id = 9;
		maxENchars = 160;
		maxRUchars = 160;
		INPUT_TYPE = InputType.TYPE_CLASS_NUMBER;
	}
	
	@Override
	public View[] ShowOperatorCapcha() {
		capchaImage = null;
		answerField = null;
		// A new connection per load; the form page is requested first on the same connection that
		// later fetches the image and posts the form.
		hct = new HttpConnect();
		hct.SetEncoding("utf-8");
		hct.SendRequest("https://mobile.beeline.kz/ru/almaty/sms/send.wbp", "GET", "");
		// The list is reset only here, so SendMessageMethod must follow a ShowOperatorCapcha call.
		parametrs = new ArrayList<BasicNameValuePair>(); 
		View[] result = new View[2];
		TextView text = new TextView(GUI.Act);
		text.setText("Введите код картинки"); 
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		result[0] = text;
		hct.SendRequest("https://mobile.beeline.kz/ru/almaty/sms/mamimg.aspx", "GET", "");
		byte[] bytes = hct.GetData();
		Bitmap bm = Utils.CreateTrueFillImage(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		ImageView iv = new ImageView(GUI.Act);
		iv.setImageBitmap(bm); 
		result[1] = iv; 
		capchaImage = bm;
		return result;
	}
	
	@Override
	public Boolean SendMessageMethod() {
		String str = GUI.InputPhoneNumber.getText().toString();
		parametrs.add(new BasicNameValuePair("send",""));
		parametrs.add(new BasicNameValuePair("confirm_key",""));
		parametrs.add(new BasicNameValuePair("x","68"));
		parametrs.add(new BasicNameValuePair("y","11"));
		// Drops the first character, uses the last seven as smsto and the rest as the prefix. For
		// example, "87011234567" gives prefix "701" and smsto "1234567". Numbers shorter than
		// eight characters throw.
		parametrs.add(new BasicNameValuePair("smstoprefix", str.substring(1, str.length()-7))); 
		parametrs.add(new BasicNameValuePair("smsto",str.substring(str.length()-7, str.length())));
		parametrs.add(new BasicNameValuePair("smstext", GUI.getInputMessageText()));
		parametrs.add(new BasicNameValuePair("dirtysmstext", GUI.getInputMessageText()));
		// Answer holds the user's reading of the picture code shown by ShowOperatorCapcha.
		parametrs.add(new BasicNameValuePair("confirmcode",Answer.getText().toString()));
		hct.SendRequest("https://mobile.beeline.kz/ru/almaty/sms/send.wbp", "POST", parametrs);		
	    // The reply is decoded with the platform default charset; true only if it contains the
	    // queued-message phrase.
	    return new String(hct.GetData()).indexOf("Сообщение помещено в очередь отправки") != -1;
	}
	
}
