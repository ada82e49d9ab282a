/*
 * Builds the dashboard preference screen in code with one checkbox per catalog app, skipping app
 * -5. Each checkbox stores its state in the default shared preferences under "app_selected_" plus
 * the app id, the same keys NotificationsPreferenceFragment reads to decide which apps get
 * notification options. Premium apps get a "(Premium)" label and are disabled unless isPremium is
 * true.
 */
package com.evtano.meilleurescitations.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.evtano.meilleurescitations.AnalyticsApplication;
import com.evtano.meilleurescitations.AppCatalog;
import com.evtano.meilleurescitations.model.App;
import com.evtano.meilleurescitations.util.AnalyticsTracker;

public class DashboardPreferenceFragment extends PreferenceFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(buildPreferenceScreen());
        AnalyticsTracker.trackScreen(getActivity(), "Dashboard Preference");
    }

    private PreferenceScreen buildPreferenceScreen() {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(getActivity());
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        for (int i = 0; i < AppCatalog.apps.size(); ++i) {

            App app = AppCatalog.apps.valueAt(i);

            // -5 is not a selectable app
            if (app.idApp == -5) {
                continue;
            }

            CheckBoxPreference pref = new CheckBoxPreference(getActivity());

            pref.setTitle(app.name);
            if (app.premium) {
                pref.setTitle(app.name + " (Premium)");
                if (!isPremium()) {
                    //disable if not premium
                    pref.setEnabled(false);
                }
            }
            pref.setDefaultValue(false);
            // The checked state is read from the stored key before the key is set, defaulting to
            // false, so an app never selected shows unchecked.
            pref.setChecked(prefs.getBoolean("app_selected_" + app.idApp, false));
            pref.setKey("app_selected_" + app.idApp);
            pref.setIcon(app.icon);

            root.addPreference(pref);
        }
        return root;
    }

    /**
     * Premium status comes from the application's isOptedOut flag.
     */
    private boolean isPremium() {
        return ((AnalyticsApplication) getActivity().getApplication()).isOptedOut();
    }


}
