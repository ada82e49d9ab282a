package com.evtano.meilleurescitations.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.evtano.meilleurescitations.R;
import com.evtano.meilleurescitations.provider.AppContentProvider;
import com.evtano.meilleurescitations.view.AppRateDialog;

import java.util.Locale;

/**
 * Actions on quotes for the activity: sharing to other apps, favorites, recommending the app and
 * opening its Play Store page.
 */
public class ShareManager {

    public enum ShareTarget {
        GOOGLEPLUS, FACEBOOK, TWITTER, WHATSAPP, MESSENGER, OTHER
    }

    private Activity activity;
    private FacebookShareManager facebookShareManager;

    public ShareManager(Activity activity) {
        this.activity = activity;
        facebookShareManager = new FacebookShareManager(activity);
    }

    /**
     * Hands the result on to the Facebook share dialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        facebookShareManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Share a quote to the target app. Nothing is started, and nothing tracked, when that app is
     * not installed.
     *
     * @param id   quote id, sent as the event value
     * @param text quote text
     */
    public void share(ShareTarget target, long id, String text) {
        if (send(target, text, null, false)) {
            AnalyticsTracker.trackEventWithValue(activity, "share", getTargetName(target), id);
        }
    }

    /**
     * Share the recommend text to the target app, as share(ShareTarget, long, String) does.
     *
     * @param title subject of the message and title of the app chooser
     */
    public void share(ShareTarget target, String text, String title) {
        if (send(target, text, title, true)) {
            AnalyticsTracker.trackEvent(activity, "share", getTargetName(target));
        }
    }

    /**
     * @param isFavorite the current state; the opposite one is written
     */
    public void toggleFavorite(long id, boolean isFavorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", isFavorite ? 0 : 1);
        activity.getContentResolver().update(AppContentProvider.favoriteUri, values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    public void openPlayStore() {
        AppRateDialog.openPlayStore(activity);
    }

    /**
     * Recommend the app on Facebook.
     */
    public void shareOnFacebook() {
        facebookShareManager.share(activity.getString(R.string.recommend_text), true);
    }

    /**
     * Recommend the app by e-mail.
     */
    public void shareByEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.recommend_title));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.recommend_text));
        activity.startActivity(intent);
    }

    /**
     * @param title         subject and chooser title, or null
     * @param addGooglePlay passed on to the Facebook share
     * @return false if the target app is not installed
     */
    private boolean send(ShareTarget target, String text, String title, boolean addGooglePlay) {
        switch (target) {
            case GOOGLEPLUS:
                return sendToApp("com.google.android.apps.plus", "Google+", text, title);
            case FACEBOOK:
                facebookShareManager.share(text, addGooglePlay);
                return true;
            case TWITTER:
                return sendToApp("com.twitter.android", "Twitter", text, title);
            case WHATSAPP:
                return sendToApp("com.whatsapp", "WhatsApp", text, title);
            case MESSENGER:
                return sendToApp("com.facebook.orca", "Messenger", text, title);
            default: // OTHER
                activity.startActivity(Intent.createChooser(buildTextIntent(text, title), title));
                return true;
        }
    }

    /**
     * @param appLabel name of the app in the message shown when it is not installed
     * @return false if the app is not installed
     */
    private boolean sendToApp(String packageName, String appLabel, String text, String title) {
        Intent intent = buildTextIntent(text, title);
        intent.setPackage(packageName);

        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            showNotInstalled(appLabel);
            return false;
        }

        activity.startActivity(intent);
        return true;
    }

    private Intent buildTextIntent(String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        return intent;
    }

    private void showNotInstalled(String appLabel) {
        Toast.makeText(activity, "L'application " + appLabel + " n'est pas installée sur votre appareil.",
                Toast.LENGTH_LONG).show();
    }

    private static String getTargetName(ShareTarget target) {
        return target.name().toLowerCase(Locale.US);
    }
}
