/*
 * Exercises the main settings screen, opened from the main menu, and the phone book settings,
 * opened from SelectPhoneActivity's menu. It also checks how the signature changes the message and
 * character counter, and how Utils.CorrectNumber cleans numbers. Change passes each value to the
 * preference's listener, which updates summaries and enabled states, and only then stores it.
 * Values reach DATA only on back or through SyncSettings. DATA is static, so each test sets the
 * fields it reads.
 */
package ru.obvelin.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.obvelin.utils.Utils;

/**
 * The two settings screens, the signature and the message counter.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * Changes a preference as a tap or an edit does: its listener first, then the stored value.
	 */
	private static void Change(PreferenceActivity screen, String key, Object value)
	{
		// An unknown key yields null here and fails the test. A listener that rejects the value
		// fails the assert before anything is stored.
		Preference pref = screen.findPreference(key);
		if (pref.getOnPreferenceChangeListener() != null)
			assertTrue(pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value));
		// Any non-checkbox preference is cast to EditTextPreference, so value must be a Boolean or
		// a String to match.
		if (pref instanceof CheckBoxPreference)
			((CheckBoxPreference) pref).setChecked((Boolean) value);
		else
			((EditTextPreference) pref).setText((String) value);
	}
	
	@Test
	public void SettingsFollowTheSignatureCheckboxAndApplyOnBack() throws Exception
	{
		MainActivity main = App.StartMain();
		shadowOf(main).clickMenuItem(R.id.MenuMain_prefs);
		SettingsActivity settings = App.Next(main, SettingsActivity.class);
		assertTrue(settings.findPreference("Sign").isEnabled());
		// Unchecking needSign disables both the signature text and its position.
		Change(settings, "needSign", false);
		assertFalse(settings.findPreference("Sign").isEnabled() || settings.findPreference("beforeSign").isEnabled());
		Change(settings, "needSign", true);
		assertTrue(settings.findPreference("beforeSign").isEnabled());
		assertEquals("Подпись не задана", settings.findPreference("Sign").getSummary());
		Change(settings, "Sign", "АБ");
		assertEquals("АБ", settings.findPreference("Sign").getSummary());
		Change(settings, "beforeSign", false);
		Change(settings, "ExitAfterSend", false);
		// Back copies the stored preferences into DATA.
		settings.onBackPressed();
		assertEquals("АБ", DATA.Sign);
		assertFalse(DATA.signBefore || DATA.needExitAfterSend);
		
		// Clearing DATA.Sign and starting again shows the signature is reloaded from storage.
		DATA.Sign = "";
		App.StartMain();
		assertEquals("АБ", DATA.Sign);
	}
	
	@Test
	public void SignatureGoesBeforeOrAfterAndTheCounterReservesIt() throws Exception
	{
		// commit stores the value synchronously, before StartMain reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("Sign", "АБ").commit();
		App.StartMain();
		GUI.InputPhoneNumber.setText("37379123456");
		App.Pick("Moldcell");
		GUI.InputMessage.setText("hi");
		// By default the signature goes first, joined with ": ".
		assertEquals("АБ: hi", GUI.getInputMessageText());
		// The Cyrillic signature brings the Cyrillic limit of 70, less the signature and ": "
		assertEquals("Символов: 2/66 ", GUI.UsedChars.getText().toString());
		assertEquals(Color.GRAY, GUI.UsedChars.getCurrentTextColor());
		// 67 characters exceed the 66 left, so the counter turns red; at 2/66 it was gray.
		GUI.InputMessage.setText("h".repeat(67));
		assertEquals(Color.RED, GUI.UsedChars.getCurrentTextColor());
		
		DATA.signBefore = false;
		GUI.InputMessage.setText("hi");
		// A signature placed after the text follows a CRLF.
		assertEquals("hi\r\nАБ", GUI.getInputMessageText());
		DATA.needSign = false;
		// No text is set here, so the counter is recounted explicitly. With no signature, Latin
		// text gets 140.
		GUI.refreshInputMessageCount();
		assertEquals("Символов: 2/140 ", GUI.UsedChars.getText().toString());
		assertEquals("hi", GUI.getInputMessageText());
	}
	
	@Test
	public void PhoneBookSettingsFollowTheStatisticsCheckboxAndApplyOnBack() throws Exception
	{
		App.StartMain();
		Intent mode0 = new Intent().putExtra("mode", 0);
		SelectPhoneActivity contacts = Robolectric.buildActivity(SelectPhoneActivity.class, mode0).setup().get();
		shadowOf(contacts).clickMenuItem(R.id.MenuSelectPhone_prefs2);
		SelectPhoneSettingsActivity settings = App.Next(contacts, SelectPhoneSettingsActivity.class);
		// With nothing changed, the count's summary is 10.
		assertEquals("10", settings.findPreference("StatisticCount").getSummary());
		// Zero shows the description instead of a number.
		Change(settings, "StatisticCount", "0");
		assertEquals("Показывать все номера", settings.findPreference("StatisticCount").getSummary());
		Change(settings, "StatisticCount", "5");
		assertEquals("5", settings.findPreference("StatisticCount").getSummary());
		Change(settings, "needStatistic", false);
		// Unchecking needStatistic disables the count and the default tab.
		assertFalse(settings.findPreference("StatisticCount").isEnabled() || settings.findPreference("defaultTab").isEnabled());
		Change(settings, "defaultTab", true);
		Change(settings, "searchOnTop", false);
		Change(settings, "ukraineCitizen", true);
		settings.onBackPressed();
		assertFalse(DATA.needStatistic || DATA.PhoneBook_searchOnTop);
		assertTrue(DATA.isCitizenOfUkraine);
		assertEquals(5, DATA.StatisticCount);
		// Checking defaultTab gives PhoneBookTab 0.
		assertEquals(0, DATA.PhoneBookTab);
		
		// An empty count shows the description and lists every favourite
		Change(settings, "StatisticCount", "");
		assertEquals("Показывать все номера", settings.findPreference("StatisticCount").getSummary());
		// SyncSettings reads the stored values without going back; the empty count becomes 0.
		SelectPhoneSettingsActivity.SyncSettings();
		assertEquals(0, DATA.StatisticCount);
	}
	
	@Test
	public void NumbersAreCleaned()
	{
		// The Ukraine flag decides local numbers. "8 (916) 123-45-67" drops its separators and 8
		// becomes 7, giving 79161234567. With the flag off, "050 123 45 67" keeps its 0; with it
		// on, "38" is prefixed, giving 380501234567. "+7 …" only loses the plus and spaces.
		DATA.isCitizenOfUkraine = false;
		assertEquals("79161234567", Utils.CorrectNumber("8 (916) 123-45-67"));
		assertEquals("0501234567", Utils.CorrectNumber("050 123 45 67"));
		DATA.isCitizenOfUkraine = true;
		assertEquals("380501234567", Utils.CorrectNumber("050 123 45 67"));
		assertEquals("79161234567", Utils.CorrectNumber("+7 916 123-45-67"));
	}
}
