/*
 * Shows the main preference screen and enables the signature text and its placement checkbox only
 * while signing is turned on. The signature's summary is its own text, or a description when it is
 * empty. SyncSettings copies stored values into DATA and maps the orientation checkbox to sensor
 * or portrait mode. It then refreshes GUI's message count and rebuilds favorites once statistics
 * are loaded. A Back press runs SyncSettings before closing, and onResume applies the stored
 * orientation.
 */
package ru.obvelin.pa;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	
	private CheckBoxPreference needSign;
	private EditTextPreference sign;
	private CheckBoxPreference signBefore ;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Makes the window fill the screen both across and down.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	        addPreferencesFromResource(R.xml.preferences);
            needSign = (CheckBoxPreference)findPreference(getString(R.string.PREF_ID_needSign));
            sign = (EditTextPreference)findPreference(getString(R.string.PREF_ID_Sign));
            signBefore = (CheckBoxPreference)findPreference(getString(R.string.PREF_ID_beforeSign));
            needSign.setOnPreferenceChangeListener(this); 
            // Sets the enabled state from the stored checkbox, because the listener reacts only to
            // later changes.
            sign.setEnabled(needSign.isChecked());
            signBefore.setEnabled(needSign.isChecked());
            setSignSummary(sign.getText());
            // This listener is attached after the initial summary is set, so each later edit of
            // the signature updates its summary.
            sign.setOnPreferenceChangeListener(this);

    }
    
    @Override
    public void onBackPressed() {
	    SyncSettings();
	    super.onBackPressed(); 
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Uses the value that SyncSettings last derived from the orientation checkbox.
    	setRequestedOrientation(DATA.SCREEN_ORIENTATION);
    }
    
    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
    	if (pref.getKey().equalsIgnoreCase(getString(R.string.PREF_ID_needSign))) {
    		sign.setEnabled((Boolean)newValue);
    		signBefore.setEnabled((Boolean)newValue);
    	}
    	if (pref.getKey().equalsIgnoreCase(getString(R.string.PREF_ID_Sign))) {
    		setSignSummary((String)newValue);
    	}
    	// Returning true accepts the value, so it is saved.
    	return true;
    }
    
    private void setSignSummary(String text) {
    	// Null or empty text shows the description instead of a blank summary.
    	if (text==null || text.length()==0) 
    		sign.setSummary(getString(R.string.PREF_DESCR_Sign));
    	else sign.setSummary(text);
    }
    
    /**
     * Static and reads through GUI.Act, so it works while this screen is closed; other activities
     * call it too. Keys never saved fall back to these defaults: most flags true, an empty
     * signature, and orientation off.
     */
    public static void SyncSettings() {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(GUI.Act);
    	DATA.needSign = settings.getBoolean(GUI.Act.getString(R.string.PREF_ID_needSign), true);
    	DATA.Sign = settings.getString(GUI.Act.getString(R.string.PREF_ID_Sign), "");
    	DATA.signBefore = settings.getBoolean(GUI.Act.getString(R.string.PREF_ID_beforeSign), true);
    	DATA.needSave = settings.getBoolean(GUI.Act.getString(R.string.PREF_ID_needSave), true);
    	DATA.needExitAfterSend = settings.getBoolean(GUI.Act.getString(R.string.PREF_ID_ExitAfterSend), true);
    	// Checked lets the sensor rotate the screen; unchecked locks it to portrait. Both settings
    	// activities apply this in onResume.
    	Boolean orient = settings.getBoolean(GUI.Act.getString(R.string.PREF_ID_Orientation), false);
        if (orient) DATA.SCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        else DATA.SCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        DATA.needConfirmExit = settings.getBoolean(GUI.Act.getString(R.string.PREF_ID_confirmExit), true);
        // Runs after the signature fields are copied, so GUI reads the new values.
        GUI.refreshInputMessageCount();
        // Favorites are rebuilt only once the statistic map has been loaded. RenderFavorites takes
        // the Statistic class lock.
        if (DATA.Statistic!=null)
        	Statistic.RenderFavorites();
    }
}
