/*
 * Sends an SMS through a gateway whose captcha is served directly as image bytes.
 * ShowOperatorCapcha requests the gateway address once and shows the decoded picture.
 * SendMessageMethod posts the number, answer and text to the same address over the same hct. No
 * key is carried between the two calls, only the shared hct, which ShowOperatorCapcha creates and
 * so must call first.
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

public class SiteQM extends OperatorClass {
	/**
	 * Rebuilt empty on every send, so repeated sends do not accumulate fields.
	 */
	private List<BasicNameValuePair> parametrs;	
		
	public SiteQM(){
		Name = "QM Unisms";
		Codes = new int[]{2610, 2608, 2611, 2645, 2629, 2624, 2612, 2623, 2642, 2614, 2680, 2613, 5010};
		Gate_id = 7;
		maxENchars = 200;
		maxRUchars = 200;
		// Unlike the text-input gateways, this one sets INPUT_TYPE to Android's numeric class.
		INPUT_TYPE = InputType.TYPE_CLASS_NUMBER;
		notification = "Внимание, количе\u0063тво возможных для отправки сообщений через данный шлюз ограничено. Если несколько раз подряд было показано уведомление об ошибке при отправке и Вы уверены, что правильно ввели проверочный код - значит лимит сообщений исчерпан. Шлюз возобновит свою работу с началом следующих суток. Временно воспользуйтесь альтернативным шлюзом.";
	}

	public View[] ShowOperatorCapcha(){
		View[] result = new View[2];
		capchaImage = null;
		answerField = null;		
		
		hct = new HttpConnect();
		hct.SetEncoding("utf-8");
				
		Bitmap bm; 
		ImageView iv;
		
		TextView text = new TextView(GUI.Act);
		text.setText("Введите код картинки");
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		result[0] = text;
		
		// The GET response body itself is decoded as the image; no form page is parsed for a key
		// here.
		hct.SendRequest("http://smsgate.example/sender/sms.php", "GET", "");
		byte[] bytes  = hct.GetData();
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

		parametrs = new ArrayList<BasicNameValuePair>(); 
		
		parametrs.add(new BasicNameValuePair("act", "send"));
		// The number is posted exactly as typed, with no splitting or trimming.
		parametrs.add(new BasicNameValuePair("number", GUI.InputPhoneNumber.getText().toString()));
		parametrs.add(new BasicNameValuePair("captcha", Answer.getText().toString()));		
		parametrs.add(new BasicNameValuePair("text", GUI.getInputMessageText()));	
		
		hct.SendRequest("http://smsgate.example/sender/sms.php", "POST", parametrs);
        String res = new String(hct.GetData());	
				
		// This is a plain substring search, so the letters "ok" anywhere in the response count as
		// success.
		if(res.indexOf("ok") != -1)
        	result = true;
			
		return result;
	}
		
}
