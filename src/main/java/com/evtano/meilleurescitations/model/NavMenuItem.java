/*
 * Models a navigation menu entry, either a clickable app link or a plain title row, sortable by
 * title, plus small event classes that carry an app id.
 */
package com.evtano.meilleurescitations.model;

public class NavMenuItem implements Comparable<NavMenuItem> {

    public int idApp;
    public String title;
    public int icon;

    public boolean isClickable = true;
    public boolean isService = false;

    public NavMenuItem(int idApp, String title, int icon, boolean isService) {
        this.idApp = idApp;
        this.title = title;
        this.icon = icon;
        this.isClickable = true;
        this.isService = isService;
    }

    /**
     * Title-only row: not clickable, and idApp keeps its default 0.
     */
    public NavMenuItem(String title) {
        this.title = title;
        this.icon = 0;
        this.isClickable = false;
        this.isService = false;
    }

    @Override
    public int compareTo(NavMenuItem item) {
        // Plain String order, so it is case-sensitive: "Zed" sorts before "apple".
        return this.title.compareTo(item.title);
    }

    public static class OnSelectionChange {
        public int appId;

        public OnSelectionChange(int appId) {
            this.appId = appId;
        }
    }

    public static class ClickEvent {
        public int appId;

        public ClickEvent(int appId) {
            this.appId = appId;
        }
    }

    /**
     * Carries no data; its type alone signals a dashboard refresh.
     */
    public static class UpdateDashboardEvent {
    }
}
