package com.fenveria.updatereminder;

/**
 * String resource ids of the update reminder
 */
public final class UpdateReminderResources {

    public static final class StringIds {
        /**
         * These are fixed literals, so each must equal the id the build assigns to the string of
         * the same name.
         */
        public final static int updatereminder_message = 2131230799;
        public final static int updatereminder_no_button = 2131230800;
        public final static int updatereminder_title = 2131230801;
        public final static int updatereminder_update_button = 2131230802;
    }

}
