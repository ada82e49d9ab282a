/*
 * Builds a single-choice list of three targets and records the tapped index. When the positive
 * button is pressed, it calls the matching ShareManager method and logs an event labelled with
 * that target. Opening is logged as both a screen and an event when the fragment is created.
 */
package com.evtano.meilleurescitations.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.evtano.meilleurescitations.R;
import com.evtano.meilleurescitations.util.AnalyticsTracker;
import com.evtano.meilleurescitations.util.ShareManager;

/**
 * Lets the user choose where to send a recommendation and passes the choice to the ShareManager
 * listener.
 */
public class ShareDialogFragment extends DialogFragment {
    private ShareManager listener;
    /**
     * The order must match the switch cases: 0, 1 and 2.
     */
    private final CharSequence[] items = {"Facebook", "E-Mail", "Choisir une appli"};

    /**
     * Starts at 0 to match the preselected first entry, so pressing the button without tapping
     * shares to that entry.
     */
    private int selectedIndex = 0;

    public static ShareDialogFragment newInstance(ShareManager listener) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        // The listener lives only in this instance's field and is not stored in the fragment
        // arguments.
        fragment.setListener(listener);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsTracker.trackScreen(getActivity(), "Recommend Dialog");
        AnalyticsTracker.trackEvent(getActivity(), "recommend", "dialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        
        // The action bar's themed context makes the dialog match the action bar's theme; without
        // an action bar, the activity is used.
        Context context = actionBar != null ? actionBar.getThemedContext() : getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.dialog_recommend_title))
                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the choice; nothing is shared until the positive button is
                        // pressed.
                        selectedIndex = which;
                    }
                })
                .setPositiveButton(getResources().getString(R.string.dialog_recommend_positive_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // There is no default case, so any other index does nothing.
                        switch (selectedIndex) {
                            case 0:
                                listener.shareOnFacebook();
                                AnalyticsTracker.trackEventWithLabel(getActivity(), "recommend", "dialog", "facebook");
                                break;
                            case 1:
                                listener.shareByEmail();
                                AnalyticsTracker.trackEventWithLabel(getActivity(), "recommend", "dialog", "email");
                                break;
                            case 2:
                                // Passes the recommendation text and title resources to the
                                // generic share with target OTHER.
                                listener.share(ShareManager.ShareTarget.OTHER, getResources().getString(R.string.recommend_text),
                                        getResources().getString(R.string.recommend_title));
                                AnalyticsTracker.trackEventWithLabel(getActivity(), "recommend", "dialog", "choose");
                                break;
                        }
                    }
                });

        return builder.create();
    }

    public void setListener(ShareManager listener) {
        this.listener = listener;
    }
}
