/*
 * Loads the notification settings from XML and adds, under the "my_selection" category, one
 * checkbox for each catalog app that is a data source and selected on the dashboard through its
 * "app_selected_" key. A master switch enables or disables the whole category. While the fragment
 * is resumed it listens to shared preferences, and any change to a "notif_app_enabled_" key starts
 * RegistrationIntentService when GcmChecker reports availability.
 */
package com.evtano.meilleurescitations.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.evtano.meilleurescitations.AppCatalog;
import com.evtano.meilleurescitations.R;
import com.evtano.meilleurescitations.model.App;
import com.evtano.meilleurescitations.service.RegistrationIntentService;
import com.evtano.meilleurescitations.util.AnalyticsTracker;
import com.evtano.meilleurescitations.util.GcmChecker;

public class NotificationsPreferenceFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preference_notifications);

    setupPreferences();

    AnalyticsTracker.trackScreen(getActivity(), "Notifications Preference");
  }

  /**
   * Registering here and unregistering in onPause keeps the listener active only while the
   * fragment is visible and keeps the two calls balanced.
   */
  @Override public void onResume() {
    super.onResume();
    // Set up a listener whenever a key changes
    getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override public void onPause() {
    getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    super.onPause();
  }

  @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // The prefix matches both the per-app keys and the master key "notif_app_enabled_general", so
    // turning the master switch also starts the service.
    if (key.startsWith("notif_app_enabled_") && GcmChecker.isAvailable(getActivity())) {
      Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
      getActivity().startService(intent);
    }
  }

  private void setupPreferences() {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    final PreferenceCategory category =
        (PreferenceCategory) this.findPreference("my_selection");

    Preference pref = this.findPreference("notif_app_enabled_general");
    pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {

        boolean enabled = (Boolean) newValue;

        if (enabled) {
          category.setEnabled(true);
        } else {
          category.setEnabled(false);
        }
        // Returning true lets the framework save the new master value, which in turn triggers
        // onSharedPreferenceChanged.
        return true;
      }
    });

    for (int i = 0; i < AppCatalog.apps.size(); ++i) {

      App app = AppCatalog.apps.valueAt(i);

      if (app.isDataSource) {

        if (prefs.getBoolean("app_selected_" + app.idApp, false)) {

          CheckBoxPreference notif_pref = new CheckBoxPreference(getActivity());
          notif_pref.setTitle(app.name);
          notif_pref.setDefaultValue(false);
          // Per-app notifications default to false, so a newly selected app starts with
          // notifications off.
          notif_pref.setChecked(prefs.getBoolean("notif_app_enabled_" + app.idApp, false));
          notif_pref.setKey("notif_app_enabled_" + app.idApp);
          notif_pref.setIcon(app.icon);
          category.addPreference(notif_pref);
        }
      }
    }

    // The master switch defaults to true, so the category is disabled on opening only when a false
    // value was stored; the change listener covers only later changes.
    if (!prefs.getBoolean("notif_app_enabled_general", true)) {
      category.setEnabled(false);
    }
  }
}
