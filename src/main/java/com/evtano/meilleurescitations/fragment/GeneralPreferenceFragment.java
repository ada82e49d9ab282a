/*
 * Loads the general settings from XML and intercepts changes to theme and font size. The change
 * listeners return false so the framework never saves the value itself; when the value differs
 * from the stored one a restart dialog appears, and only its Ok button writes the value and
 * relaunches the app. Annuler closes the dialog and leaves the stored value unchanged.
 */
package com.evtano.meilleurescitations.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.evtano.meilleurescitations.R;
import com.evtano.meilleurescitations.util.AnalyticsTracker;

public class GeneralPreferenceFragment extends PreferenceFragment {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_general);

        bindThemeListeners();

        AnalyticsTracker.trackScreen(getActivity(), "General Preference");

    }

    private void bindThemeListeners() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Preference themePref = findPreference("theme");
        themePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                String newVal = newValue.toString();

                // The stored value is compared with "light" as default; picking the value already
                // in effect does nothing and shows no dialog.
                if (!prefs.getString("theme", "light").equals(newVal)) {
                    showRestartDialog(preference, "Changement du thème", "theme", newVal);
                }

                // Returning false keeps the framework from saving the choice, so the new theme is
                // stored only from the dialog's Ok button.
                return false;
            }

        });

        Preference fontSizePref = findPreference("font_size");
        fontSizePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                String newVal = newValue.toString();

                // The font size is stored as a string, "15" by default, and handled exactly like
                // the theme.
                if (!prefs.getString("font_size", "15").equals(newVal)) {
                    showRestartDialog(preference, "Changement de la taille du texte", "font_size", newVal);
                }

                return false;
            }

        });

    }

    private void showRestartDialog(final Preference preference, String title, final String key, final String newValue) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // Being non-cancelable, the dialog ignores back and outside taps, so it closes only
        // through Ok or Annuler.
        alertDialogBuilder.setTitle(title)
                .setCancelable(false)
                .setMessage("L'application doit être relancée pour que la modification soit prise en compte")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        //update preference manually
                        preference.getEditor().putString(key, newValue).commit();

                        // commit writes synchronously, so the new value is stored before the
                        // launch activity is started again; FLAG_ACTIVITY_CLEAR_TOP closes
                        // activities above it when it is already in the task.
                        Intent mStartActivity = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mStartActivity);
                    }
                })
                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }
}
