/*
 * Sends an SMS through the wap.infan.ru web form in two steps that share the HttpConnect instance
 * and the parametrs list. ShowOperatorCapcha must run first: it loads the form, keeps its imgrnd
 * field, fetches the picture for that value and returns a label and the image. SendMessageMethod
 * then appends the phone, the typed code and the message text to the same list, posts it and
 * decides success from marker text in the reply.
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

public class INFAN extends OperatorClass{
	/**
	 * Form fields gathered across both steps; it is created only in ShowOperatorCapcha, so
	 * SendMessageMethod on a fresh object would fail on a null list.
	 */
	private List<BasicNameValuePair> parametrs;
	
	public INFAN(){
		Name="Infan";
		
		notification = "\u0414\u043b\u044f \u0442o\u0433o \u0447\u0442o\u0431\u044b pa\u0437pe\u0448\u0438\u0442\u044c \u043fp\u0438e\u043c coo\u0431\u0449e\u043d\u0438\u0439 \u043da c\u0432o\u0439 \u0442e\u043be\u0444o\u043d, a\u0431o\u043de\u043d\u0442 \u0434o\u043b\u0436e\u043d \u043foc\u043ba\u0442\u044c c \u043de\u0433o 1 pa\u0437 SMS-coo\u0431\u0449e\u043d\u0438e c \u0442e\u043ac\u0442o\u043c infan \u043da \u043do\u043cep +79138977777. C\u0442o\u0438\u043coc\u0442\u044c SMS \u0442a\u043aa\u044f \u0436e, \u043aa\u043a \u043da o\u0431\u044b\u0447\u043d\u044b\u0439 pocc\u0438\u0439c\u043a\u0438\u0439 \u043do\u043cep.";
		
		Codes = new int[] {2610,2608,2611,2645,2629,2624,2612,2623,2642,2614,2680,2613,5010};
		Gate_id = 16;
		
		maxENchars = 240;
		maxRUchars = 240;
		
		// Numeric input type, whereas the other gateways in this package use the text type.
		INPUT_TYPE=InputType.TYPE_CLASS_NUMBER;
	}
	
	@Override
	public View[] ShowOperatorCapcha() {
		
		// Clears the previous image and field so a reload starts from nothing.
		capchaImage = null;
		answerField = null;
		
		//Получаем изначальную капчу и данные формы
		hct = new HttpConnect();
		hct.SetEncoding("utf-8");
		hct.SendRequest("http://wap.infan.ru/send/", "GET", "");
		byte[] bytes = hct.GetData();
		
		// Decoded with the platform default charset, not with the utf-8 set on hct above.
		String res = new String(bytes);
		
		parametrs = new ArrayList<BasicNameValuePair>();
		
		// The imgrnd value read from the page is both sent back with the form and used below to
		// request the picture, linking the image to this form.
		parametrs.add(Pars.ParametrByName(res, "imgrnd"));
		
		View[] result = new View[2];
		
		TextView text = new TextView(GUI.Act);
		text.setText("Введите код картинки");
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		
		result[0] = text;
		
		// The URL ends in '?' and the imgrnd value is passed as the parameter string.
		hct.SendRequest("http://wap.infan.ru/sys/wapcode.php?", "GET", parametrs.get(0).getValue());
		bytes = hct.GetData();
		
		// decodeByteArray returns null when the reply is not a decodable image.
		Bitmap bm = Utils.CreateTrueFillImage(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		ImageView iv = new ImageView(GUI.Act);
		iv.setImageBitmap(bm);
		
		capchaImage = bm;
		
		result[1] = iv;
		
		return result;
	}

	@Override
	public Boolean SendMessageMethod() {
		// Appends to the list built in ShowOperatorCapcha; a second call without a new
		// ShowOperatorCapcha posts these fields twice.
		parametrs.add(new BasicNameValuePair("phone", GUI.InputPhoneNumber.getText().toString()));
		parametrs.add(new BasicNameValuePair("imgcode",Answer.getText().toString()));
		parametrs.add(new BasicNameValuePair("text", GUI.getInputMessageText()));
		hct.SendRequest("http://wap.infan.ru/send/", "POST", parametrs);
		
		String res = new String(hct.GetData());
		
		// Success is judged only by finding this marker text in the reply.
		if(res.indexOf("Coo\u0431\u0449e\u043d\u0438e \u043foc\u0442a\u0432\u043be\u043do \u0432 o\u0447epe\u0434\u044c \u043da o\u0442\u043fpa\u0432\u043ay")!=-1) return true;
		
		// For this reply the same text becomes errorMessage; any other failure clears it, so
		// MessageSender shows its generic message.
		if(res.indexOf("Ha \u0434a\u043d\u043d\u044b\u0439 \u043do\u043cep o\u0442\u043fpa\u0432\u043aa SMS-coo\u0431\u0449e\u043d\u0438\u0439 \u043de a\u043a\u0442\u0438\u0432\u0438po\u0432a\u043da")!=-1) {
			errorMessage = "Ha \u0434a\u043d\u043d\u044b\u0439 \u043do\u043cep o\u0442\u043fpa\u0432\u043aa SMS-coo\u0431\u0449e\u043d\u0438\u0439 \u043de a\u043a\u0442\u0438\u0432\u0438po\u0432a\u043da";
			return false;
		}else errorMessage="";
		
		return false;
	}

}
