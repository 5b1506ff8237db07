/*
 * These tests check how typing a number into the phone field finds its operator in the numbering
 * database and offers that operator's gateways. A full number opens a dialog of gateways. A pick
 * sets the operator label and the notification, and it is stored under the operator's id. Later
 * numbers of the same operator then reuse the stored choice without a dialog. The last test calls
 * DbManager.SearchOpByNum directly on the application context, with no screen involved.
 */
package ru.obvelin.pa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.obvelin.sqldb.DbManager;

/**
 * Operator lookup in the numbering database and the gateway choice.
 */
@RunWith(RobolectricTestRunner.class)
public class LookupTest
{
	@Test
	public void OffersTheGatewaysAndKeepsTheChoice() throws Exception
	{
		MainActivity main = App.StartMain();
		// The dialog opens as soon as the eleventh digit is typed; no other action is needed.
		GUI.InputPhoneNumber.setText("79031234567");
		AlertDialog dialog = App.Dialog();
		ListView list = dialog.getListView();
		String[] items = new String[list.getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = (String) list.getItemAtPosition(i);
		// The items are read in list order, so the assertion checks their order as well as their
		// set.
		assertArrayEquals(new String[] { "Билайн", "OWAP", "GLOBFONE", "OWAP 12", "QM Unisms", "Infan", "Ростелеком" }, items);
		
		App.Pick("Ростелеком");
		assertEquals("Оператор Билайн(Ростелеком)", GUI.OperatorLabel.getText().toString());
		assertEquals("Внимание:", GUI.NotificationHeader.getText().toString());
		assertEquals(DATA.CurrentOperator.GetNotification(), GUI.Notification.getText().toString());
		// A separate DbManager reads back what the pick stored for operator 2608: GetFavGate must
		// return 19.
		assertEquals(19, new DbManager(main).GetFavGate(2608));
		
		// Deleting a digit clears the operator; the next number of the operator reuses the choice
		GUI.InputPhoneNumber.setText("7903123456");
		// Ten digits are not a full number, so the operator and its label are cleared.
		assertNull(DATA.CurrentOperator);
		assertEquals("Оператор Неизвестен", GUI.OperatorLabel.getText().toString());
		GUI.InputPhoneNumber.setText("79037654321");
		// assertSame shows that no new dialog was built, because the stored choice was applied
		// directly.
		assertSame(dialog, App.Dialog());
		assertEquals("Оператор Билайн(Ростелеком)", GUI.OperatorLabel.getText().toString());
		
		// A click on the operator label reopens the choice. Picking the first item leaves the
		// notification empty.
		GUI.OperatorLabel.performClick();
		App.Pick("Билайн");
		assertEquals("Оператор Билайн(Билайн)", GUI.OperatorLabel.getText().toString());
		assertEquals("", GUI.Notification.getText().toString());
	}
	
	@Test
	public void UnknownNumberGivesNoOperatorAndNoCaptcha() throws Exception
	{
		App.StartMain();
		GUI.InputPhoneNumber.setText("79041234567");
		// A number missing from the database gives op id -1: no dialog opens, the label stays
		// disabled and no captcha is requested.
		assertEquals(-1, DATA.Current_op_id);
		assertNull(DATA.CurrentOperator);
		assertNull(App.Dialog());
		assertFalse(GUI.OperatorLabel.isEnabled());
		assertEquals(0, GUI.CapchaLayout.getChildCount());
	}
	
	@Test
	public void NumbersOf375And380NeedTwelveDigits() throws Exception
	{
		App.StartMain();
		// Eleven digits are not enough for a 375 number, so no dialog opens until the twelfth
		// digit.
		GUI.InputPhoneNumber.setText("37529100000");
		assertNull(App.Dialog());
		GUI.InputPhoneNumber.setText("375291000001");
		AlertDialog velcom = App.Dialog();
		assertEquals("Velcom", velcom.getListView().getItemAtPosition(2));
		GUI.InputPhoneNumber.setText("38050123456");
		// The 380 number has only eleven digits, so it brings no new dialog and the latest one is
		// still the 375 dialog.
		assertSame(velcom, App.Dialog());
		GUI.InputPhoneNumber.setText("37121234567");
		// For 371, eleven digits are enough: operator 5004 is found and a new dialog opens.
		assertEquals(5004, DATA.Current_op_id);
		assertNotSame(velcom, App.Dialog());
	}
	
	@Test
	public void SearchOpByNumFindsTheRangeOfTheCountry()
	{
		// The database is opened without an activity, so only SearchOpByNum is checked here.
		DbManager db = new DbManager(RuntimeEnvironment.getApplication());
		assertEquals("Билайн", db.SearchOpByNum("79031234567").getName());
		// Kazakhstan shares the code 7 with Russia
		assertEquals(5003, db.SearchOpByNum("77051234567").getOp_id());
		// A country code not in the database
		assertEquals(-1, db.SearchOpByNum("441234567890").getOp_id());
		// Moldcell's range starts at 8000000
		assertEquals(-1, db.SearchOpByNum("37377123456").getOp_id());
		// The first number of the range matches, so the lower bound of the range is inclusive.
		assertEquals(5002, db.SearchOpByNum("37378000000").getOp_id());
		// A service number shorter than the code and 7 digits
		assertEquals(-1, db.SearchOpByNum("7123").getOp_id());
	}
}
