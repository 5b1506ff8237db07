/*
 * Sends an SMS through the moldcell.md web form. ShowOperatorCapcha loads the page, trims it to
 * the form, reads the captcha image path and hidden fields, downloads the image and returns a
 * label and the image. SendMessageMethod adds the split phone number, the answer and the message
 * to those fields and posts them to the same page, using the HttpConnect kept from the first step.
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

public class MOLDCELL extends OperatorClass{
	private List<BasicNameValuePair> parametrs;
	
	public MOLDCELL(){
		Name="Moldcell";
		Codes = new int[] {5002};
		Gate_id = 4;
		
		maxENchars = 140;
		maxRUchars = 70;
		
		INPUT_TYPE=InputType.TYPE_CLASS_TEXT;
	}
	
	@Override
	public View[] ShowOperatorCapcha() {
		capchaImage = null;
		answerField = null;
		
		//Получаем изначальную капчу и данные формы
		hct = new HttpConnect();
		hct.SetEncoding("utf-8");
		hct.SetReferer("http://www.moldcell.md/rus/private/websms");
		hct.SendRequest("http://www.moldcell.md/rus/private/websms", "GET", "");
		byte[] bytes = hct.GetData();
		
		String res = new String(bytes);
		// Cuts the page to start at the form so the later searches find this form's fields; if the
		// action text is absent, indexOf returns -1 and substring throws.
		res = res.substring(res.indexOf("action=\"/rus/private/websms\""));
		
		// The captcha path is the src value following the field-prefix span.
		String captcha = Pars.ByTagAndKey(res, "<span class=\"field-prefix\">", "src=\"");
		
		ParseStringParametrs(res);
		
		View[] result = new View[2];
		
		TextView text = new TextView(GUI.Act);
		text.setText("Введите код картинки");
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		
		result[0] = text;
		
		// The relative captcha path is passed as the parameter string after the site root.
		hct.SendRequest("http://www.moldcell.md", "GET", captcha);
		bytes = hct.GetData();
		
		Bitmap bm = Utils.CreateTrueFillImage(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		ImageView iv = new ImageView(GUI.Act);
		iv.setImageBitmap(bm);
		
		capchaImage = bm;
		
		result[1] = iv;

		return result;
	}
	
	
	private void ParseStringParametrs(String html) {
		// The four hidden form values plus an empty op field are posted back unchanged with the
		// message.
		parametrs = new ArrayList<BasicNameValuePair>();
		parametrs.add(
		Pars.ParametrByName(html, "captcha_sid")
		);
		parametrs.add(
		Pars.ParametrByName(html, "captcha_token")
		);
		parametrs.add(
		Pars.ParametrByName(html, "form_build_id")
		);
		parametrs.add(
		Pars.ParametrByName(html, "form_id")
		);
		
		parametrs.add(new BasicNameValuePair("op",""));
		}

	@Override
	public Boolean SendMessageMethod() {
		// Characters 0–4 are the prefix and 5–10 the number, e.g. "37369123456" gives "37369" and
		// "123456"; input shorter than 11 characters throws.
		parametrs.add(new BasicNameValuePair("phone_prefix",GUI.InputPhoneNumber.getText().toString().substring(0,5)));
		parametrs.add(new BasicNameValuePair("phone_number",GUI.InputPhoneNumber.getText().toString().substring(5,11)));
		parametrs.add(new BasicNameValuePair("captcha_response",Answer.getText().toString()));
		parametrs.add(new BasicNameValuePair("message",GUI.getInputMessageText()));
		
		hct.SendRequest("http://www.moldcell.md/rus/private/websms", "POST", parametrs);

		String res = new String(hct.GetData());
		
		// Success is judged only by this text in the reply.
		if(res.indexOf("Ваше сообщение было отправлено")!=-1) return true;
		
		return false;
	}

}
