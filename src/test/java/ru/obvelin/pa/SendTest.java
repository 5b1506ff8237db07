/*
 * Runs one complete send for each row of Gates. The test types the row's number, picks the gateway
 * by name, waits for the captcha, types the last issued code and sends. The gateway's "SMS" log
 * line must then match the row's host and number. After the confirmation toast, it checks the
 * insert into the sent-SMS provider, the per-number counter, the saved statistics file and that
 * the screen closes. GUI and DATA are static, so each run begins with App.StartMain.
 */
package ru.obvelin.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sending through each of the 19 entries of Logic.Operators, against the gateways' stand-in.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SendTest
{
	/**
	 * Each row becomes one run, named by its first element through "{0}". The third element sits
	 * between "SMS " and the text, so it must be the host and the posted number joined by one
	 * space; for example, 79031000001 is expected as 9031000001.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> Gates()
	{
		// gateway, number typed, what the stand-in records: host and number as the gateway posts it
		return Arrays.asList(new Object[][] {
				{ "Билайн", "79031000001", "www.beeline.ru 9031000001" },
				{ "Мегафон", "79261234567", "sendsms.megafon.ru 79261234567" },
				{ "Билайн UZ", "998901234567", "mobile.beeline.uz 998901234567" },
				{ "OWAP", "79161234567", "sms.owap.biz 9161234567" },
				{ "GLOBFONE", "79161234567", "sms.owap.biz 79161234567" },
				{ "OWAP 12", "37379123456", "sms.owap.biz 37379123456" },
				{ "Moldcell", "37379123456", "www.moldcell.md 37379123456" },
				{ "МТС UZ", "998971234567", "sms.mts.uz 998971234567" },
				{ "QM Unisms", "79161234567", "smsgate.example 79161234567" },
				{ "Теле2", "79001234567", "www.ru.tele2.ru 9001234567" },
				{ "Билайн KZ", "77051234567", "mobile.beeline.kz 7051234567" },
				{ "Теле2 Латвия", "37121234567", "utils.trigger.ee 21234567" },
				{ "Velcom", "375291000001", "sms.owap.biz 291000001" },
				{ "Utel", "380911234567", "sms.owap.biz 1234567" },
				{ "Life", "380631234567", "sms.owap.biz 0631234567" },
				{ "UMC", "380501234567", "sms.owap.biz 0501234567" },
				{ "МТС BY", "375331000001", "sms.owap.biz 331000001" },
				{ "Infan", "79031000001", "wap.infan.ru 79031000001" },
				{ "Ростелеком", "79161234567", "www.bwc.ru 9161234567" } });
	}
	
	private String	gate, number, recorded;
	
	/**
	 * The argument order must match the row's column order.
	 */
	public SendTest(String gate, String number, String recorded)
	{
		this.gate = gate;
		this.number = number;
		this.recorded = recorded;
	}
	
	@Test
	public void SendsWithTheCaptchaCode() throws Exception
	{
		MainActivity main = App.StartMain();
		GUI.InputPhoneNumber.setText(number);
		App.Pick(gate);
		// The label ending in "(gateway)" proves the pick took effect.
		assertTrue(GUI.OperatorLabel.getText().toString().endsWith("(" + gate + ")"));
		// A single answer field appears once the captcha has loaded.
		App.Until(() -> GUI.AnswerLayout.getChildCount() == 1);
		assertEquals(1, GUI.questionLayout.getChildCount());
		assertEquals(1, GUI.CapchaLayout.getChildCount());
		assertTrue(GUI.ReloadCaptchaButton.isEnabled());
		
		GUI.InputMessage.setText("Привет, hi");
		DATA.CurrentOperator.answerField.setText(App.LastCode());
		GUI.SendMessageButton.performClick();
		// The send completes later, so waiting for the toast makes sure the log is read after it.
		App.Until(() -> "Сообщение отправлено!".equals(ShadowToast.getTextOfLatestToast()));
		List<String> sms = App.Log("SMS");
		// Only the last SMS line is compared, so entries from earlier runs in the log don't
		// matter.
		assertEquals("SMS " + recorded + " Привет, hi", sms.get(sms.size() - 1));
		assertEquals("", GUI.InputMessage.getText().toString());
		// Saved to sent SMS, counted, and the screen closes after the send: the settings' defaults
		ContentValues saved = shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals("+" + number, saved.get("address"));
		assertEquals("Привет, hi[Quick Message]", saved.get("body"));
		// The counter is keyed by "+number" and equals 1 after this single send.
		assertEquals(1, (int) DATA.Statistic.get("+" + number));
		// The file is written later, so the test polls instead of asserting at once.
		App.Until(() -> new File(main.getFilesDir(), "Statistic.pa").exists());
		assertTrue(main.isFinishing());
	}
}
