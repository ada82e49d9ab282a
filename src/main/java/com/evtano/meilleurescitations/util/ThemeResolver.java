package com.evtano.meilleurescitations.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evtano.meilleurescitations.R;

/**
 * Maps the "theme" setting to the style the app is drawn with.
 */
public class ThemeResolver {

    /**
     * @return R.style.AppTheme_Dark for "dark", R.style.AppTheme for "light" or when nothing is
     * stored yet
     */
    public static int getThemeId(Context context) {
        String theme = PreferenceManager.getDefaultSharedPreferences(context).getString("theme", "light");

        if ("dark".equals(theme)) {
            return R.style.AppTheme_Dark;
        }
        return R.style.AppTheme;
    }
}
