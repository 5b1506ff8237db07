/*
 * Recounts the message box on each edit. onTextChanged writes "used/limit" into GUI.UsedChars and
 * turns it red once the text is longer than the current operator's limit. With no operator
 * selected, the limit shows as "???" in gray.
 */
package ru.obvelin.listeners;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import ru.obvelin.pa.DATA;
import ru.obvelin.pa.GUI;
import ru.obvelin.pa.R;

/**
 * Подключаемый listener, изменения текста - указать текущему оператору количество используемых
 * символов и сигнализировать о превышении допустимого количества символов
 */
public class MessInputListener implements TextWatcher
{
	Boolean				RUS	= false;
	@Override
	public void afterTextChanged(Editable s)
	{
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// The Cyrillic limit applies when any Cyrillic letter appears in the text, or in the text
		// plus the signature while signing is on.
		RUS = DATA.needSign?
				(s.toString() + DATA.Sign).matches(".*[а-яА-Я].*"):
							s.toString().matches(".*[а-яА-Я].*");
		int maxChars = -1;
		int TextColor = Color.GRAY;
		GUI.UsedChars.setText(R.string.usedChars);
		GUI.UsedChars.append(" " + s.length() + "/");
		if (DATA.CurrentOperator != null)
		{
			// The two extra characters match the ": " or "\r\n" separator added by
			// GUI.getInputMessageText. For example, maxENchars 160 with a 4-character signature
			// gives a limit of 160 - 6 = 154.
			if (RUS)
				maxChars = (DATA.needSign && DATA.Sign.length()>0)?DATA.CurrentOperator.maxRUchars - (DATA.Sign.length() + 2 ):DATA.CurrentOperator.maxRUchars;
			else
				maxChars = (DATA.needSign && DATA.Sign.length()>0)?DATA.CurrentOperator.maxENchars - (DATA.Sign.length() + 2 ):DATA.CurrentOperator.maxENchars;
			
			if (s.length() > maxChars)
				TextColor = Color.RED;
			else
				TextColor = Color.GRAY;
		}
		String s_maxChars = (maxChars < 0 ? "??? ": maxChars + " ");
		GUI.UsedChars.append(s_maxChars);
		GUI.UsedChars.setTextColor(TextColor);
		
	}
	
}
