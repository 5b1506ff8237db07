/*
 * Loads an operator's picture code off the UI thread and shows it when done. The constructor
 * creates a Handler and disables the reload button, so it must run on a thread with a Looper. run
 * calls ShowOperatorCapcha and posts Ready back to that thread. Ready shows the result only if the
 * operator is still DATA.CurrentOperator, so a load for a previously selected operator is dropped.
 */
package ru.obvelin.pa.operators;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.obvelin.pa.DATA;
import ru.obvelin.pa.GUI;

public class CapchaLoader2 extends Thread {
	
	
	private Handler handler;
	private OperatorClass operator;
	private View[] res = null;
	/**
	 * Set in run before the result is posted, so ShowResult can tell a failure apart.
	 */
	private Boolean errors;
	
	public CapchaLoader2(OperatorClass capchaOperator) {
		handler = new Handler();
		GUI.ReloadCaptchaButton.setEnabled(false);
		operator = capchaOperator;
		start();
	}
	
	@Override
	public void run() {
		try {
			errors = false;
			// Any exception from the network or decoding ends as res null and errors true.
			res = operator.ShowOperatorCapcha();
		} catch(Exception e) {
			res = null;
			errors = true;
		}
		handler.post(new Ready());
	}
	
	public void ShowResult() {
		if (res!=null) {
			GUI.CapchaLayout.removeAllViews();
			for (int i = 0; i< res.length; i++) {
				// An exact class-name match, so subclasses of TextView or ImageView are skipped.
				// Text goes to questionLayout and the image to CapchaLayout.
				if (res[i].getClass().getName().equals(TextView.class.getName())) {
					GUI.questionLayout.addView(res[i]);
				} else if (res[i].getClass().getName().equals(ImageView.class.getName())) { 
					int ansWidth = GUI.SendMessageButton.getWidth() + GUI.ReloadCaptchaButton.getWidth(); // ширина кнопки отправки + кнопки перезагрузки капчи
					// The image is 6 px narrower than the two buttons combined and fills the
					// layout's height.
					GUI.CapchaLayout.addView(res[i], new LinearLayout.LayoutParams(ansWidth-6, LinearLayout.LayoutParams.MATCH_PARENT));
				}
			}
			operator.ShowAnswerField();
			// Re-enabled on both the success and the error path, undoing the constructor's
			// disable.
			GUI.ReloadCaptchaButton.setEnabled(true);
			return;
		}
		if (errors) {
			GUI.CapchaLayout.removeAllViews();  
			Toast.makeText(GUI.Act.getApplicationContext(), "Ошибка при загрузке. Проверьте подключение.", Toast.LENGTH_LONG).show();
			TextView error = new TextView(GUI.Act);
			error.setText("Ошибка соединения");
			GUI.CapchaLayout.addView(error);
			GUI.ReloadCaptchaButton.setEnabled(true);
		}
		return;
	}
	
	/**
	 * False while loading and after a failure.
	 */
	public Boolean isReady() {
		return res!=null;
	}
	
	/**
	 * Only posted to the Handler and never started, so run executes on the handler's thread.
	 */
	private class Ready extends Thread {
		@Override
		public void run() {
			if (DATA.CurrentOperator==operator)
				ShowResult();
	    }
	}

}
