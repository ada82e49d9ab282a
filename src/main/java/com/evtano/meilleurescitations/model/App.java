/*
 * Describes one app entry with an id, names, icon, display order and flags, and sorts entries for
 * listing by order, then by name.
 */
package com.evtano.meilleurescitations.model;

public class App implements Comparable<App> {

    public int idApp = 0;
    public String name = "";
    public String shortName = "";
    /**
     * Sort position; 0 means unordered, and such apps sort after every ordered app.
     */
    public int order = 0;
    public int icon = 0;
    public long unread = 0;
    public boolean isLoading = false;
    public boolean isDataSource = false;
    public boolean premium = false;

    /**
     * This four-argument form always marks the app as a data source; premium stays false.
     */
    public App(int idApp, String name, String shortName, int icon) {
        this.idApp = idApp;
        this.name = name;
        this.shortName = shortName;
        this.icon = icon;
        isDataSource = true;
    }

    public App(int idApp, String name, String shortName, int icon, boolean isDataSource) {
        this.idApp = idApp;
        this.name = name;
        this.shortName = shortName;
        this.icon = icon;
        this.isDataSource = isDataSource;
    }

    public App(int idApp, String name, String shortName, int icon, boolean isDataSource, boolean premium) {
        this.idApp = idApp;
        this.name = name;
        this.shortName = shortName;
        this.icon = icon;
        this.isDataSource = isDataSource;
        this.premium = premium;
    }

    /**
     * Apps with an order come first, by ascending order; apps without order (0) come last.
     * Equal orders are sorted by name.
     */
    public int compareTo(App app) {
        // Examples: orders 2 and 5 give -1, so 2 sorts first; orders 0 and 3 give 1, so the
        // ordered app leads; two zeros fall back to name order.
        if (order == app.order) return name.compareTo(app.name);
        else if (order == 0) return 1;
        else if (app.order == 0 || app.order > order) return -1;
        else return 1;
    }

    public String toString() {
        return "App - "+idApp+ " - "+name;
    }
}
