package com.evtano.meilleurescitations.database;

import android.database.sqlite.SQLiteDatabase;

public class ContentSchema {

  public static final String[] TEXT_PROJECTION = { "_id", "text", "favorite" };

  public static final String[] PROJECTION = { "_id", "id", "text", "favorite" };

  public static void createTable(SQLiteDatabase db) {
    // UNIQUE (id) ON CONFLICT REPLACE makes an insert with an existing id replace the whole row,
    // so columns the insert omits, such as favorite, go back to their defaults.
    db.execSQL("create table if not exists content(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, id INTEGER NOT NULL UNIQUE, id_site INTEGER NOT NULL, text tinytext NOT NULL, favorite INTEGER NOT NULL default 0, read INTEGER NOT NULL default 1, UNIQUE (id) ON CONFLICT REPLACE);");
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Migration steps.
    // Only an old version of 1 has a step; any other old version leaves the table unchanged.
    switch (oldVersion) {
      case 1:
        // Version 1 had no "read" column
        db.execSQL("ALTER TABLE content ADD COLUMN read INTEGER NOT NULL default 1");
        break;
      default:
        break;
    }
  }

}
