/*
 * Shares quotes and app invitations through Facebook dialogs bound to one activity. share copies
 * the quote to the clipboard and opens a link share dialog, attaching a remotely configured link
 * in one case only. inviteFriends opens an invite dialog and tracks its success as an analytics
 * event. Dialog results arrive only if the host activity forwards its onActivityResult here, where
 * the shared CallbackManager hands them to the registered callbacks.
 */
package com.evtano.meilleurescitations.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.evtano.meilleurescitations.R;
import com.fenveria.remoteconfig.RemoteConfig;

class FacebookShareManager {

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private Activity activity;

    FacebookShareManager(Activity activity) {
        this.activity = activity;

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult, or the callback registered in
        // inviteFriends never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Share a quote to Facebook
     *
     * @param content       quote text, also copied to the clipboard
     * @param addGooglePlay if false, the remotely configured share link is attached
     */
    void share(String content, boolean addGooglePlay) {
        // The link content built below never carries the quote text, so this clipboard copy, with
        // its toast, is how the text can reach the post.
        copyToClipboard(content);

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

        if (!addGooglePlay) {
            // Both remote values must allow the link. share_trailing_link defaults to true, but
            // fb_share_link defaults to null, which TextUtils.isEmpty treats as empty, so no link
            // is attached until that key is configured.
            boolean shareLink = RemoteConfig.getBoolean(activity, "share_trailing_link", true);
            String link = RemoteConfig.getString(activity, "fb_share_link", null);

            if (shareLink && !TextUtils.isEmpty(link)) {
                builder.setContentUrl(Uri.parse(link));
            }
        }


        // When the dialog cannot be shown, only an error toast appears; the clipboard copy has
        // already been made.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(builder.build());
        } else {
            Toast.makeText(activity, activity.getString(R.string.fb_manager_error), Toast.LENGTH_LONG).show();
        }
    }

    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The quote is used as both the clip label and its text.
        ClipData clip = ClipData.newPlainText(text, text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, activity.getString(R.string.fb_share_quote_clipboard), Toast.LENGTH_LONG).show();
    }


    void inviteFriends() {
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(activity.getString(R.string.facebook_invite_url))
                .setPreviewImageUrl(activity.getString(R.string.facebook_invite_preview_url))
                .build();


            AppInviteDialog dialog = new AppInviteDialog(activity);
            dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    AnalyticsTracker.trackEvent(activity, "invitation", "facebook_sent");
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d("FacebookManager", "App invite FB - error : " + e.getMessage());
                }
            });

            dialog.show(content);
        }
    }
}
