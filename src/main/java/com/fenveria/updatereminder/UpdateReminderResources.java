package com.fenveria.updatereminder;

import com.evtano.meilleurescitations.R;

/**
 * String resource ids of the update reminder
 */
public final class UpdateReminderResources {

    public static final class StringIds {
        /**
         * Each is the id of the app's string of the same name.
         */
        public final static int updatereminder_message = R.string.updatereminder_message;
        public final static int updatereminder_no_button = R.string.updatereminder_no_button;
        public final static int updatereminder_title = R.string.updatereminder_title;
        public final static int updatereminder_update_button = R.string.updatereminder_update_button;
    }

}
