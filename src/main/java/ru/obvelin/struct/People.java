package ru.obvelin.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * A phone-book contact with all its numbers.
 */
public class People
{
	public String			name;
	public List<String>		numbers	= new ArrayList<String>();
	
	/**
	 * Items of the dialog that asks which of the numbers to use.
	 */
	public String[] getStringOfNumbers()
	{
		return numbers.toArray(new String[0]);
	}
}
