/*
 * Shows the phone-book preference screen and keeps the count field and the default-tab checkbox
 * enabled only while statistics are turned on. The count's summary shows the count itself, or a
 * description when the count is empty or zero. onCreate registers this activity as the change
 * listener for two preferences, so onPreferenceChange updates the dependent widgets before the new
 * value is stored. SyncSettings copies the stored values into static DATA fields and runs when the
 * user leaves with Back.
 */
package ru.obvelin.pa;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;

public class SelectPhoneSettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	
	private CheckBoxPreference needStatistic;
	private EditTextPreference statisticCount;
	private CheckBoxPreference defaultTab ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences_pb);
            needStatistic = (CheckBoxPreference)findPreference(getString(R.string.PBPREF_ID_needStatistic));
            statisticCount = (EditTextPreference)findPreference(getString(R.string.PBPREF_ID_StatisticCount));
            defaultTab = (CheckBoxPreference)findPreference(getString(R.string.PBPREF_ID_defaultTab));
            needStatistic.setOnPreferenceChangeListener(this); 
            // Restricting the editor to digits keeps the text parseable by
            // setStatisticCountSummary and SyncSettings.
            statisticCount.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            // Sets the enabled state from the stored checkbox at start, because the listener fires
            // only on later changes.
            statisticCount.setEnabled(needStatistic.isChecked());
            defaultTab.setEnabled(needStatistic.isChecked());
            setStatisticCountSummary(statisticCount.getText());
            statisticCount.setOnPreferenceChangeListener(this);
    }
    
    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
    	if (pref.getKey().equalsIgnoreCase(getString(R.string.PBPREF_ID_needStatistic))) {
    		statisticCount.setEnabled((Boolean)newValue);
    		defaultTab.setEnabled((Boolean)newValue);
    	}
    	if (pref.getKey().equalsIgnoreCase(getString(R.string.PBPREF_ID_StatisticCount))) {
    		setStatisticCountSummary((String)newValue);
    	}
    	// Returning true accepts the change, so the preference stores newValue.
    	return true;
    }
    
    private void setStatisticCountSummary(String count) {
    	// The description is shown for null, "" or "0", and "25" is shown as 25; short-circuit
    	// order keeps parseInt away from null or empty text.
    	if (count==null || count.length()==0 || Integer.parseInt(count) == 0) 
    		statisticCount.setSummary(getString(R.string.PBPREF_DESCR_StatisticCount));
    	else statisticCount.setSummary(count);
    }
    
    @Override
    public void onBackPressed() {
	    // Within this class, only a Back press copies the settings into DATA.
	    SyncSettings();
	    super.onBackPressed(); 
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// DATA.SCREEN_ORIENTATION is set by SettingsActivity.SyncSettings.
    	setRequestedOrientation(DATA.SCREEN_ORIENTATION);
    }
    
    /**
     * Static and reads preferences through GUI.Act rather than this activity, so it works while
     * this screen is closed, as long as GUI.Act is set.
     */
    public static void SyncSettings() {
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(GUI.Act);
    	// Defaults apply to keys never saved: statistics on and a count of "10".
    	DATA.needStatistic = settings.getBoolean(GUI.Act.getString(R.string.PBPREF_ID_needStatistic), true);
    	String statCount = settings.getString(GUI.Act.getString(R.string.PBPREF_ID_StatisticCount), "10");
    	// An empty stored count becomes 0; with 0, RenderFavorites never hits its break and lists
    	// every number.
    	DATA.StatisticCount = statCount.length()>0?Integer.parseInt(statCount):0;
    	// A checked default tab gives PhoneBookTab 0, an unchecked one gives 1.
    	DATA.PhoneBookTab = settings.getBoolean(GUI.Act.getString(R.string.PBPREF_ID_defaultTab), false)?0:1;
    	DATA.PhoneBook_searchOnTop = settings.getBoolean(GUI.Act.getString(R.string.PBPREF_ID_searchOnTop), true);
    	DATA.isCitizenOfUkraine = settings.getBoolean(GUI.Act.getString(R.string.PBPREF_ID_ukraineCitizen), false);
    }
}
