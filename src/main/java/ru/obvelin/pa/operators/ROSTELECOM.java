/*
 * Sends an SMS through a web form that needs a picture code. ShowOperatorCapcha loads the form
 * page, keeps its "sid" value and fetches the matching captcha image. SendMessageMethod then posts
 * the phone, typed answer and text together with that sid. Both methods share hct and parametrs,
 * so the captcha method must run first on the same instance.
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

public class ROSTELECOM extends OperatorClass {

	/**
	 * POST fields, created by ShowOperatorCapcha with the sid as the first entry.
	 * SendMessageMethod appends to it, so sending again without reloading the captcha posts the
	 * earlier fields twice.
	 */
	private List<BasicNameValuePair> parametrs;
	
	public ROSTELECOM(){
		Name = "Ростелеком";
		notification = "Сообщения, отправленные с помощью этого шлюза, дополняются вашим ip адресом";
		Codes = new int[]{2610, 2608, 2611, 2645, 2629, 2624, 2612, 2623, 2642, 2614, 2680, 2613, 5010};
		Gate_id = 19;
		maxENchars = 160;
		maxRUchars = 160;
		INPUT_TYPE = InputType.TYPE_CLASS_TEXT;		
	}
	
	public View[] ShowOperatorCapcha(){
		View[] result = new View[2];		
		capchaImage = null;
		answerField = null;
				
		hct = new HttpConnect();
		hct.SetEncoding("utf-8");
		hct.SendRequest("http://www.bwc.ru/cgi-bin/smssend.cgi", "GET", "");
		
		byte[] bytes    = hct.GetData();
		// Decoded with the platform default charset, not the utf-8 set on hct.
		String res = new String(bytes); 

		parametrs = new ArrayList<BasicNameValuePair>(); 
		parametrs.add(Pars.ParametrByName(res, "sid"));

		
		Bitmap bm; 
		ImageView iv;
		
		TextView text = new TextView(GUI.Act);
		text.setText("Введите код картинки");
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		result[0] = text;
		
		// The sid from the form page goes with the image request, tying the picture to this form
		// session.
		hct.SendRequest("http://www.bwc.ru/cgi-bin/img2img.cgi?img=", "GET", parametrs.get(0).getValue());		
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
		// Splits by position: "89001234567" gives phone_type "900" and phone_number "1234567".
		// Fewer than four characters throws StringIndexOutOfBoundsException.
		parametrs.add(new BasicNameValuePair("phone_type", str.substring(1, 4)));
		parametrs.add(new BasicNameValuePair("phone_number", str.substring(4)));
		parametrs.add(new BasicNameValuePair("code", Answer.getText().toString()));
		parametrs.add(new BasicNameValuePair("communication", GUI.getInputMessageText()));

		hct.SendRequest("http://www.bwc.ru/cgi-bin/smssend.cgi", "POST" , parametrs);
		
		String res = new String(hct.GetData());	
		
		// A plain substring search for the confirmation text, so any other response page yields
		// false.
		if(res.indexOf("Сообщение отправлено.") != -1)
        	result = true;
		
		return result;
	}
		
}
