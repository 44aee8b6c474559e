/*
 * Shows the calculator's settings screen from an XML resource and wires up its entries. Each list
 * preference shows its chosen entry as its summary. A locale change sets the new default locale
 * and restarts the screen, and the contact choice opens a social or web page. Clicking removeAds
 * either opens the store listing or returns result 1 to the caller. Which of these removeAds does
 * depends on the launching intent's package and GracePeriod extras.
 */
package com.zalvetor;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import com.hodorcalculator.R;

import java.util.Locale;

/**
 * A class to handle the preferences page
 */
public class CalcPreferencesActivity extends PreferenceActivity 
implements OnPreferenceChangeListener, OnPreferenceClickListener
{
	ListPreference angleTypePreference;
    ListPreference localePreference;
    Preference helpTranslatePreference;
    Preference contactUsPreference;
    Preference removeAdsPreference;
    ListPreference numberFormatPreference;
    
	// Check if the application called this activity is Hodor Calculator, if so we're 
	// displaying different message and not allowing the user to remove the ads.
	boolean hodorLaunch = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        addPreferencesFromResource(R.xml.preferences); 
		
        removeAdsPreference = findPreference("removeAds");
        
        angleTypePreference = (ListPreference) findPreference("angleType");
        localePreference = (ListPreference) findPreference("locale");
        helpTranslatePreference = findPreference("helpTranslate");
        contactUsPreference = findPreference("contactus");
        numberFormatPreference = (ListPreference) findPreference("numberFormat");
        
		// The caller must supply a "package" string extra, because equals is called directly on
		// the value getStringExtra returns.
		if (getIntent().getStringExtra("package").equals("com.hodorcalculator"))
		{
			hodorLaunch = true;
			
			removeAdsPreference.setTitle("Try King Calculator!");
			removeAdsPreference.setSummary( "The calculator Hodor Calculator is based on :)" );
			
			removeAdsPreference.setOnPreferenceClickListener(this);
		} else if (getIntent().getBooleanExtra("GracePeriod", false ))
		{
			// During a grace period the removeAds entry is taken out of the pcategory group, so it
			// gets no click listener and cannot be chosen.
			PreferenceGroup pCat = (PreferenceGroup) findPreference("pcategory");
			pCat.removePreference(removeAdsPreference);
		} else
		{
			removeAdsPreference.setOnPreferenceClickListener(this);
		}
		
		Intent myIntent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.getlocalization.com/sampleproject"));
		
		helpTranslatePreference.setIntent(myIntent);
		
        // Only these two are null-checked, but numberFormatPreference and contactUsPreference are
        // also used inside this block, so the XML must define all four keys together.
        if(angleTypePreference != null && localePreference != null)
        {
        	// Set the summary text for the preference, angle type and locale
            angleTypePreference.setSummary(angleTypePreference.getEntry());
            localePreference.setSummary(localePreference.getEntry());
            numberFormatPreference.setSummary(numberFormatPreference.getEntry());
            
            // onPreferenceChange casts every preference it receives to ListPreference, so
            // contactus must be a ListPreference in the XML.
            contactUsPreference.setOnPreferenceChangeListener(this);
            angleTypePreference.setOnPreferenceChangeListener(this);
            localePreference.setOnPreferenceChangeListener(this);
            numberFormatPreference.setOnPreferenceChangeListener(this);
        }
	}

	// Override onPrefernceChange to change the summary text for the 
	// preference to the value selected. 
	@Override
	public boolean onPreferenceChange (Preference preference, Object newValue) 
	{
		ListPreference listPreference;
		// Every preference registered for change events arrives here, so each one must be a
		// ListPreference or this cast throws.
		listPreference = (ListPreference) preference;
		// Show this text as the summary.
		listPreference.setSummary(listPreference.getEntry());
		// The new value is not saved yet while this listener runs, so the summary set from
		// getEntry above still shows the old choice. It is replaced with the entry at newValue's
		// index; findIndexOfValue returns -1 for a value not in the list.
		CharSequence entries[] = listPreference.getEntries();
		int index = listPreference.findIndexOfValue(newValue.toString());
		listPreference.setSummary(entries[index]);
		
		// If the user's changed locale then restart the activity so changes 
		// to the interface can take effect.
		if (preference.getKey().equals("locale")) 
		{
			Locale locale = null;
	        String newLocale = newValue.toString();
	        
	    	// If the user's selected locale starts with zh this is a language code for Chinese.
	        if (newLocale.startsWith("zh"))
	        {
	        	if (newLocale.equals("zh_CN"))
	        	{
	        		locale = Locale.SIMPLIFIED_CHINESE;
	        	}
	        	if (newLocale.equals("zh_TW"))
	        	{
	        		locale = Locale.TRADITIONAL_CHINESE;
	        	}
			} else {
				if (newLocale.equals("auto"))
		        {
		    		// If the auto locale has been selected then use the language passed in by the caller.
		        	newLocale = getIntent().getStringExtra("auto");
		        }
				locale = new Locale(newLocale);
			}
	        // Both the default locale and the base context's resource configuration are set, so
	        // that strings loaded after the restart use the chosen language.
	        Locale.setDefault(locale);
	        Configuration config = new Configuration();
	        config.locale = locale;
	        getBaseContext().getResources().updateConfiguration(
	                config,
	                getBaseContext().getResources().getDisplayMetrics());
	        
	        // The screen restarts with the same intent, so onCreate runs again with the original
	        // package, GracePeriod and auto extras and keeps the same removeAds behaviour in the
	        // new language.
	        Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
		
		
		// contactus works as a menu: its summary is cleared, and the chosen entry only starts
		// navigation.
		if (preference.getKey().equals("contactus"))
		{
			listPreference.setSummary("");
			
			if (newValue.equals("Facebook"))
			{
				Intent faceBookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000"));
				// If no app handles the fb: scheme, startActivity throws and the web page is tried
				// next; a failure there is ignored.
				try
				{
					startActivity(faceBookIntent);
				}
				catch (Exception e)
				{
					try
					{
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://www.facebook.com/SampleAppPage")));
					} 
					catch (Exception e2){}
				}
			} else if (newValue.equals("Twitter"))
			{
				try
				{
					Intent twitterIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("twitter://user?screen_name=SampleAppPage"));
					startActivity(twitterIntent);
				}
				catch (Exception e)
				{
					// This web fallback has no catch of its own, so if it also fails, the
					// exception leaves the listener.
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://twitter.com/#!/SampleAppPage")));
				}
			} else
			{
				Intent svcIntent=new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-site.example/contact.php"));
				try
				{
					startActivity(svcIntent);
				}
				catch (Exception e){}
			}
		}
		
		// Returning true lets the preference store the new value.
		return true;
	}


	// When launched from Hodor Calculator open the King Calculator store page, otherwise
	// send result 1 back to the calling activity.
	@Override
	public boolean onPreferenceClick (Preference preference) 
	{
		if (hodorLaunch)
		{
			try
			{
				Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("market://details?id=com.zalvetor"));
				playStoreIntent.addFlags(
						Intent.FLAG_ACTIVITY_NO_HISTORY | 
						Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(playStoreIntent);
			} catch (Exception e)
			{
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("https://play.google.com/store/apps/details?id=com.zalvetor"));
					intent.addFlags(
							Intent.FLAG_ACTIVITY_NO_HISTORY | 
							Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					startActivity(intent);
				}
				catch (Exception e2) {}
			} finally
			{
				// finally closes the screen whether or not either store intent could be started.
				finish();
			}
		} else
		{
			setResult(1);
			finish();
		}
		return true;
	}

	@Override
	public void onStart() {
		// The cast means the application class must be ZalveTor for the screen view to be
		// reported.
		super.onStart();
		
		((ZalveTor)getApplication()).trackScreen("Preference");
	}

}
