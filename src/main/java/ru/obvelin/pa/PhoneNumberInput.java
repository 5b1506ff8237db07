/*
 * Watches the phone-number field and sets its length cap from the leading digits. While the number
 * is shorter than the cap, it clears the current operator and resets the operator label, the
 * notification and the captcha. Once the number is complete, it passes the number to the listener.
 * The cap is cached in a static field that SetNeedSymbolsLenght also updates.
 */
package ru.obvelin.pa;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;

import ru.obvelin.listeners.PhNumbListener;
import ru.obvelin.pa.operators.OperatorClass;

public class PhoneNumberInput implements TextWatcher
{
	// Последняя установленная
	// длина номера
	private static int old_needsymbols = 0;
	
	private PhNumbListener logic;

	// Неизвестный оператор
	private OperatorClass undefinedOp = new OperatorClass(); 
	
	public PhoneNumberInput(PhNumbListener _logic) 
	{
		logic = _logic;
	}
	
	@Override
	public void afterTextChanged(Editable s) { }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) 
	{
	//Nothing to do
	}	

	public static void SetNeedSymbolsLenght(int value)
	{
		// Replaces every existing filter on the field with this single length filter.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(value);
		GUI.InputPhoneNumber.setFilters(FilterArray);
		old_needsymbols = value;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		// Example: "7912" gives 11, "3751" gives 12, and "37" (two or fewer characters) gives 11
		// without reading three digits.
		int needsymbols = 12;
		
		// Если номер начинается с "7" или "3",
		// но не с 375 или 380
		if(s.length() > 0 && (Integer.parseInt(Character.toString(s.charAt(0))) == 7 || 
				Integer.parseInt(Character.toString(s.charAt(0))) == 3) && 
				(s.length() <= 2 || 
				(
					(Integer.parseInt(s.subSequence(0, 3).toString()) != 375 && 
					Integer.parseInt(s.subSequence(0, 3).toString()) != 380)
				)))
		{
			needsymbols = 11;
		}	
		
		// Filters are reset only when the cap actually changes, not on every keystroke.
		if(needsymbols != old_needsymbols)
			SetNeedSymbolsLenght(needsymbols);		
		
		// Если номер введён не полностью
		if(s.length() < needsymbols)
		{					
			// Если оператор был
			if(DATA.CurrentOperator != null)
			{
				DATA.CurrentOperator = null;
				DATA.Current_op_id = -1;
				GUI.refreshInputMessageCount();
			}
			// Заблокировать кнопку перезагрузки капчи
			GUI.ReloadCaptchaButton.setEnabled(false);
			// Недоступный оператор
			GUI.OperatorLabel.setText(R.string.Operator);
			GUI.OperatorLabel.append(" " + undefinedOp.Name);
			GUI.OperatorLabel.setEnabled(false);
			// Пустое уведомление
			GUI.Notification.setText("");
			GUI.NotificationHeader.setText("");
			// Капча неизвестного оператора
			undefinedOp.ShowCapcha();
		}
		else
		{
			logic.InputComplete(s.toString());
		}		 
	}
}
