/*
 * Sends an SMS through the sms.mts.uz form. ShowOperatorCapcha loads the page with cp1251
 * encoding, finds the captcha image by its alt text, downloads it and returns a label and the
 * image; it takes no hidden fields, only an empty list. SendMessageMethod fills that list with the
 * split number, the answer, the text and a fixed entity value, posts it and checks the
 * cp1251-decoded reply.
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

public class MTS_UZ  extends OperatorClass{
	private List<BasicNameValuePair> parametrs;
	
	public MTS_UZ(){
		Name="МТС UZ";
		Codes = new int[] {5001};
		Gate_id = 5;
		
		maxRUchars = 160;
		maxENchars = 160;
		
		INPUT_TYPE=InputType.TYPE_CLASS_TEXT;
	}
	
	@Override
	public View[] ShowOperatorCapcha() {
		capchaImage = null;
		answerField = null;
		
		//Получаем изначальную капчу и данные формы
		hct = new HttpConnect();
		hct.SetEncoding("cp1251");
		hct.SetReferer("http://sms.mts.uz/sms.php");
		hct.SendRequest("http://sms.mts.uz/sms.php", "GET", "");
		byte[] bytes = hct.GetData();
		
		String res = new String(bytes);
		parametrs = new ArrayList<BasicNameValuePair>();
		
		// Link of the image whose alt text matches "captcha"; it is used as a path relative to the
		// site root below.
		String captcha_link = Pars.SrcLinkByAltLeft(res, "captcha");
		
		View[] result = new View[2];
		
		TextView text = new TextView(GUI.Act);
		text.setText("Введите код картинки");
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		
		result[0] = text;
		
		hct.SendRequest("http://sms.mts.uz/", "GET", captcha_link);
		bytes = hct.GetData();
		
		Bitmap bm = Utils.CreateTrueFillImage(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		ImageView iv = new ImageView(GUI.Act);
		iv.setImageBitmap(bm);
		
		capchaImage = bm;
		
		result[1] = iv;
		
		return result;
	}

	@Override
	public Boolean SendMessageMethod() {
		// Characters 0–4 go to branch and 5–11 to daddr, e.g. "998901234567" gives "99890" and
		// "1234567"; fewer than 12 characters throws.
		parametrs.add(new BasicNameValuePair("branch", GUI.InputPhoneNumber.getText().toString().substring(0,5)));
		parametrs.add(new BasicNameValuePair("daddr", GUI.InputPhoneNumber.getText().toString().substring(5,12)));
		parametrs.add(new BasicNameValuePair("bod",Answer.getText().toString()));
		parametrs.add(new BasicNameValuePair("sms_text",GUI.getInputMessageText()));
		parametrs.add(new BasicNameValuePair("entity","sms"));
		
		hct.SendRequest("http://sms.mts.uz/sms.php", "POST", parametrs);
		String res="";
		try {
			// Decoded explicitly as cp1251 to match the page; if that failed, res would stay empty
			// and the send would count as failed.
			res = new String(hct.GetData(), "cp1251");
		} catch (UnsupportedEncodingException e) {
			//ошибка кодировки - невозможно
		}
		
		if(res.indexOf("Ваше сообщение отправлено")!=-1) return true;
		return false;
	}

}
