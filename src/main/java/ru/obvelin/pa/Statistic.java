package ru.obvelin.pa;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps per-number usage counts in DATA.Statistic and saves them on a background StatisticManager
 * thread. Its methods and the WRITE thread hold this class's lock while they change or read the map.
 */
public class Statistic {
	
	
	public static synchronized void incForNumber(String numb) {
		// favReady stays false until the WRITE thread runs RenderFavorites again.
		DATA.favReady = false;
		if (DATA.Statistic.get(numb) != null) 
			DATA.Statistic.put(numb,DATA.Statistic.get(numb)+1);
		else 
			DATA.Statistic.put(numb,1);
		new StatisticManager(StatisticManager.WRITE);
	}
	
	public static synchronized void bigValueForNumber(String numb) {
		DATA.favReady = false;
		// Puts a fixed large count of 999999 on the number.
		DATA.Statistic.put(numb,999999);
		new StatisticManager(StatisticManager.WRITE);
	}
	
	public static synchronized void removeNumber(String numb) {
		DATA.favReady = false;
		DATA.Statistic.remove(numb); 
		new StatisticManager(StatisticManager.WRITE);
	}
	
	public static synchronized void RenderFavorites() {
		ValueComparator bvc =  new ValueComparator(DATA.Statistic);
	    TreeMap<String,Integer> sorted_map = new TreeMap<String,Integer>(bvc);
		sorted_map.putAll(DATA.Statistic);
		List<String> numbers = new ArrayList<String>();
		int numbersCounter = 0;
		for (Map.Entry<String, Integer> e : sorted_map.entrySet()) {
			numbers.add(e.getKey());
			numbersCounter = numbersCounter + 1; 
			// Stops after StatisticCount entries; a count of 0 never matches, so every entry is
			// listed.
			if (numbersCounter == DATA.StatisticCount) break;
		}
		 
		DATA.listFavorites = numbers; 
		DATA.favReady = true;
	}
	
	
}
