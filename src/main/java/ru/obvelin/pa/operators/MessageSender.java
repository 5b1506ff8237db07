/*
 * Runs an operator's SendMessageMethod on a worker thread and shows the result on the thread that
 * built the sender. The constructor blocks the controls and starts the thread; run stores the
 * result and posts Ready to the handler, whose ShowResult saves, counts and announces a success or
 * shows an error, then reloads the captcha or closes the activity. Controls are re-enabled at the
 * end of every ShowResult.
 */
package ru.obvelin.pa.operators;

import android.content.ContentValues;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Toast;

import ru.obvelin.pa.DATA;
import ru.obvelin.pa.GUI;
import ru.obvelin.pa.Statistic;

public class MessageSender extends Thread{
	private Boolean res;
	/**
	 * Handler() binds to the constructing thread's looper, so the sender must be built on a thread
	 * that has one, normally the UI thread.
	 */
	private Handler handler = new Handler();
	
	private OperatorClass operator;
	
	public MessageSender(OperatorClass _operator){
		operator = _operator;
		operator.BlockControls();
		start();
	}
	
	@Override
	public void run() {
		res = operator.SendMessageMethod();
		// Ready is only posted as a Runnable here; its run executes on the handler's thread and is
		// never started as a separate thread.
		handler.post(new Ready());
	}
	
	private void ShowResult(){
		// A null result shows nothing but still reaches ActivateControls.
		if(res!=null) {
			if(res){
				String number = "+"+GUI.InputPhoneNumber.getText().toString();
				if(DATA.needSave) {
					// Saves the raw InputMessage text, not the value from getInputMessageText that
					// was sent.
					SaveMessage(number, GUI.InputMessage.getText().toString());
				}
				if(DATA.needStatistic) {
					Statistic.incForNumber(number);
				}
				Toast.makeText(GUI.Act.getApplicationContext(), "Сообщение отправлено!", Toast.LENGTH_SHORT).show();
				GUI.InputMessage.setText("");
				
				if(DATA.needExitAfterSend){
					// Clears the current operator selection before closing the activity.
					DATA.CurrentOperator = null;
					DATA.Current_op_id = -1;
					GUI.Act.finish();
				}else operator.ReloadCapcha();
			}else{
				if(operator.errorMessage.length()==0) Toast.makeText(GUI.Act.getApplicationContext(), "Ошибка при отправке, попробуйте еще раз", Toast.LENGTH_SHORT).show();
				else {
					final Toast toast = Toast.makeText(GUI.Act.getApplicationContext(), operator.errorMessage, Toast.LENGTH_LONG);
					toast.show();
					// Shows the same toast again each second for two seconds to keep a long error
					// on screen.
					new CountDownTimer(2000, 1000)
					{
				        public void onTick(long millisUntilFinished) {toast.show();}
				        public void onFinish() {toast.show();}
				    }.start();
				}
				operator.ReloadCapcha();
			}
		}
		operator.ActivateControls();
	}
	
	
	public void SaveMessage(String number, String text) {
	    ContentValues values = new ContentValues();
	    values.put("address", number); 
	    values.put("body", text+"[Quick Message]");
	    // Writes the message into the system sent-SMS store with "[Quick Message]" appended to the
	    // body.
	    GUI.Act.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
	}
	
	private class Ready extends Thread{
		@Override
		public void run() {
			ShowResult();
		}
	}
}
