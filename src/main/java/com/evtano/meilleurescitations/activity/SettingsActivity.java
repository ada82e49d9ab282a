package com.evtano.meilleurescitations.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.evtano.meilleurescitations.R;
import com.evtano.meilleurescitations.fragment.DashboardPreferenceFragment;
import com.evtano.meilleurescitations.fragment.GeneralPreferenceFragment;
import com.evtano.meilleurescitations.fragment.NotificationsPreferenceFragment;
import com.evtano.meilleurescitations.util.ThemeResolver;

import java.util.List;

/**
 * Settings with one header per preference fragment. The dashboard's "Ajouter" card opens it
 * straight on DashboardPreferenceFragment through the ":android:show_fragment" extra.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeResolver.getThemeId(this));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.settings_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return GeneralPreferenceFragment.class.getName().equals(fragmentName)
                || NotificationsPreferenceFragment.class.getName().equals(fragmentName)
                || DashboardPreferenceFragment.class.getName().equals(fragmentName);
    }
}
