/*
 * Shows the phone book as tabs, each one a SelectPhoneActivity started with a "mode" extra. When
 * both the contact and favourite lists are ready, the tabs are built at once. Otherwise a progress
 * dialog appears and a background thread polls until both lists are set, then posts to the
 * handler, which dismisses the dialog and builds the tabs. onDestroy dismisses the dialog and
 * interrupts the thread, so a finished screen stops waiting.
 */
package ru.obvelin.pa;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

public class PhoneBookActivity extends TabActivity implements Runnable
{
	private TabHost			tabHost;
	ProgressDialog pd;
	private Thread				thread;
	/**
	 * Handler: закрывает диалог ожидания и создает табы после чтения телефонной книги
	 */
	private Handler				handler	= new Handler()
										{
											@Override
											public void handleMessage(Message msg)
											{
												// A closed or turned screen has dismissed its dialog and builds no tabs.
												if (!pd.isShowing())
													return;
												pd.dismiss();
												CreateTabs();
											}
										};
	private void setupTabHost()
	{
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.phonebook_tabs);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title_pb);
		getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		setupTabHost();
		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		// If either list is missing, the screen waits in the background instead of building the
		// tabs.
		if (DATA.listFavorites == null || DATA.listPeoples == null)
		{
			pd = ProgressDialog.show(this, "Пожалуйста, подождите", "Идет чтение телефонной книги");
			thread = new Thread(this);
			thread.start();
		}
		else
			CreateTabs();
		
	}
			
	/** создаем табы и привязываем к своим активити **/
	private void CreateTabs()
	{
		// The favourites tab (mode 1) appears only when statistics are on and the list is not
		// empty; the contacts tab (mode 0) always appears.
		if (DATA.needStatistic)
			if (DATA.listFavorites.size() > 0)
			{
				Intent intent = new Intent().setClass(this, SelectPhoneActivity.class).putExtra("mode", 1);
				setupTab(intent, getString(R.string.favorites));
			}
		Intent intent = new Intent().setClass(this, SelectPhoneActivity.class).putExtra("mode", 0);
		setupTab(intent, getString(R.string.contacts));
		// PhoneBookTab selects a tab by position, counted in the order the tabs were added, with
		// favourites first when present.
		tabHost.setCurrentTab(DATA.PhoneBookTab);
	}

	@Override
	public void run()
	{
		// Only waits, checking every 100 ms, until the lists are filled elsewhere, for example by
		// DATA.RenderListPeoples, or the screen is destroyed.
		while (DATA.listFavorites == null || DATA.listPeoples == null)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
		// The handler was created on the UI thread, so the message is handled there, where the
		// tabs can be built.
		handler.sendEmptyMessage(0);
		
	}
	
	/** создаем таб **/
	private void setupTab(final Intent intent, final String tag)
	{
		View tabview = createTabView(tabHost.getContext(), tag);
		// The tag serves both as the tab's identifier and as its label text.
		TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
		tabHost.addTab(setContent);
	}
	
	/** разрисовываем таб **/
	private static View createTabView(final Context context, final String text)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.phonebook_tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The wait ends with the screen; a new one starts its own.
		if (pd != null)
			pd.dismiss();
		if (thread != null)
			thread.interrupt();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		setRequestedOrientation(DATA.SCREEN_ORIENTATION);
	}
}
