/*
 * Binds the main screen's widgets into static fields so any class can reach them. The constructor
 * must run after the layout is set and before Logic or DATA use the fields. getInputMessageText
 * builds the outgoing text with the signature added. refreshInputMessageCount resets the message
 * text to itself so that text watchers such as MessInputListener recount the limit.
 */
package ru.obvelin.pa;

import android.app.Activity;
import android.os.Build;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GUI
{
	public static Activity		Act;
	public static EditText		InputPhoneNumber;
	public static TextView		InputPhoneNumberLabel;
	public static Button		SelectNumberButton;
	public static Button		OperatorLabel;
	public static TextView		UsedChars;
	public static Button		SendMessageButton;
	public static EditText		InputMessage;
	public static LinearLayout	CapchaLayout;
	public static LinearLayout	questionLayout;
	public static LinearLayout	AnswerLayout;
	public static Button		ReloadCaptchaButton;
	public static TextView		Notification;
	public static TextView		NotificationHeader ;
	
	public GUI(Activity act)
	{
		Act = act;
		InputPhoneNumber = (EditText) Act.findViewById(R.id.editText1);
		InputPhoneNumberLabel = (TextView) Act.findViewById(R.id.textView1);
		SelectNumberButton = (Button) Act.findViewById(R.id.button1);
		OperatorLabel = (Button) Act.findViewById(R.id.Operator);
		SendMessageButton = (Button) Act.findViewById(R.id.SendMessage);
		InputMessage = (EditText) Act.findViewById(R.id.Message);
		CapchaLayout = (LinearLayout) Act.findViewById(R.id.capchaLayout);
		questionLayout = (LinearLayout) Act.findViewById(R.id.questionLayout);
		AnswerLayout = (LinearLayout) Act.findViewById(R.id.AnswerLayout);
		ReloadCaptchaButton = (Button) Act.findViewById(R.id.reloadButton);
		UsedChars = (TextView) Act.findViewById(R.id.UsedChars);
		NotificationHeader = (TextView) Act.findViewById(R.id.notificationH);
		Notification = (TextView) Act.findViewById(R.id.notification);
		// On API 14 and later, the send and reload buttons show platform icons on their right
		// side, and the reload button drops its text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			SendMessageButton.setCompoundDrawablesWithIntrinsicBounds(0,0,android.R.drawable.ic_menu_send,0);
			ReloadCaptchaButton.setCompoundDrawablesWithIntrinsicBounds(0,0,android.R.drawable.ic_menu_rotate,0);
			ReloadCaptchaButton.setText("");
		}
	}
	
	public static void SetMessageFocus()
	{
		InputMessage.requestFocus();
	}
	
	public static String getInputMessageText(){
		String result = InputMessage.getText().toString();
		// Placement example: with signBefore, signature "Ivan" and text "hi" give "Ivan: hi";
		// otherwise they give "hi\r\nIvan". Both forms add two separator characters, the same
		// allowance MessInputListener subtracts.
		if (DATA.needSign && DATA.Sign.length()>0)
		{
			if (DATA.signBefore)
				result = DATA.Sign + ": " + result;
			else
				result = result + "\r\n" + DATA.Sign;
		}
		return result;
	}
	
	public static void refreshInputMessageCount(){
		// Setting the same text fires onTextChanged, so the counter is recomputed after the
		// operator or the signature settings change.
		InputMessage.setText(InputMessage.getText().toString());
	}
}
