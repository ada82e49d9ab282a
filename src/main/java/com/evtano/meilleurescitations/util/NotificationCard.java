/*
 * Drives a single dismissible card that shows one message at a time: an offline notice, a one-time
 * ordering tip or an add-content tip. The state field holds the message shown, with 0 meaning
 * none. showState leaves a different message in place and does nothing until bind has supplied the
 * card and its text view. Closing the card fades it out, then resets the state so a later message
 * can appear.
 */
package com.evtano.meilleurescitations.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.evtano.meilleurescitations.R;
import com.evtano.meilleurescitations.database.QuoteDatabaseHelper;

/**
 * Manage Notification card
 */
public class NotificationCard {

    private CardView card;
    private TextView text;
    private SharedPreferences prefs;
    private Context context;
    /**
     * 0 means none; 2, 3 and 4 are the offline notice, the ordering tip and the add-content tip,
     * matching the cases in showState.
     */
    private int state;
    private boolean online;


    public NotificationCard(Context context) {
        this.context = context;
        // Connectivity is read only once here; later changes must come through setOnline.
        this.online = ConnectivityUtils.isOnline(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void bind(CardView card) {
        this.card = card;
        this.text = (TextView) card.findViewById(R.id.notif_text);
        setupCloseButton();
    }

    private void setupCloseButton() {
        View close = card.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation fade = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                fade.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The state is reset only after the fade ends, so a request for a
                        // different message made during the animation is still blocked.
                        state = 0;
                        card.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                card.startAnimation(fade);
            }
        });
    }


    public void setOnline(boolean value) {
        online = value;
        // Re-evaluates the offline notice; while a tip (state 3 or 4) is visible, this call does
        // nothing.
        showState(2);
    }

    public void showState(int state) {
        // Any other state number falls through the switch and changes nothing.
        if ((this.state == 0 || this.state == state) && card != null && text != null) {
            switch (state) {
                case 2:
                    showOfflineMessage();
                    break;
                case 3:
                    showOrderingTip();
                    break;
                case 4:
                    showAddContentTip();
                    break;
            }
        }
    }

    private void showOfflineMessage() {
        // The notice appears only when no quote is stored and the device is offline; coming online
        // or having any quote hides the card and frees it.
        if (QuoteDatabaseHelper.getInstance(context).getQuoteCount() == 0 && !online) {
            state = 2;
            text.setText("Une connexion internet est nécessaire pour pouvoir télécharger le contenu.");
            card.setVisibility(View.VISIBLE);
        } else {
            state = 0;
            card.setVisibility(View.GONE);
        }
    }

    public boolean isOffline() {
        return QuoteDatabaseHelper.getInstance(context).getQuoteCount() == 0 && !online;
    }

    private void showOrderingTip() {
        // Shown once ever, and only after count_app_selected is above zero; the flag is saved when
        // the tip appears, and otherwise the state stays as it was.
        if (!prefs.getBoolean("help_ordering_app_showed", false) && prefs.getInt("count_app_selected", 0) > 0) {
            prefs.edit().putBoolean("help_ordering_app_showed", true).apply();
            state = 3;
            text.setText("Vous pouvez organiser vos applications en restant appuyé sur une application et en la faisant glisser.");
            card.setVisibility(View.VISIBLE);

        }
    }

    private void showAddContentTip() {
        state = 4;
        text.setText("Appuyez sur le bouton \"Ajouter\" ci-desous pour choisir votre contenu.");
        card.setVisibility(View.VISIBLE);
    }

}
