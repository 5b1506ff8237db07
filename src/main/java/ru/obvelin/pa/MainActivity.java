/*
 * Main screen. onCreate builds GUI, then Logic, then reads the statistics. Each start syncs the
 * settings and handles a SENDTO intent by putting the decoded, corrected number into the phone
 * field, where the phone input listener takes over. Back either asks for confirmation or closes
 * the screen; closing and the menu's exit both clear the current operator and its id.
 */
package ru.obvelin.pa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import java.net.URLDecoder;

import ru.obvelin.utils.Utils;

public class MainActivity extends Activity implements DialogInterface.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		// GUI must come before Logic, because Logic's constructor attaches listeners to GUI's
		// static widgets.
		new GUI(this);
		new Logic(this);
		new StatisticManager(StatisticManager.READ);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Orientation is applied on each resume, so a value changed while another screen was open
		// takes effect on return.
		setRequestedOrientation(DATA.SCREEN_ORIENTATION);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		String action = intent.getAction();
		if (Intent.ACTION_SENDTO.equalsIgnoreCase(action))
		{
			// Не повторяем процедуру, если активити была запущена из истории
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
			{
				// The data string is URL-decoded and passed through Utils.CorrectNumber. The
				// required phone length is set to the result's length before setText, so the input
				// checks against that length.
				String import_number = Utils.CorrectNumber(URLDecoder.decode(intent.getDataString()));
				PhoneNumberInput.SetNeedSymbolsLenght(import_number.length());
				GUI.InputPhoneNumber.setText(import_number);
			}
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Both settings screens' values are synced before the intent is handled, each time the
		// screen starts.
		SettingsActivity.SyncSettings();
		SelectPhoneSettingsActivity.SyncSettings();
		// The launch intent is handled once: it is then replaced with a plain one, so a later start
		// keeps the number picked since. The history-flag check in onNewIntent stops a relaunch
		// from history repeating it.
		onNewIntent(getIntent());
		setIntent(new Intent());
	}
	
	@Override
	public void onBackPressed()
	{
		if (DATA.needConfirmExit)
			ShowConfirmExit();
		else
			CloseApp();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.MenuMain_prefs:
				ShowPreferences();
				break;
			case R.id.MenuMain_about:
				ShowProgrammInfo();
				break;
			case R.id.MenuMain_exit:
				DATA.CurrentOperator = null;
				DATA.Current_op_id = -1;
				this.finish();
				break;
		}
		return true;
	}
	
	public void ShowProgrammInfo()
	{
		new AlertDialog.Builder(this).setTitle(getString(R.string.AboutProgrammTitle) + " " + getString(R.string.VersionN)).setMessage(R.string.AboutProgramm).setIcon(R.drawable.icon_mini).setPositiveButton(android.R.string.ok, null).setCancelable(false).create().show();
	}
	
	private void ShowPreferences()
	{
		Intent intent = new Intent(this, SettingsActivity.class);
		this.startActivity(intent);
	}
	
	private void CloseApp()
	{
		DATA.CurrentOperator = null;
		DATA.Current_op_id = -1;
		// This calls the superclass Back directly, bypassing the confirmation check in this
		// class's onBackPressed.
		super.onBackPressed();
	}
	
	private void ShowConfirmExit()
	{
		new AlertDialog.Builder(this).setMessage(R.string.confirmExit).setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null).create().show();
	}
	
	@Override
	public void onClick(DialogInterface di, int which)
	{
		// Only the positive button uses this listener, so any call here means the exit was
		// confirmed.
		CloseApp();
		
	}
}
