package ru.obvelin.pa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ru.obvelin.struct.People;
import ru.obvelin.utils.Utils;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class SelectPhoneActivity extends Activity implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener, TextWatcher, AdapterView.OnItemLongClickListener
{
	// ID диалога выбора одного номера
	private final int IDD_SELECT_ONE = 0;
	
	// ID диалога добавления в избранное
	private final int IDD_SELECT_ADD_FV = 1;
	
	// ID диалога удаления в избранное
	private final int IDD_SELECT_REM_FV = 2;
	
	// Mode
	private int mode;

	// Номера из избранного, которых нет в телефонной книге
	private List<String> notInBook;
	
	// Связь позиций в списке, с позицией в 
	// списке контактов
	private List<Integer> syncTab;
	
	// Индекс выбранного контакта
	private int SELECTED_INDEX = -1;
	
	// Флаг активации строки поиска
	private Boolean SEARCH_ACTIVATED = false;
	
	// ID последнего диалога
	private int LAST_IDD = -1;

	// Виджеты
	private LinearLayout searchLayout;
	private ListView PhonesList;
	private EditText search;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook);	
	
		// mode 0 lists all contacts and mode 1 lists favorites; any other value leaves the list
		// without an adapter.
		mode = this.getIntent().getExtras().getInt("mode");
		
		PhonesList = (ListView) findViewById(R.id.listView1);
		searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		
		// формируем EditText
		search = new EditText(this);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		search.setLayoutParams(lp);
		search.setMaxLines(1);
		search.setHint(R.string.hintContactName);
		search.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		search.addTextChangedListener(this);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		search.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
		
		PhonesList.setOnItemClickListener(this);
		PhonesList.setOnItemLongClickListener(this);
		
		switch(mode)
		{
		// All contacts
		case 0:

			ShowAllContacts();
		
			if(DATA.PhoneBook_searchOnTop)
				ShowSearchPanel();
			else
				HideSearchPanel();
			break;
			
		// Favorites	
		case 1:
			ShowFavoriteContacts();
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Заносим выбранный индекс
        SELECTED_INDEX = savedInstanceState.getInt("SELECTED_INDEX", -1);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		// Сохраняем индекс контакта
		outState.putInt("SELECTED_INDEX", SELECTED_INDEX);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		setRequestedOrientation(DATA.SCREEN_ORIENTATION);
		
		// Если активен режим "Избранное"
		if(mode == 1)
		{
			// Если конфиг изменился -- обновляем список
			if(DATA.favChanged)
				ShowFavoriteContacts();
		}
		
		if(mode == 0)
		{
			// The search-on-top setting may have changed in SelectPhoneSettingsActivity, so the
			// panel is shown or hidden again on every resume.
			if(DATA.PhoneBook_searchOnTop)
				ShowSearchPanel();
			else
				HideSearchPanel();
		}
	}

	/* Показать все контакты из телефонной книги */
	public void ShowAllContacts()
	{
		PhonesList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, GetNamesByList(DATA.listPeoples)));
	}
	
	/* Показать все контакты из Favorites */
	public void ShowFavoriteContacts()
	{
		// Формируем список
		PhonesList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, GetNamesByList(DATA.listPeoples, DATA.listFavorites)));
		// Cleared after rebuilding so onResume does not rebuild again.
		DATA.favChanged = false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id)	
	{
		// syncTab turns the list row into a position in DATA.listPeoples. A negative value n means
		// the number is notInBook.get(-n).
		index = syncTab.get(index);
		
		// если этот не из телефонной книги
		if(index < 0)
			SetNumberAndFinish(notInBook.get(-index));
		else
		{
			// Если номеров несколько
			if(DATA.listPeoples.get(index).numbers.size() > 1)
			{
				SELECTED_INDEX = index;
				showDialog(IDD_SELECT_ONE);
			}
			else
			SetNumberAndFinish(DATA.listPeoples.get(index).numbers.get(0));
		}
	}
	
	/* Долгий клик по по номеру */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) 
	{
		// In favorites mode the index can be negative; only the remove dialog and
		// RemoveFavoriteNum accept a negative index.
		index = syncTab.get(index);
		
		// Устанавливаем индекс
		SELECTED_INDEX = index;
		
		switch(mode)
		{
		// All contacts
		case 0:
			
			// Был ли уже в избранном
			boolean wasInFavorite = false;
			// One number already in favorites is enough to offer removal for the whole contact.
			for(int i = 0; i < DATA.listPeoples.get(index).numbers.size(); i++)
			{
				wasInFavorite = isInFavorites(DATA.listPeoples.get(index).numbers.get(i));
				if(wasInFavorite)
					break;
			}
			
			// Если был, покажем диалог удаления, 
			// если не был --Добавления
			if(wasInFavorite)
				showDialog(IDD_SELECT_REM_FV);
			else
				showDialog(IDD_SELECT_ADD_FV);
			break;
			
		// Favorites
		case 1:
			
			// Everything in the favorites list is already a favorite, so only removal is offered.
			showDialog(IDD_SELECT_REM_FV);			
			break;
		}
		
		return true;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// Both dialog lists and dialog buttons arrive here, so LAST_IDD set in onCreateDialog
		// tells which dialog answered.
		switch(LAST_IDD)
		{
		// Выбор одного номера
		case IDD_SELECT_ONE:
			
			// Устанавливаем номер в InputNumber
			SetNumberAndFinish(DATA.listPeoples.get(SELECTED_INDEX).numbers.get(which));
			break;
			
		// Добавить в избранное	
		case IDD_SELECT_ADD_FV:
			
			if(which == Dialog.BUTTON_POSITIVE)
				AddFavoriteNum(SELECTED_INDEX);
			break;
			
		// Удалить из избранного
		case IDD_SELECT_REM_FV:
			
			if(which == Dialog.BUTTON_POSITIVE)
				RemoveFavoriteNum(SELECTED_INDEX);
			break;
		}
		
		// Сброс
		onCancel(null);
	}
	
	/* Устанавливаем номер в InputNumber */
	public void SetNumberAndFinish(String numb)
	{
		String result = Utils.CorrectNumber(numb);
		
		// Новый фильтр длины номера
		PhoneNumberInput.SetNeedSymbolsLenght(result.length());
				
		GUI.InputPhoneNumber.setText(result);
		finish();
	}
	
	/* Показать диалог с контактом */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		LAST_IDD = id;
		
		Dialog dialog = null;
		AlertDialog.Builder builder;
		
		switch(LAST_IDD)
		{
			case IDD_SELECT_ONE:
					
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.SelectOne);
				builder.setItems(DATA.listPeoples.get(SELECTED_INDEX).getStringOfNumbers(), this);
                
                break;
                
			case IDD_SELECT_ADD_FV:
			
				builder = new AlertDialog.Builder(this)
    				.setTitle(DATA.listPeoples.get(SELECTED_INDEX).name)
    				.setMessage(R.string.addToFavorites)
    				.setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, this);
	
				break;
				
			case IDD_SELECT_REM_FV:
				
				String name;
				if(SELECTED_INDEX < 0)
					name = notInBook.get(-SELECTED_INDEX);
				else
					name = DATA.listPeoples.get(SELECTED_INDEX).name;
				
				builder = new AlertDialog.Builder(SelectPhoneActivity.this)
    				.setTitle(name)
    				.setMessage(R.string.removeFavorite)
    				.setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, this);
	
				break;
				
			default:
				return null;
		}
		
		dialog = builder.create();
	
		// Установка обработчика
		dialog.setOnCancelListener(this);
		return dialog;
	}
	
	/* Возвращает массив имён из определённого
	 * списка контактов. */
	private String[] GetNamesByList(List<People> list)
	{
		String[] result = null;
		
		// Формирование таблицы
		syncTab = new ArrayList<Integer>();
		
		// Проверяем на null
		if(list == null)
			return null;
		
		result = new String[list.size()];

		for(int i = 0; i < list.size(); i++)
		{
			result[i] = list.get(i).name;
			syncTab.add(i);
		}
		
		return result;
	}
	
	/* Преобразуем список контактов (объект)
	 * из телефонной книги в список имён 
	 * контактов для отображения в ListView.
	 * Фильтрация осуществляется по имени */
	private String[] GetNamesByList(List<People> list, String filtr)
	{
		// Формирование таблицы
		syncTab = new ArrayList<Integer>();
		
		List<String> result = new ArrayList<String>();
		
		if(list != null)
		{
			for(int i = 0; i < list.size(); i++)
			{		
				// Case-insensitive substring match; an empty filter matches every contact.
				if(list.get(i).name.toUpperCase().indexOf(filtr.toUpperCase()) != -1)
				{
					result.add(list.get(i).name);
					syncTab.add(i);
				}
			}
		}
		
		return result.toArray(new String[0]);
	}

	/* Преобразуем список контактов (объект)
	 * из телефонной книги в список имён 
	 * контактов для отображения в ListView.
	 * Обрабатываем список номеров (из Favorites) */
	private String[] GetNamesByList(List<People> pl, List<String> list)
	{
		// Формирование таблицы
		syncTab = new ArrayList<Integer>();
		
		notInBook = new ArrayList<String>();
		// The null at index 0 gives every number outside the phone book an index of 1 or more. Its
		// syncTab value is then -1, -2, …, and can never be 0, which means contact 0.
		notInBook.add(null);//нулевой
		List<String> result = new ArrayList<String>();
		
		if(pl != null)
		{
			for(int i = 0; i < list.size(); i++)
			{
				Boolean hasInBook = false;
				for(int j = 0; j < pl.size(); j++)
				{
					// Прошелся по всем номерам
					Boolean founded = false;
					for(int k = 0; k < pl.get(j).numbers.size(); k++)
					{
						// Favorites hold numbers as "+" plus the corrected number, so phone book
						// numbers are brought to that form before comparing.
						String truncated_num = "+" + Utils.CorrectNumber(pl.get(j).numbers.get(k));
						if(truncated_num.equalsIgnoreCase(list.get(i)))
						{
							founded = true;
							break;
						}
					}
					
					// Если не нашли, сканим другой контакт
					if(!founded)
						continue;
					// если нашли ...
					else
					{
						hasInBook = true; 
						// Проверка на повтор (на случай если больше одного номера для 1 контакта)
						if(syncTab.indexOf(j) == -1)
						{
							result.add(pl.get(j).name);
							syncTab.add(j);
						}
						// Контакт найден, выходим из поиска дальше
						break;
					}	
				}
				// контакт не в ТК
				if(!hasInBook)
				{
					notInBook.add(list.get(i));
					result.add(list.get(i));
					// The first number outside the phone book makes notInBook size 2, so its row
					// maps to -1 and notInBook.get(1) returns it.
					syncTab.add(-(notInBook.size()-1));
				}
			}
		}
		
		return result.toArray(new String[0]);
	}
	
	/* Проверяем нет ли уже этого номера
	 * в списке избранного */
	private boolean isInFavorites(String number)
	{
		// Обрезаем будущий номер
		String iNum = "+" + Utils.CorrectNumber(number);
		
		// Проверяем нет ли уже этого номера
		return DATA.listFavorites.indexOf(iNum) != -1;
	}
	
	// Диалог отменён (сброс)
	@Override
	public void onCancel(DialogInterface dialog) 
	{
		// showDialog reuses a dialog already created for an id. Removing it makes the next
		// showDialog call onCreateDialog again with the current SELECTED_INDEX.
		removeDialog(LAST_IDD);
		LAST_IDD = -1;
	}
	
	/* Если нажата кнопка поиска, показываем или
	 * прячем панель поиска */
	@Override
	public boolean onSearchRequested() 
	{
		// Если это и так не поиск
		if(mode != 0)
			return true;
		
		// Если поиск в меню не нужен
		if(DATA.PhoneBook_searchOnTop)
			return true;
		
		// Если поиск не активирован
		if(!SEARCH_ACTIVATED)
			// Показываем поиск
			ShowSearchPanel();
		else
			HideSearchPanel();
		
		return true;
	}
	
	/* Нажата клавиша назад */
	@Override
	public void onBackPressed() 
	{
		// Если что-то введено - очищаем поле поиска
		if(search.getText().length() > 0)
			search.setText("");
		// Если ничего, значит обрабатываем обычную кнопку
		else
			super.onBackPressed();
	}
	
	/* При открытии меню */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Формируем меню
		MenuInflater inflater = getMenuInflater();
		// The menu is rebuilt each time because the mode and the search setting decide which menu
		// is shown.
		menu.clear();
		
		if(mode == 0)
		{
			if(!DATA.PhoneBook_searchOnTop)
				inflater.inflate(R.menu.menu_selectphone, menu);
			// поиск всегда вверху
			else
				inflater.inflate(R.menu.menu_selectphone_lite, menu);
		}
		else
			inflater.inflate(R.menu.menu_selectphone_lite, menu);
		
		return true;
	}
	
	/* Обработка меню */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
			case R.id.MenuSelectPhone_prefs:
			case R.id.MenuSelectPhone_prefs2:
				ShowPreferences();
				break;
			
			case R.id.MenuSelectPhone_search:
				if(!SEARCH_ACTIVATED)
					ShowSearchPanel();
				else
					HideSearchPanel();
				break;
		}
		
		return true;
	}
	
	/* Показываем Preferences */
	private void ShowPreferences()
	{
		Intent i = new Intent(this, SelectPhoneSettingsActivity.class);
		this.startActivity(i);
	}
	
	/* Показываем строку поиска */
	private void ShowSearchPanel()
	{
		if(!SEARCH_ACTIVATED)
		{
			// The flag keeps the same EditText from being added twice, which ViewGroup refuses for
			// a view that already has a parent.
			searchLayout.addView(search);
			SEARCH_ACTIVATED = true;
		}
	}
	
	/* Удаляем строку поиска */
	private void HideSearchPanel()
	{
		if(SEARCH_ACTIVATED)
		{
			searchLayout.removeView(search);
			// Clearing the text fires onTextChanged, which restores the unfiltered list.
			search.setText("");
			SEARCH_ACTIVATED = false;
		}	
	}
	
	/* Показываем контакты с заданным именем */
	private void ShowFindContacts(String value)
	{
		PhonesList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, GetNamesByList(DATA.listPeoples, value)));
	}
	
	/* Удаляем номер из списка избранных */
	private void RemoveFavoriteNum(int index)
	{
		if(index < 0)
			Statistic.removeNumber(notInBook.get(-index));
		
		else
		// Обработка всех номеров, если их несколько
		for(int i = 0; i < DATA.listPeoples.get(index).numbers.size(); i++)
		{
			// Обрезаем номер
			String rNum = "+" + Utils.CorrectNumber(DATA.listPeoples.get(index).numbers.get(i));
			Statistic.removeNumber(rNum);
		}
		
		// Если старый адаптер (не активный) - 
		// оновим номера
		DATA.favChanged = true;
		
		// Если текущий - перезаполним список
		if(mode == 1)
		{
			// Waits in 100 ms steps until DATA.favReady is set, then rebuilds the list.
			while(!DATA.favReady)
			{
				try { Thread.sleep(100); } catch(Exception e) { }
			}
			
			// Перезаполняем
			ShowFavoriteContacts();
		}
	}
	
	/* Добавляем номер в список избранных */
	private void AddFavoriteNum(int index)
	{
		// Обработка всех номеров, если их несколько
		for(int i = 0; i < DATA.listPeoples.get(index).numbers.size(); i++)
		{
			// Обрезаем номер
			String rNum = "+" + Utils.CorrectNumber(DATA.listPeoples.get(index).numbers.get(i));
			
			// Добавляем номер
			Statistic.bigValueForNumber(rNum);
		}
	
		// Если старый адаптер (не активный) - 
		// обновляем номера позже
		DATA.favChanged = true;
	}
	
	@Override
	public void afterTextChanged(Editable s) { }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		// Every keystroke rebuilds the adapter and syncTab, so row positions always match the
		// current filter.
		ShowFindContacts(s.toString());
	}
}
