/*
 * These tests run the main screen under Robolectric against the local gateway process that App
 * starts. Load types a number, picks a gateway from the operator dialog and waits until
 * AnswerLayout holds one view. Send fills the message and the answer, clicks send, and waits until
 * the gateway has logged a new key code and a fresh captcha is shown. The tests then read the
 * latest toast, the screen's fields and the gateway's SMS log to tell what the send did.
 */
package ru.obvelin.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The captcha's reload, zoom and connection error, and the send's other outcomes.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaTest
{
	/**
	 * App.Pick clicks an item only if its text equals one of the dialog's items, so the gateway
	 * name must match exactly. Waiting for a single child of AnswerLayout means the captcha has
	 * finished loading.
	 */
	private static MainActivity Load(String number, String gate) throws Exception
	{
		MainActivity main = App.StartMain();
		GUI.InputPhoneNumber.setText(number);
		App.Pick(gate);
		App.Until(() -> GUI.AnswerLayout.getChildCount() == 1);
		return main;
	}
	
	private static void Send(String code) throws Exception
	{
		// The CODE count is taken before the click. A larger count later shows that the gateway
		// issued a code after this send.
		int codes = App.Log("CODE").size();
		GUI.InputMessage.setText("hi");
		// DATA.CurrentOperator is set here because Load has already picked a gateway.
		DATA.CurrentOperator.answerField.setText(code);
		GUI.SendMessageButton.performClick();
		// Either way a new captcha follows
		App.Until(() -> App.Log("CODE").size() > codes && GUI.AnswerLayout.getChildCount() == 1);
	}
	
	@Test
	public void ReloadGivesANewCodeAndTheOldOneFails() throws Exception
	{
		Load("79161234567", "Ростелеком");
		String old = App.LastCode();
		// After the reload, the wait holds until the logged code differs from the old one, so the
		// old code is no longer the current one.
		GUI.ReloadCaptchaButton.performClick();
		App.Until(() -> !App.LastCode().equals(old) && GUI.AnswerLayout.getChildCount() == 1);
		// The SMS count is taken before the send, so the last assertion shows that the rejected
		// answer delivered nothing.
		int sent = App.Log("SMS").size();
		Send(old);
		assertEquals("Ошибка при отправке, попробуйте еще раз", ShadowToast.getTextOfLatestToast());
		// After a failed send the message text stays in its field, so it can be sent again.
		assertEquals("hi", GUI.InputMessage.getText().toString());
		assertEquals(sent, App.Log("SMS").size());
	}
	
	@Test
	public void SubscriberWithoutWebSmsGetsTheGatewaysMessage() throws Exception
	{
		Load("375291000002", "Velcom");
		assertTrue(GUI.Notification.getText().toString().startsWith("Отправка SMS возможна только тем абонентам Velcom"));
		Send(App.LastCode());
		assertEquals("У данного абонента услуга \"получение SMS через интернет\" не активирована.", ShadowToast.getTextOfLatestToast());
	}
	
	@Test
	public void WithoutExitSaveAndStatisticsTheScreenStaysWithANewCaptcha() throws Exception
	{
		// The settings are committed before Load, so the activity that StartMain builds reads
		// them. commit writes synchronously, unlike apply.
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		prefs.putBoolean("ExitAfterSend", false).putBoolean("needSave", false).putBoolean("needStatistic", false).commit();
		MainActivity main = Load("37379123456", "Moldcell");
		Send(App.LastCode());
		assertEquals("Сообщение отправлено!", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// With ExitAfterSend off, the screen stays open and its answer field is emptied for the
		// next captcha.
		assertEquals("", ((EditText) GUI.AnswerLayout.getChildAt(0)).getText().toString());
		// With needSave off, no insert goes through the content resolver.
		assertTrue(shadowOf(main.getContentResolver()).getInsertStatements().isEmpty());
		assertTrue(DATA.Statistic.isEmpty());
	}
	
	@Test
	public void TappingTheCaptchaZoomsItAndTheTextGoesToTheAnswer() throws Exception
	{
		MainActivity main = Load("79261234567", "Мегафон");
		DATA.CurrentOperator.answerField.setText("ab");
		// A click on the captcha starts ImageZoomerActivity. App.Next checks the class of the
		// started intent and builds that activity.
		GUI.CapchaLayout.performClick();
		ImageZoomerActivity zoomer = App.Next(main, ImageZoomerActivity.class);
		assertEquals(1, ((LinearLayout) zoomer.findViewById(R.id.zoomer_imageLayout)).getChildCount());
		EditText text = zoomer.findViewById(R.id.zoomer_text);
		assertEquals("ab", text.getText().toString());
		text.setText("слово");
		// Text typed in the zoomer goes straight into answerField. Back then puts back the text
		// that was there before the zoom.
		assertEquals("слово", DATA.CurrentOperator.answerField.getText().toString());
		zoomer.onBackPressed();
		assertEquals("ab", DATA.CurrentOperator.answerField.getText().toString());
	}
	
	@Test
	public void DeadLineShowsTheConnectionError() throws Exception
	{
		App.StartMain();
		// Nothing listens on port 1: the line to the gateway is dead
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		try
		{
			GUI.InputPhoneNumber.setText("79161234567");
			App.Pick("OWAP");
			App.Until(() -> GUI.CapchaLayout.getChildAt(0) instanceof TextView);
		}
		finally
		{
			// The proxy properties are cleared in finally, so later tests in the same JVM connect
			// normally even if the wait fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		assertEquals("Ошибка соединения", ((TextView) GUI.CapchaLayout.getChildAt(0)).getText().toString());
		assertEquals("Ошибка при загрузке. Проверьте подключение.", ShadowToast.getTextOfLatestToast());
		// The reload button stays enabled after a failed load, so the user can retry.
		assertTrue(GUI.ReloadCaptchaButton.isEnabled());
	}
}
