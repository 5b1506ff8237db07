/*
 * Holds the app's shared state in static fields that the other screens read and write: the chosen
 * operator and its id, user preferences, the contact and favourite lists, and statistic counts.
 * RenderListPeoples fills listPeoples from the device contacts, sorted by display name. It adds
 * one People for each contact that has a phone number, carrying all of that contact's numbers. It
 * needs GUI.Act to be set first, because it takes the content resolver from it.
 */
package ru.obvelin.pa;

import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.obvelin.pa.operators.OperatorClass;
import ru.obvelin.struct.People;

public class DATA
{
							public static int							SCREEN_ORIENTATION		= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	
							public static List<People>					listPeoples				= null;
							public static List<String>					listFavorites			= null;
	public static OperatorClass				CurrentOperator			= null;
	/**
	 * -1 means no operator id is known; Logic tests for this value and MainActivity resets to it.
	 */
	public static int						Current_op_id			= -1;
	public static boolean					favChanged				= false;
	public static boolean					favReady				= false;
	
	// Preferences
	public static boolean					needConfirmExit			= true;
	public static boolean					signBefore				= true;
	public static boolean					needExitAfterSend		= false;
	public static boolean					needStatistic			= false;
	public static String					Sign;
	public static boolean					needSign				= false;
	public static boolean					needSave				= false;
	public static boolean					isCitizenOfUkraine		= true;
	
	// Save state vars
	public static int						PhoneBookTab			= 1;
	public static HashMap<String, Integer>	Statistic				= null;
	public static int						StatisticCount			= 0;
	public static boolean					PhoneBook_searchOnTop 	= true;
	/**
	 * Рендерит телефонную книгу
	 */
	public static void RenderListPeoples()
	{
		// The list is built locally and published only at the end, so PhoneBookActivity.run, which
		// polls for a non-null listPeoples, never picks up a half-filled list.
		List<People> tempListPeoples = new ArrayList<People>();
		ContentResolver cr = GUI.Act.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, "display_name ASC");
		if (cur != null && cur.getCount() > 0)
		{
			while (cur.moveToNext())
			{
				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				// HAS_PHONE_NUMBER is read as a string, and only the value "1" counts as having a
				// number.
				if (cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equals("1"))
				{
					People np = new People();
					// One extra query per contact fetches its phone rows by CONTACT_ID, using the
					// id read from the contacts cursor.
					Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
					while (pCur.moveToNext())
					{
						String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						np.numbers.add(phoneNo);
					}
					pCur.close();
					np.name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					tempListPeoples.add(np);
					
				}
				
			}
			cur.close();
		}
		else if (cur != null)
			cur.close();
		// When there are no contacts, or the query returns null, listPeoples becomes an empty list
		// rather than staying null.
		listPeoples = tempListPeoples;
	}
}
