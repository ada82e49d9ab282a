/*
 * Inflates the share bar layout into itself and registers itself as the click listener of every
 * button. Clicks are dispatched by button identity to a single Callback. Which network buttons
 * show is read once from the SettingsManager while the view is built. The weight sum shrinks by
 * one for each hidden button, so the remaining buttons fill the row. The favorite state is shown
 * through the button's selected state.
 */
package com.evtano.meilleurescitations.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evtano.meilleurescitations.AnalyticsApplication;
import com.evtano.meilleurescitations.R;
import com.evtano.meilleurescitations.util.SettingsManager;

/**
 * Row of share buttons that forwards each click to one Callback. Networks switched off in the
 * settings have their buttons hidden.
 */
public class SocialBarView extends LinearLayout implements View.OnClickListener {
    /**
     * One method per button. Only the favorite and share buttons are never hidden by the settings.
     */
    public interface Callback {
        void onFavorite();
        void onGooglePlus();
        void onFacebook();
        void onTwitter();
        void onWhatsapp();
        void onMessenger();
        void onShare();
    }

    private ImageButton favoriteButton;
    private ImageButton googlePlusButton;
    private ImageButton facebookButton;
    private ImageButton twitterButton;
    private ImageButton whatsappButton;
    private ImageButton messengerButton;
    private ImageButton shareButton;

    /**
     * Null until setCallback is called; clicks before then are ignored.
     */
    private Callback callback;

    /**
     * Read only in initViews, so later settings changes reach only bars built afterwards.
     */
    private SettingsManager settings;

    public SocialBarView(Context context) {
        super(context);

        initViews();
    }

    public SocialBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public SocialBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    @Override
    public void onClick(View view) {
        if (callback == null) {
            return;
        }

        // Compared with the buttons found in initViews; a view matching none of them does nothing.
        if (view.equals(favoriteButton)) {
            callback.onFavorite();
        } else if (view.equals(googlePlusButton)) {
            callback.onGooglePlus();
        } else if (view.equals(facebookButton)) {
            callback.onFacebook();
        } else if (view.equals(twitterButton)) {
            callback.onTwitter();
        } else if (view.equals(whatsappButton)) {
            callback.onWhatsapp();
        } else if (view.equals(messengerButton)) {
            callback.onMessenger();
        } else if (view.equals(shareButton)) {
            callback.onShare();
        }
    }

    private void initViews() {
        settings = AnalyticsApplication.getSettings(getContext());

        // Inflating with this as the root attaches the layout's children to this LinearLayout,
        // which lets findViewById below find the buttons.
        inflate(getContext(), R.layout.socialbar_layout, this);

        favoriteButton = (ImageButton) findViewById(R.id.social_favorite);
        googlePlusButton = (ImageButton) findViewById(R.id.social_googleplus);
        facebookButton = (ImageButton) findViewById(R.id.social_facebook);
        messengerButton = (ImageButton) findViewById(R.id.social_messenger);
        twitterButton = (ImageButton) findViewById(R.id.social_twitter);
        whatsappButton = (ImageButton) findViewById(R.id.social_whatsapp);
        shareButton = (ImageButton) findViewById(R.id.social_share);

        favoriteButton.setOnClickListener(this);
        googlePlusButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        messengerButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        whatsappButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // Runs last, once every button reference is set.
        updateSocialVisibility();
    }

    private void updateSocialVisibility()
    {
        // Each disabled network hides its button and lowers the sum by one. With two disabled, the
        // sum is 5.
        int enabled = 7; // total amount of weight
        if( settings.facebookEnabled == false){
            facebookButton.setVisibility(View.GONE);
            enabled--;
        }
        if( settings.twitterEnabled == false){
            twitterButton.setVisibility(View.GONE);
            enabled--;
        }
        if( settings.whatsappEnabled == false){
            whatsappButton.setVisibility(View.GONE);
            enabled--;
        }
        if( settings.googlePlusEnabled == false){
            googlePlusButton.setVisibility(View.GONE);
            enabled--;
        }
        if( settings.messengerEnabled == false){
            messengerButton.setVisibility(View.GONE);
            enabled--;
        }
        // The reduced sum lets the visible buttons spread across the whole row instead of leaving
        // gaps.
        setWeightSum(enabled);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setFavorite(boolean enabled) {
        // Drawable selectors in the layout can use the selected state to show whether the item is
        // a favorite.
        favoriteButton.setSelected(enabled);
    }
}
