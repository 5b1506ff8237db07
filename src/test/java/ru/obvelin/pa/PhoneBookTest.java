/*
 * Before each test, Contacts is registered under the contacts authority, so the app's contact
 * queries are answered from the PEOPLE table. Tests open the phone book from the main screen's
 * select button. They build each tab's SelectPhoneActivity from the intent of its tab spec and
 * drive its list by position. A click puts the chosen number into the main screen's phone field,
 * and a long press offers to add or remove a favourite. Favourites come from DATA.Statistic, the
 * Statistic.pa file and Statistic.RenderFavorites, which orders them by use.
 */
package ru.obvelin.pa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone book: contacts, favourites, search and picking a number.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest
{
	/**
	 * The device's contacts provider: id, name and numbers of each contact.
	 */
	public static class Contacts extends ContentProvider
	{
		/**
		 * Each row holds an id, a name and zero or more numbers. The third contact has no number,
		 * so it is reported with has_phone_number "0" and the phone book leaves it out.
		 */
		static final String[][]	PEOPLE	= { { "1", "Анна", "+7 (903) 100-00-01" }, { "2", "Борис", "8 916 123 45 67", "+7 926 123 45 67" }, { "3", "Вера" } };
		
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
		{
			// The contacts URI gets one row per contact, with has_phone_number taken from the
			// row's length. Any other URI is answered as the phone-number query.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI))
			{
				MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number" });
				for (String[] people : PEOPLE)
					cursor.addRow(new Object[] { people[0], people[1], people.length > 2 ? "1" : "0" });
				return cursor;
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { "data1" });
			// Numbers are returned only when the selection is exactly "contact_id = " followed by
			// the id; any other selection gives an empty cursor.
			for (String[] people : PEOPLE)
				if (selection.equals("contact_id = " + people[0]))
					for (int i = 2; i < people.length; i++)
						cursor.addRow(new Object[] { people[i] });
			return cursor;
		}
		
		@Override
		public boolean onCreate()
		{
			// Returning true reports the provider as loaded.
			return true;
		}
		
		@Override
		public String getType(Uri uri)
		{
			return null;
		}
		
		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			// Writes change nothing: insert returns null, and delete and update report zero rows.
			return null;
		}
		
		@Override
		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}
		
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}
	
	/**
	 * Each test assigns main, and OpenPhoneBook reads the next started activity from it.
	 */
	private MainActivity	main;
	
	@Before
	public void RegisterContacts()
	{
		// This runs before every test, so each MainActivity start finds the provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}
	
	private PhoneBookActivity OpenPhoneBook()
	{
		GUI.SelectNumberButton.performClick();
		return App.Next(main, PhoneBookActivity.class);
	}
	
	private static TabHost Tabs(PhoneBookActivity phoneBook)
	{
		return phoneBook.findViewById(android.R.id.tabhost);
	}
	
	/**
	 * The tab's activity, started from the tab's intent: Robolectric's TabHost keeps the intent
	 * and starts nothing.
	 */
	private static SelectPhoneActivity Tab(PhoneBookActivity phoneBook, String tab)
	{
		// The TabHost's shadow gives the tab spec by tag, and the spec's shadow gives the intent
		// that the tab would start.
		Intent intent = shadowOf(shadowOf(Tabs(phoneBook)).getSpecByTag(tab)).getContentAsIntent();
		return Robolectric.buildActivity(SelectPhoneActivity.class, intent).setup().get();
	}
	
	private static String[] Names(SelectPhoneActivity tab)
	{
		ListView list = tab.findViewById(R.id.listView1);
		String[] names = new String[list.getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = (String) list.getItemAtPosition(i);
		return names;
	}
	
	private static void Click(SelectPhoneActivity tab, int position, boolean longPress)
	{
		ListView list = tab.findViewById(R.id.listView1);
		if (longPress)
			list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		else
			list.performItemClick(null, position, position);
	}
	
	@Test
	public void PickingAContactPutsItsNumberInThePhoneField() throws Exception
	{
		main = App.StartMain();
		// Until contacts and favourites are loaded, the phone book waits behind a dialog
		List<String> favourites = DATA.listFavorites;
		// With the favourites set to null, the phone book waits behind a progress dialog. Putting
		// the list back lets its waiting thread build the tabs.
		DATA.listFavorites = null;
		PhoneBookActivity phoneBook = OpenPhoneBook();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		DATA.listFavorites = favourites;
		App.Until(() -> shadowOf(Tabs(phoneBook)).getSpecByTag("Контакты") != null);
		assertFalse(wait.isShowing());
		// With no favourites, the favourites tab is not built at all.
		assertNull(shadowOf(Tabs(phoneBook)).getSpecByTag("Избранное"));
		SelectPhoneActivity contacts = Tab(phoneBook, "Контакты");
		assertEquals(Arrays.asList("Анна", "Борис"), Arrays.asList(Names(contacts)));
		// "+7 (903) 100-00-01" becomes 79031000001 and operator 2608, and the tab closes once the
		// number is picked.
		Click(contacts, 0, false);
		assertEquals("79031000001", GUI.InputPhoneNumber.getText().toString());
		assertEquals(2608, DATA.Current_op_id);
		assertTrue(contacts.isFinishing());
		
		// A contact with several numbers asks which one
		contacts = Tab(OpenPhoneBook(), "Контакты");
		Click(contacts, 1, false);
		// A contact with two numbers opens a dialog that lists them as stored, unconverted. The
		// second item converts to 79261234567.
		assertEquals(Arrays.asList("8 916 123 45 67", "+7 926 123 45 67"), Arrays.asList(App.Dialog().getListView().getItemAtPosition(0), App.Dialog().getListView().getItemAtPosition(1)));
		shadowOf(App.Dialog()).clickOnItem(1);
		assertEquals("79261234567", GUI.InputPhoneNumber.getText().toString());
		
		// Closed while it waits: its wait ends with it and builds no tabs on it
		DATA.listFavorites = null;
		ActivityController<PhoneBookActivity> closed = Robolectric.buildActivity(PhoneBookActivity.class).setup();
		wait = ShadowDialog.getLatestDialog();
		// Destroying the activity dismisses its wait dialog.
		closed.pause().stop().destroy();
		assertFalse(wait.isShowing());
		// The wait ends only when no thread still runs PhoneBookActivity.run. Only then are the
		// favourites restored, so no tabs can be built on the closed activity.
		App.Until(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.toString(stack).contains("PhoneBookActivity.run")));
		DATA.listFavorites = favourites;
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(Tabs(closed.get())).getSpecByTag("Контакты"));
	}
	
	@Test
	public void SearchFiltersNamesAndBackClearsItFirst() throws Exception
	{
		main = App.StartMain();
		SelectPhoneActivity contacts = Tab(OpenPhoneBook(), "Контакты");
		LinearLayout search = contacts.findViewById(R.id.searchLayout);
		EditText field = (EditText) search.getChildAt(0);
		// "бОР" finds the second contact, so the search ignores case here.
		field.setText("бОР");
		assertEquals(Arrays.asList("Борис"), Arrays.asList(Names(contacts)));
		// The filtered row is Борис
		Click(contacts, 0, false);
		assertEquals("8 916 123 45 67", App.Dialog().getListView().getItemAtPosition(0));
		
		contacts = Tab(OpenPhoneBook(), "Контакты");
		field = (EditText) ((LinearLayout) contacts.findViewById(R.id.searchLayout)).getChildAt(0);
		field.setText("ан");
		// The first Back only clears a non-empty search and keeps the tab open; the second Back
		// finishes it.
		contacts.onBackPressed();
		assertEquals("", field.getText().toString());
		assertFalse(contacts.isFinishing());
		contacts.onBackPressed();
		assertTrue(contacts.isFinishing());
	}
	
	@Test
	public void WithoutSearchOnTopTheMenuShowsAndHidesIt() throws Exception
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("searchOnTop", false).commit();
		main = App.StartMain();
		SelectPhoneActivity contacts = Tab(OpenPhoneBook(), "Контакты");
		LinearLayout search = contacts.findViewById(R.id.searchLayout);
		// With searchOnTop off, the search layout starts empty. The menu item adds the field, and
		// onSearchRequested removes it again.
		assertEquals(0, search.getChildCount());
		shadowOf(contacts).clickMenuItem(R.id.MenuSelectPhone_search);
		assertEquals(1, search.getChildCount());
		contacts.onSearchRequested();
		assertEquals(0, search.getChildCount());
	}
	
	@Test
	public void FavouritesAreAddedKeptAcrossRestartsAndRemoved() throws Exception
	{
		main = App.StartMain();
		SelectPhoneActivity contacts = Tab(OpenPhoneBook(), "Контакты");
		Click(contacts, 1, true);
		// Confirming the long press on the second contact adds both of its numbers. The wait needs
		// favReady and two entries, because saving runs in the background.
		App.Dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.Until(() -> DATA.favReady && DATA.listFavorites.size() == 2);
		
		main = App.StartMain();
		// After a restart the favourites are read back in +7 form: "8 916 123 45 67" is stored as
		// +79161234567.
		assertEquals(Arrays.asList("+79161234567", "+79261234567"), DATA.listFavorites);
		PhoneBookActivity phoneBook = OpenPhoneBook();
		// Without defaultTab set, the contacts tab opens first.
		assertEquals("Контакты", Tabs(phoneBook).getCurrentTabTag());
		// A contact with a favourite number is offered for removal
		Click(Tab(phoneBook, "Контакты"), 1, true);
		assertEquals("Удалить из избранного?", shadowOf(App.Dialog()).getMessage().toString());
		App.Dialog().dismiss();
		
		SelectPhoneActivity favourites = Tab(phoneBook, "Избранное");
		// The contact appears once in the favourites tab, although both of its numbers are
		// favourites. Removing it empties the list.
		assertEquals(Arrays.asList("Борис"), Arrays.asList(Names(favourites)));
		Click(favourites, 0, true);
		App.Dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.Until(() -> Names(favourites).length == 0);
	}
	
	@Test
	public void FavouriteNotInTheContactsShowsAsTheNumber() throws Exception
	{
		OutputStream file = RuntimeEnvironment.getApplication().openFileOutput("Statistic.pa", 0);
		// The file is written before StartMain so that the start loads it. The number with count 3
		// is in no contact and is listed as the number itself; the number with count 1 belongs to
		// the first contact and is listed by name, after it.
		file.write("{\"statistic\":{\"+79161112233\":3,\"+79031000001\":1}}".getBytes());
		file.close();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("defaultTab", true).commit();
		main = App.StartMain();
		PhoneBookActivity phoneBook = OpenPhoneBook();
		// defaultTab opens the favourites tab first.
		assertEquals("Избранное", Tabs(phoneBook).getCurrentTabTag());
		SelectPhoneActivity favourites = Tab(phoneBook, "Избранное");
		assertEquals(Arrays.asList("+79161112233", "Анна"), Arrays.asList(Names(favourites)));
		Click(favourites, 0, false);
		// Picking the bare number drops its leading + in the phone field.
		assertEquals("79161112233", GUI.InputPhoneNumber.getText().toString());
	}
	
	@Test
	public void FavouritesAreTheMostUsedUpToTheCountKeepingEqualCounts()
	{
		// The counts are 9, 5, 5 and 1. With a limit of 3, RenderFavorites keeps +1 and both
		// numbers with count 5, ordered by the number string, and drops +4.
		DATA.Statistic = new HashMap<String, Integer>();
		DATA.Statistic.put("+4", 1);
		DATA.Statistic.put("+2", 5);
		DATA.Statistic.put("+3", 5);
		DATA.Statistic.put("+1", 9);
		DATA.StatisticCount = 3;
		Statistic.RenderFavorites();
		assertEquals(Arrays.asList("+1", "+2", "+3"), DATA.listFavorites);
		// A count of 0 lists every number
		DATA.StatisticCount = 0;
		Statistic.RenderFavorites();
		assertEquals(Arrays.asList("+1", "+2", "+3", "+4"), DATA.listFavorites);
	}
}
