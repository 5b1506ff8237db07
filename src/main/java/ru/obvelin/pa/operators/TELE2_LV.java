/*
 * Sends an SMS through a form whose pages are cp1251-encoded. ShowOperatorCapcha loads the form,
 * extracts a value from the captcha link and fetches the image with it. SendMessageMethod posts
 * the country-language pair, number, text and typed answer over the same hct. Because hct is
 * created in ShowOperatorCapcha, that method must run before any send.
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

public class TELE2_LV extends OperatorClass {
	/**
	 * Built fresh inside SendMessageMethod on each send; the captcha step stores nothing in it.
	 */
	private List<BasicNameValuePair> parametrs;	
		
	public TELE2_LV(){
		Name = "Теле2 Латвия";
		Codes = new int[]{5004};
		Gate_id = 10;
		maxENchars = 143;
		maxRUchars = 143;
		INPUT_TYPE = InputType.TYPE_CLASS_TEXT;
	}

	public View[] ShowOperatorCapcha(){
		View[] result = new View[2];
		capchaImage = null;
		answerField = null;		
		
		hct = new HttpConnect();
		hct.SetEncoding("cp1251");		
		hct.SendRequest("http://www.utils.trigger.ee/smssend.phtml", "GET", "?countlang=LV-RU");
	
		String res="";
		byte[] bytes    = hct.GetData();

		try {
			// If decoding fails, res stays empty and the extraction below runs on an empty page.
			res = new String(bytes,"cp1251");
	     } catch (Exception e) {}
		     
		// The extracted value is sent with the image request below, so the picture shown belongs
		// to the page just loaded.
		String c_id = Pars.ByTagAndKey(res,"http://utils.trigger.ee/captcha.phtml", "?", "\"");		
		
		Bitmap bm; 
		ImageView iv;
		
		TextView text = new TextView(GUI.Act);
		text.setText("Введите код картинки");
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		result[0] = text;
		
		hct.SendRequest("http://utils.trigger.ee/captcha.phtml?", "GET", c_id);		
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
		String res;
		Boolean result = false;

		
		parametrs = new ArrayList<BasicNameValuePair>(); 
		String str = GUI.InputPhoneNumber.getText().toString();
		parametrs.add(new BasicNameValuePair("countlang", "LV-RU"));
		parametrs.add(new BasicNameValuePair("send", "Послать"));
		// Only the last eight characters are posted: "37121234567" sends "21234567". An entry
		// shorter than eight characters throws StringIndexOutOfBoundsException.
		parametrs.add(new BasicNameValuePair("number", str.substring(str.length()-8, str.length())));		
		parametrs.add(new BasicNameValuePair("message", GUI.getInputMessageText()));	
		parametrs.add(new BasicNameValuePair("captcha_entered_code",Answer.getText().toString() ));	
	
		hct.SendRequest("http://utils.trigger.ee/smssend.phtml", "POST", parametrs);     
		res="";
		// On a decoding failure res stays empty, the notice is not found and the method returns
		// false.
		try {
			res = new String(hct.GetData(),"cp1251");
	        } catch (Exception e) {}
				
		// Success means the response contains the queued-message notice, found by plain substring
		// search.
		if(res.indexOf("Ваш SMS добавлен в очередь сообщений") != -1)
        	result = true;
			
		return result;
	}
		
}
