/*
 * Wires the main screen's controls and picks the SMS gateway for a typed phone number. When
 * PhoneNumberInput reports a complete number, InputComplete looks the number up in the database
 * and keeps each gateway in Operators that serves the found operator id. It then chooses one: the
 * single match, the stored favourite, or the user's pick from a dialog, which is saved as the new
 * favourite. ApplyCurrentOperator shows the choice on the operator button, loads the captcha and
 * notification, and refreshes the character count. Button clicks open the contacts, reopen the
 * gateway dialog, enlarge the captcha, or send and reload through the current operator.
 */
package ru.obvelin.pa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.obvelin.listeners.MessInputListener;
import ru.obvelin.listeners.PhNumbListener;
import ru.obvelin.pa.operators.BEELINE_KZ;
import ru.obvelin.pa.operators.BEELINE_RU;
import ru.obvelin.pa.operators.BEELINE_UZ;
import ru.obvelin.pa.operators.INFAN;
import ru.obvelin.pa.operators.MEGAFON;
import ru.obvelin.pa.operators.MOLDCELL;
import ru.obvelin.pa.operators.MTS_UZ;
import ru.obvelin.pa.operators.OWAP;
import ru.obvelin.pa.operators.OperatorClass;
import ru.obvelin.pa.operators.ROSTELECOM;
import ru.obvelin.pa.operators.SiteQM;
import ru.obvelin.pa.operators.TELE2_LV;
import ru.obvelin.pa.operators.TELE2_RU;
import ru.obvelin.sqldb.DbManager;
import ru.obvelin.struct.FoundedOperator;

public class Logic implements PhNumbListener, View.OnClickListener, DialogInterface.OnClickListener
{
	private Activity						act;
	/**
	 * This order sets the order of items in the gateway dialog, and the favourite search stops at
	 * the first gateway in this order whose gate id matches.
	 */
	private OperatorClass[]					Operators					= {
																				new BEELINE_RU(),
																				new MEGAFON(),
																				new BEELINE_UZ(),
																				new OWAP(OWAP.MODE_RUSSIA),
																				new OWAP(OWAP.MODE_WORLD2),
																				new OWAP(OWAP.MODE_WORLD),
																				new MOLDCELL(),
																				new MTS_UZ(),
																				new SiteQM(),
																				new TELE2_RU(),
																				new BEELINE_KZ(),
																				new TELE2_LV(),
																				new OWAP(OWAP.MODE_VELCOM),
																				new OWAP(OWAP.MODE_UTELUA),
																				new OWAP(OWAP.MODE_LIFEUA),
																				new OWAP(OWAP.MODE_UMCUA),
																				new OWAP(OWAP.MODE_MTSBY),
																				new INFAN(),
																				new ROSTELECOM()
																			};
	
	private String							op_name;
	private List<OperatorClass>				resultOperators;
	
	private DbManager										dbman;
	
	public Logic(Activity act)
	{
		this.act = act;
		dbman = new DbManager(act);
		// The phone field needs 12 digits until MainActivity resets the length to that of a number
		// received in an intent.
		PhoneNumberInput.SetNeedSymbolsLenght(12); // с помощью этого метода можно задать ограничение на вводиммое кол-во цыфр номера телефона
		GUI.InputPhoneNumber.addTextChangedListener(new PhoneNumberInput(this));
		GUI.InputMessage.addTextChangedListener(new MessInputListener());
		GUI.SelectNumberButton.setOnClickListener(this);
		GUI.SendMessageButton.setOnClickListener(this);
		GUI.ReloadCaptchaButton.setOnClickListener(this);
		GUI.ReloadCaptchaButton.setEnabled(false);
		GUI.CapchaLayout.setOnClickListener(this);
		GUI.OperatorLabel.setOnClickListener(this);
		GUI.InputPhoneNumber.setText("");
	}
	
	@Override
	public void InputComplete(String PhoneNumber)
	{
		// The operator is cleared first. A number with no matching gateway therefore leaves none
		// selected, and ApplyCurrentOperator then only refreshes the counter, which shows "???".
		DATA.CurrentOperator = null;
		FoundedOperator fOp = dbman.SearchOpByNum(PhoneNumber);
		op_name = fOp.getName();
		DATA.Current_op_id = fOp.getOp_id();
		resultOperators = new ArrayList<OperatorClass>();
		
		// Ищем подходящие операторы и добавляем их в список
				for (OperatorClass operator : this.Operators)
					if (operator.HasThisCode(DATA.Current_op_id))
						resultOperators.add(operator);							

		// Сбрасываем надпись на кнопке оператора, на случай прошлых процедур
		// ввода номеров телефонов
		GUI.OperatorLabel.setText(R.string.Operator);
		// Если найден хотя бы один допустимый оператор
		if (resultOperators != null && resultOperators.size() > 0)
		{
			// если найден 1 оператор
			if (resultOperators.size() == 1)
			{
				DATA.CurrentOperator = resultOperators.get(0);
				ApplyCurrentOperator();
			}
			else if (resultOperators.size() > 1)
			{
				// -1 means no favourite gateway is stored for this operator id.
				int fav_gate = dbman.GetFavGate(DATA.Current_op_id);
				if (fav_gate != -1)
				{
					// Используем избранный шлюз
					for (OperatorClass operator : resultOperators)
					{
						if (operator.GetGateId() == fav_gate)
						{
							DATA.CurrentOperator = operator;
							ApplyCurrentOperator();
							break;
						}
					}
					// The stored favourite may match none of the gateways found; CurrentOperator
					// then stays null and the user has to choose.
					if (DATA.CurrentOperator == null)
					{
						ShowSelectGateDialog();
					}
				}
				else
					ShowSelectGateDialog();
			}
		}
		else
			ApplyCurrentOperator();
	}
	
	private void ShowSelectGateDialog()
	{
		// The dialog opens only for a known operator id with more than one gateway, so a click on
		// the operator button does nothing otherwise.
		if (DATA.Current_op_id != -1 && resultOperators.size() > 1)
		{
			String[] items = new String[resultOperators.size()];
			for (int i = 0; i < resultOperators.size(); i++)
				items[i] = resultOperators.get(i).Name;
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle(R.string.selectGate);
			builder.setItems(items, this);
			// Back cannot cancel the dialog, so it closes only when a gateway is picked.
			builder.setCancelable(false);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					// Поглощаем первое нажатие кнопки поиска
					return keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0;
				}
			});
			Dialog dialog = builder.create();
			dialog.show();
		}
	}
	
	// Применяем текущего оператора и вставляем его имя на кнопку
	private void ApplyCurrentOperator()
	{
		if (DATA.CurrentOperator != null)
		{
			GUI.SetMessageFocus();
			GUI.OperatorLabel.setText(R.string.Operator);
			// The label reads as the Operator string followed by " <operator name>(<gateway
			// name>)", using op_name from the database lookup.
			GUI.OperatorLabel.append(" " + op_name + "(" + DATA.CurrentOperator.Name + ")");
			GUI.OperatorLabel.setEnabled(true);
			// Загружаем каптчу нового оператора
			DATA.CurrentOperator.ShowCapcha();
			if (DATA.CurrentOperator.HasNotification())
			{
				GUI.Notification.setText(DATA.CurrentOperator.GetNotification());
				GUI.NotificationHeader.setText(R.string.Notification);
			}
			else
			{
				GUI.Notification.setText("");
				GUI.NotificationHeader.setText("");
			}
		}
		// This runs even with no operator, so the counter switches to the unknown "???" limit.
		GUI.refreshInputMessageCount();
	}
	
	/**
	 * Открывает телефонную книгу
	 */
	private void GetPhoneContacts()
	{
		Intent i = new Intent(act, PhoneBookActivity.class);
		act.startActivity(i);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.button1:
				GetPhoneContacts();
				break;
			case R.id.Operator:
				ShowSelectGateDialog();
				break;
			case R.id.capchaLayout:
				// The zoom screen opens only when both the captcha image and the answer field
				// exist, because ImageZoomerActivity reads both.
				if(DATA.CurrentOperator!=null && DATA.CurrentOperator.capchaImage!=null && DATA.CurrentOperator.answerField!=null){
				Intent intent = new Intent(GUI.Act, ImageZoomerActivity.class);
				intent.putExtra("image",DATA.CurrentOperator.capchaImage);
				GUI.Act.startActivity(intent);
				}
				break;
			case R.id.SendMessage:
				if (DATA.CurrentOperator != null)
					DATA.CurrentOperator.SendMessage();
				break;
			case R.id.reloadButton:
				if (DATA.CurrentOperator != null)
					DATA.CurrentOperator.ReloadCapcha();
				break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int index)
	{
		// index is a position in resultOperators, matching the items array built in
		// ShowSelectGateDialog. The pick is stored as this operator id's favourite, which
		// InputComplete reuses next time.
		DATA.CurrentOperator = resultOperators.get(index);
		dbman.UpdateFavGate(DATA.Current_op_id, DATA.CurrentOperator.GetGateId());
		ApplyCurrentOperator();
	}
	

}
