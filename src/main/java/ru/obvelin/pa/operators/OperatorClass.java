/*
 * Base for per-operator senders: holds settings that subclasses fill in and drives the captcha
 * screen through static GUI views. ShowCapcha clears the three layouts and, for a named operator,
 * either starts a CapchaLoader2 behind a progress spinner on the first call or asks the existing
 * loader to show its result. ReloadCapcha drops the loader first, so a fresh load begins.
 * SendMessage hands off to MessageSender once the loader reports ready; the base
 * ShowOperatorCapcha and SendMessageMethod return null and subclasses such as OWAP override them.
 */
package ru.obvelin.pa.operators;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import ru.obvelin.net.HttpConnect;
import ru.obvelin.pa.GUI;

public class OperatorClass {
	protected int INPUT_TYPE;
	/**
	 * Stays -1 unless a subclass sets it.
	 */
	protected int Gate_id=-1;
	protected HttpConnect hct;
	public Bitmap capchaImage=null;
	protected EditText Answer;
	public EditText answerField=null;
	protected int[] Codes;
	protected CapchaLoader2 loader=null;

	protected String errorMessage = "";
	protected String notification ="";
	
	public int maxENchars;
	public int maxRUchars;
	
	
	
	public String Name="Неизвестен";
	
	
	public int GetGateId(){
	return 	Gate_id;
	}

	/**
	 * Linear scan; with Codes null it returns false.
	 */
	public boolean HasThisCode(int code){
		if(Codes!=null){
			for(int i: Codes){
				if(i==code)return true;
			}
		}
		return false;
	}
	
	public boolean HasNotification(){
		// An empty notification means the operator has none.
		return notification.length()>0;
	}
	public String GetNotification(){
		return notification;
	}
	
	

	public View[] ShowOperatorCapcha() {
		return null;
	}

	public void ShowAnswerField() {
		Answer = new EditText(GUI.Act);
		 int ansWidth = GUI.SendMessageButton.getWidth() + GUI.ReloadCaptchaButton.getWidth();

		
		Answer.setLayoutParams(new ViewGroup.LayoutParams(ansWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		Answer.setGravity(Gravity.CENTER_HORIZONTAL);
		Answer.setMaxLines(1);
		// Uses the input type chosen by the subclass constructor.
		Answer.setInputType(INPUT_TYPE);
		GUI.AnswerLayout.addView(Answer);
		// The same EditText, exposed publicly.
		answerField=Answer;

	}

	public void SendMessage() {
			// Without a loader, or before it is ready, the call does nothing.
			if(loader!=null&&loader.isReady()){
			new MessageSender(this);
			}
	}

	public Boolean SendMessageMethod() {
		return null;
	}

	public void ReloadCapcha() {
		ClearSettings();
		ShowCapcha();
	}

	public void ShowCapcha() {
		GUI.CapchaLayout.removeAllViews();
		GUI.questionLayout.removeAllViews();
		GUI.AnswerLayout.removeAllViews();

		// The default name marks no operator chosen: the layouts are cleared and nothing is
		// loaded.
		if(!Name.equalsIgnoreCase("Неизвестен")){
		if(loader==null){
			ProgressBar load = new ProgressBar(GUI.Act);
			GUI.CapchaLayout.addView(load);
			loader=new CapchaLoader2(this);
			
		} else {
			loader.ShowResult();
		}
		}

	}

	public void BlockControls() {

		GUI.InputMessage.setEnabled(false);
		GUI.InputPhoneNumber.setEnabled(false);
		GUI.SendMessageButton.setEnabled(false);
		GUI.SelectNumberButton.setEnabled(false);
		GUI.ReloadCaptchaButton.setEnabled(false);
		GUI.OperatorLabel.setEnabled(false);
		GUI.CapchaLayout.setEnabled(false);
		// Needs ShowAnswerField to have created Answer first.
		Answer.setEnabled(false);
	}

	/**
	 * Leaves the reload button and Answer as they were.
	 */
	public void ActivateControls() {

		GUI.InputMessage.setEnabled(true);
		GUI.InputPhoneNumber.setEnabled(true);
		GUI.SendMessageButton.setEnabled(true);
		GUI.SelectNumberButton.setEnabled(true);
		GUI.OperatorLabel.setEnabled(true);
		GUI.CapchaLayout.setEnabled(true);

	}

	public void ClearSettings() {
		loader = null;
	}

}
