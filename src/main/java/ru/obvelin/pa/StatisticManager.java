/*
 * Runs one statistic-file job on its own thread, which the constructor starts. READ rebuilds the
 * people list, loads Statistic.pa from app-private storage into DATA.Statistic and renders
 * favorites; if reading or parsing fails, it installs an empty map through UpdateSettings("{}").
 * WRITE saves DATA.Statistic as JSON under the "statistic" key and then rebuilds favorites,
 * holding the Statistic class lock so Statistic's synchronized methods cannot change the map
 * meanwhile.
 */
package ru.obvelin.pa;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class StatisticManager extends Thread {
	
    public static final int READ = 1;
    public static final int WRITE = 2;
    
	private int action;
	
    /**
     * action is assigned before start(), so run sees it; each instance runs its job once.
     */
    public StatisticManager(int actionType) {
        setName("Statistic Manager Thread");
        action = actionType;
        setPriority(Thread.NORM_PRIORITY + 1);
        start();
    }
    
    @Override
    public void run() {
    	switch (action) {
			case READ:
				DATA.RenderListPeoples();
				try {
					ReadSettings();
				} catch (Exception e1) {
					try {
						// "{}" has no "statistic" key, so UpdateSettings installs an empty map and
						// still renders favorites.
						UpdateSettings("{}"); 
					} catch (Exception e2){}
				}
				break;
			case WRITE:
				synchronized (Statistic.class) {
					try {
						WriteSettings();
					} catch (Exception e) {}
					// Favorites are rebuilt even when the write failed.
					Statistic.RenderFavorites();
				}
				break;
    	}
    }
    
    private void WriteSettings() throws Exception {
    	JSONObject obj  = new JSONObject();
        // The stored form is {"statistic":{"<number>":count,...}}.
        obj.put("statistic", new JSONObject(DATA.Statistic));
        String Output  = obj.toString();                           
        FileOutputStream fOut = GUI.Act.openFileOutput("Statistic.pa",Context.MODE_PRIVATE);
        OutputStreamWriter osw = new OutputStreamWriter(fOut); 
        osw.write(Output);
        osw.flush();
        osw.close();
    }
    
    private void ReadSettings() throws Exception {
    	FileInputStream fIn = GUI.Act.openFileInput("Statistic.pa");
    	InputStreamReader isr = new InputStreamReader(fIn);
    	char[] inputBuffer = new char[20480];
        // A single read call fills at most 20480 chars.
        isr.read(inputBuffer);
        isr.close();
        String readString = new String(inputBuffer);
        UpdateSettings(readString);
    }
    
    private void UpdateSettings(String json) throws Exception {
        JSONObject obj = new JSONObject(json);
        if (obj.has("statistic")) {
            JSONObject statObj = obj.getJSONObject("statistic");
            Iterator<String> nameItr = statObj.keys();
            Map<String, Integer> outMap = new HashMap<String, Integer>();
            while (nameItr.hasNext()) {
                 String name = nameItr.next();
                 // getInt throws on a non-numeric value; READ catches that and falls back to an
                 // empty map.
                 outMap.put(name, statObj.getInt(name));
            }
            DATA.Statistic = (HashMap<String, Integer>)outMap;
        } else {
        	DATA.Statistic = new HashMap<String, Integer>();
        }
        // Rebuilds favorites from the map just installed.
        Statistic.RenderFavorites();
    }
    
    
}
