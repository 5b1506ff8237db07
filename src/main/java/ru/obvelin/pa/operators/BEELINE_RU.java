/*
 * Sends an SMS through an operator's web form, using one HttpConnect session with a fixed Referer.
 * ShowOperatorCapcha loads the form page, keeps its "afcode" value via ParseStringParametrs, then
 * fetches a 120×30 picture code and returns a prompt TextView and an ImageView. SendMessageMethod
 * appends the number, the text and the user's answer to those parameters and posts them over the
 * same connection. Success is judged by a confirmation phrase in the reply.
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

public class BEELINE_RU extends OperatorClass {
	
	List<BasicNameValuePair> parametrs;
	
	public BEELINE_RU() {
		Name="Билайн";
		Codes= new int[]{2608}; 
		Gate_id = 2;
		maxENchars = 140;
		maxRUchars = 140;
		INPUT_TYPE = InputType.TYPE_CLASS_NUMBER;
	}
	
	@Override
	public View[] ShowOperatorCapcha() {
		capchaImage = null;
		answerField = null;
		hct = new HttpConnect();
		hct.SetEncoding("utf-8");
		// The Referer is set once and sent with every request on this connection.
		hct.SetReferer("https://www.beeline.ru/sms/index.wbp");
		hct.SendRequest("https://www.beeline.ru/sms/index.wbp", "GET", "");
		byte[] bytes = hct.GetData();
		String res = new String(bytes);
		// The form's "afcode" value must be captured before the image request, and it must go into
		// the POST.
		ParseStringParametrs(res);
		View[] result = new View[2];
		TextView text = new TextView(GUI.Act);
		text.setText("Введите код картинки"); 
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		result[0] = text;
		hct.SendRequest("https://www.beeline.ru/mamimg.aspx?width=120&height=30", "GET", "");
		bytes = hct.GetData();
		Bitmap bm = Utils.CreateTrueFillImage(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		ImageView iv = new ImageView(GUI.Act);
		iv.setImageBitmap(bm); 
		capchaImage = bm;
		result[1] = iv; 
		return result;
	}
	
	private void ParseStringParametrs(String str) {
		// A fresh list per load; SendMessageMethod appends to it, so a send must follow a
		// ShowOperatorCapcha call.
		parametrs = new ArrayList<BasicNameValuePair>(); 
		parametrs.add(Pars.ParametrByName(str,"afcode"));
		parametrs.add(new BasicNameValuePair("x","46"));
		parametrs.add(new BasicNameValuePair("y","9"));
	}
	
	@Override
	public Boolean SendMessageMethod() {
		String str = GUI.InputPhoneNumber.getText().toString();
		// The first character is dropped and the last seven are smsto. For example, "89031234567"
		// gives prefix "903" and smsto "1234567". Fewer than eight characters throw.
		parametrs.add(new BasicNameValuePair("smstoprefix", str.substring(1, str.length()-7))); 
		parametrs.add(new BasicNameValuePair("smsto",str.substring(str.length()-7, str.length())));
		parametrs.add(new BasicNameValuePair("smstext", GUI.getInputMessageText()));
		// Answer holds the user's reading of the picture code.
		parametrs.add(new BasicNameValuePair("confirmcode",Answer.getText().toString()));
		parametrs.add(new BasicNameValuePair("confirm_key",""));
		parametrs.add(new BasicNameValuePair("send",""));
		parametrs.add(new BasicNameValuePair("dirtysmstext", GUI.getInputMessageText()));
		hct.SendRequest("https://www.beeline.ru/sms/index.wbp", "POST", parametrs);		
	    // The reply is decoded with the platform default charset; true only if it contains the
	    // queued-message phrase.
	    return new String(hct.GetData()).indexOf("Сообщение помещено в очередь отправки") != -1;
	}
	
}
