/*
 * Holds a static registry of App entries keyed by integer id, filled once when the class loads.
 * Ids 1 to 20, without 3, are appended in ascending order. Four negative ids (Favoris, Au hasard,
 * Ma sélection, Ajouter) are added afterwards with extra boolean arguments. Callers read the
 * shared public SparseArray directly.
 */
package com.evtano.meilleurescitations;

import android.util.SparseArray;

import com.evtano.meilleurescitations.model.App;

public class AppCatalog {
    /**
     * SparseArray keeps its keys sorted, so index order follows id order rather than insertion
     * order.
     */
    public static SparseArray<App> apps = new SparseArray<>();

    static {

        // Keys only grow here, so each append lands at the end without reordering. Each App's
        // first argument repeats its key. Id 3 is never added, so apps.get(3) returns null.
        apps.append(1, new App(1, "LeVraiHoroscope", "LeVraiHoroscope", R.drawable.levraihoroscope_default));
        apps.append(2, new App(2, "Saviez vous que?", "Saviez vous que?", R.drawable.saviezvousque_default));
        apps.append(4, new App(4, "Vie de merde", "VDM", R.drawable.vdm_default));
        apps.append(5, new App(5, "Question à la con", "QALC", R.drawable.qalc_default));
        apps.append(6, new App(6, "Cahier d'amour", "Cahier d'amour", R.drawable.cahieramour_default));

        apps.append(7, new App(7, "Expression à la con", "Expression à la con", R.drawable.expressionalacon_default));
        apps.append(8, new App(8, "Perles de profs", "Perles de profs", R.drawable.perlesdeprofs_default));
        apps.append(9, new App(9, "Citations de films", "Citations de films", R.drawable.citationsfilms_default));
        apps.append(10, new App(10, "Les beaux proverbes", "Les beaux proverbes", R.drawable.lesbeauxproverbes_default));
        apps.append(11, new App(11, "Nuit Sans Folie", "NSF", R.drawable.nsf_default));

        apps.append(12, new App(12, "Chuck Norris Facts", "Chuck Norris Facts", R.drawable.chucknorrisfacts_default));
        apps.append(13, new App(13, "123 Citations", "123 Citations", R.drawable._123citations_default));
        apps.append(14, new App(14, "Les beaux messages", "Les beaux messages", R.drawable.lesbeauxmessages_default));
        apps.append(15, new App(15, "Lesxaviezvous", "Lesxaviezvous", R.drawable.lesxviezvous_default));
        apps.append(16, new App(16, "Pebkac", "Pebkac", R.drawable.pebkac_default));

        apps.append(17, new App(17, "Proverbes Chinois", "Proverbes Chinois", R.drawable.proverbechinois_default));
        apps.append(18, new App(18, "Pensée du jour", "Pensée du jour", R.drawable.penseedujour_default));
        apps.append(19, new App(19, "Mon Connard", "Mon Connard", R.drawable.monconnard_default));
        apps.append(20, new App(20, "Citations Philosophiques", "Citations Philosophiques", R.drawable.citations_philosophiques_default));

        // These keys are smaller than all existing ones, so put inserts each in sorted position.
        // Afterwards keyAt(0) is -5, and the size is 23 (19 positive plus 4 negative); -4 is
        // absent.
        apps.put(-1, new App(-1, "Favoris", "Favoris", R.drawable.favorite_default, false));
        apps.put(-2, new App(-2, "Au hasard", "Au hasard", R.drawable.random_default, false));
        apps.put(-3, new App(-3, "Ma sélection", "Ma sélection", R.drawable.ic_all_quotes_default, false, true));
        apps.put(-5, new App(-5, "Ajouter", "Ajouter", R.drawable.add_default, false));
    }

    /**
     * Filling apps in the static block does not change this flag; it starts false.
     */
    public static boolean initialized = false;
}
