/*
 * Each test starts MainActivity through App.StartMain, which resets DATA and waits until contacts
 * and favourites are loaded. The tests cover the first screen, the options menu, Back with and
 * without confirmation, the orientation setting, and numbers that arrive in ACTION_SENDTO intents.
 * A setting is committed before the next StartMain, so the activity built then reads it.
 */
package ru.obvelin.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Start, the main menu, Back, and numbers sent from other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void StartsWithTheMainScreen() throws Exception
	{
		MainActivity main = App.StartMain();
		assertTrue(main.getWindow().hasFeature(Window.FEATURE_CUSTOM_TITLE));
		assertEquals("", GUI.InputPhoneNumber.getText().toString());
		assertEquals("", GUI.InputMessage.getText().toString());
		// With no operator known, the character counter shows no limit, and the operator label and
		// reload button start disabled.
		assertEquals("Символов: 0/??? ", GUI.UsedChars.getText().toString());
		assertEquals("Оператор Неизвестен", GUI.OperatorLabel.getText().toString());
		assertFalse(GUI.OperatorLabel.isEnabled());
		assertFalse(GUI.ReloadCaptchaButton.isEnabled());
		// The settings' defaults are applied on start
		assertTrue(DATA.needConfirmExit && DATA.needStatistic && DATA.PhoneBook_searchOnTop);
		// The default number of favourites is 10.
		assertEquals(10, DATA.StatisticCount);
	}
	
	@Test
	public void MenuShowsAboutAndExits() throws Exception
	{
		MainActivity main = App.StartMain();
		// clickMenuItem sends the item to the activity as if the user had chosen it from the menu.
		shadowOf(main).clickMenuItem(R.id.MenuMain_about);
		assertEquals("О программе, версия 1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals(main.getString(R.string.AboutProgramm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		
		GUI.InputPhoneNumber.setText("79031234567");
		// A gateway is picked first so that the exit can be seen to reset the operator state to
		// null and -1.
		App.Pick("Билайн");
		shadowOf(main).clickMenuItem(R.id.MenuMain_exit);
		assertTrue(main.isFinishing());
		assertNull(DATA.CurrentOperator);
		assertEquals(-1, DATA.Current_op_id);
	}
	
	@Test
	public void BackAsksToConfirmWhenSet() throws Exception
	{
		MainActivity main = App.StartMain();
		// With confirmExit at its default, Back opens a dialog instead of finishing. The positive
		// button then finishes the activity, and App.Until lets the looper run until it does.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.Until(main::isFinishing);
		
		// With confirmExit off, a fresh start finishes on the first Back, with no dialog.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("confirmExit", false).commit();
		MainActivity second = App.StartMain();
		second.onBackPressed();
		App.Until(second::isFinishing);
	}
	
	@Test
	public void FreeOrientationAppliesOnResume() throws Exception
	{
		// The default start requests portrait. With Orientation set, the next start requests the
		// sensor orientation, because setup runs the activity through resume.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, App.StartMain().getRequestedOrientation());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("Orientation", true).commit();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, App.StartMain().getRequestedOrientation());
	}
	
	@Test
	public void TakesTheNumberFromAnotherAppsSendTo() throws Exception
	{
		// Only the digits of the smsto number are kept, so "+7 (916) 123-45-67" becomes
		// 79161234567. The field's first filter then limits input to 11 digits, and operator 2610
		// is found with its dialog open.
		MainActivity main = App.StartMain(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+7%20(916)%20123-45-67")));
		assertEquals("79161234567", GUI.InputPhoneNumber.getText().toString());
		assertEquals(11, ((InputFilter.LengthFilter) GUI.InputPhoneNumber.getFilters()[0]).getMax());
		assertEquals(2610, DATA.Current_op_id);
		assertEquals("OWAP", App.Dialog().getListView().getItemAtPosition(0));
		
		// A number picked later stays when the main screen comes back
		GUI.InputPhoneNumber.setText("79035556677");
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// Stop, restart and start are driven through the instrumentation to bring the screen back
		// without recreating it. The typed number must not be overwritten by the intent's number.
		instrumentation.callActivityOnStop(main);
		instrumentation.callActivityOnRestart(main);
		instrumentation.callActivityOnStart(main);
		assertEquals("79035556677", GUI.InputPhoneNumber.getText().toString());
		
		// A start from history does not repeat it
		App.StartMain(new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:79161234567")).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
		// An intent started from history carries the same number, but the field stays empty
		// because StartMain cleared DATA and the number is not applied.
		assertEquals("", GUI.InputPhoneNumber.getText().toString());
		
		// With Ukrainian numbers on, 0XXXXXXXXX becomes 380XXXXXXXXX, which is 12 digits long
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ukraineCitizen", true).commit();
		App.StartMain(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:050-123-45-67")));
		assertEquals("380501234567", GUI.InputPhoneNumber.getText().toString());
		// Finding operator 5008 shows that the lookup ran on the 12-digit converted number.
		assertEquals(5008, DATA.Current_op_id);
	}
}
