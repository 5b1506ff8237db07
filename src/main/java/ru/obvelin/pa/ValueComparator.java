package ru.obvelin.pa;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders numbers by their count in the given map, most used first. Equal counts are ordered by the
 * number itself, so a TreeMap built with it keeps every number.
 */
public class ValueComparator implements Comparator<String>
{
	private Map<String, Integer>	base;
	
	public ValueComparator(Map<String, Integer> base)
	{
		this.base = base;
	}
	
	@Override
	public int compare(String a, String b)
	{
		int result = base.get(b).compareTo(base.get(a));
		return result != 0 ? result : a.compareTo(b);
	}
}
