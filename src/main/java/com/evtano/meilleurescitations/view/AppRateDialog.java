/*
 * Asks the user for a star rating and routes them by score. A rating below 4 leads to a prompt
 * offering to send feedback through the FeedbackSender; 4 or more leads to a prompt that opens the
 * app's store page. Each step logs an analytics event, and the rating dialog closes once a rating
 * is picked, so only the follow-up prompt stays on screen. The context must be an Activity,
 * because every tracking call casts it to one.
 */
package com.evtano.meilleurescitations.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;

import com.evtano.meilleurescitations.R;
import com.evtano.meilleurescitations.util.AnalyticsTracker;
import com.evtano.meilleurescitations.util.FeedbackSender;

public class AppRateDialog extends Dialog {
    /**
     * Used for resource strings, analytics and building both follow-up dialogs. Each tracking call
     * casts it to Activity.
     */
    private Context context;
    /**
     * Called only when the user agrees to give feedback after a low rating.
     */
    private FeedbackSender feedbackListener;

    public AppRateDialog(Context context, FeedbackSender feedbackListener) {
        super(context);

        this.context = context;
        this.feedbackListener = feedbackListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(context.getString(R.string.dialog_app_rate_title));
        setContentView(R.layout.dialog_app_rate);
        setCancelable(true);

        // Logged on every creation of the dialog, so it counts how often the rating prompt is
        // opened.
        AnalyticsTracker.trackEvent((Activity) context, "DialogAppRate_v1", "open");

        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        // The listener fires on the first change, so a single tap on the bar decides the branch
        // and closes this dialog.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {
                AnalyticsTracker.trackEvent((Activity) context, "DialogAppRate", String.valueOf(rating));
                // Compares the float rating with 4. For example, 3.5 goes to the feedback prompt,
                // while 4.0 and above go to the store prompt.
                if (rating < 4) {
                    AnalyticsTracker.trackEvent((Activity) context, "DialogAppRate_v1", "negative");
                    showFeedbackDialog();
                } else {
                    AnalyticsTracker.trackEvent((Activity) context, "DialogAppRate_v1", "positive");
                    showRatePrompt();
                }

                // The follow-up prompt is its own window built on the same context, so dismissing
                // this dialog after showing it leaves the prompt visible.
                dismiss();
            }
        });
    }

    /**
     * Static so other screens can open the store page too. It first tries the market: scheme,
     * which an installed store app handles. If no activity handles that scheme, it opens the web
     * page with the same package id.
     */
    public static void openPlayStore(Context context) {
        String packageName = context.getPackageName();

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            // play store is not installed on this device
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void showFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the user must pick one of the two buttons, and each choice is logged.
        builder.setCancelable(false);
        builder.setTitle("Voudriez-vous nous dire ce qui ne va pas ?");
        builder.setMessage("Votre avis est important pour que nous puissions améliorer cette application.");
        builder.setNegativeButton("Pas maintenant", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AnalyticsTracker.trackEvent((Activity) context, "DialogAppRate_v1", "no_feedback");
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("Bien sûr !", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AnalyticsTracker.trackEvent((Activity) context, "DialogAppRate_v1", "send_feedback");
                dialogInterface.dismiss();
                // Feedback is requested only after this prompt is dismissed, so whatever the
                // sender opens is not covered by it.
                feedbackListener.sendFeedback();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showRatePrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Same non-cancelable two-button form as the feedback prompt, with its own event labels.
        builder.setCancelable(false);
        builder.setTitle("Merci ! ");
        builder.setMessage("Pouvez-vous prendre quelques secondes pour nous noter sur Google Play, cela nous aide à proposer des mises à jours gratuites.");
        builder.setNegativeButton("Pas maintenant", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AnalyticsTracker.trackEvent((Activity) context, "DialogAppRate_v1", "not_now");
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("Bien sûr !", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AnalyticsTracker.trackEvent((Activity) context, "DialogAppRate_v1", "open_playstore");
                dialogInterface.dismiss();
                // Reuses the static helper with this dialog's context.
                openPlayStore(context);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
