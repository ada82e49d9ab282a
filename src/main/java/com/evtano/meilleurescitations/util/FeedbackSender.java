/*
 * Opens the user's mail app with a prefilled feedback message. sendFeedback adds device, app and
 * locale details to the body, puts the subject and body into a mailto URI, records an analytics
 * event and then starts an ACTION_VIEW activity for that URI.
 */
package com.evtano.meilleurescitations.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/**
 * Simple Feedback form
 */
public class FeedbackSender {

    private Activity activity;

    public FeedbackSender(Activity activity) {
        this.activity = activity;
    }

    private String buildDeviceInfo() {
        String androidVersion = Build.VERSION.RELEASE;
        return "Android SDK " + Build.VERSION.SDK_INT + " (" + androidVersion + ")";
    }

    public void sendFeedback() {
        // Each detail line ends with a newline, and the message heading is followed by blank lines
        // for the user's own text.
        String body = "";
        body += "OS: " + buildDeviceInfo() + "\n";
        body += "Version de l'application: 2.2.19\n";
        body += "Appareil: " + android.os.Build.MODEL + "\n";
        body += "Langue: " + java.util.Locale.getDefault().toString() + "\n";
        body += "\nMessage: \n\n";

        String uri = "mailto:feedback@mail.example?subject=Retour sur l'application Meilleures Citations&body=" + body;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));

        AnalyticsTracker.trackEvent(activity, "feedback", "mail");
        activity.startActivity(intent);
    }
}
