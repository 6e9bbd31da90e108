/*
 * Creates the two tables from the SettingsValidator statements when the database is first made,
 * and again on upgrade from any version below 4.
 */
package com.zaltavik.analysis.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltavik.analysis.settings.SettingsValidator;

public class DatabaseHelper extends SQLiteOpenHelper {
   public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
      super(context, name, factory, version);
   }

   private void reserved() {
   }

   private void createTables(SQLiteDatabase database) {
      database.execSQL(SettingsValidator.FIRST_CREATE_STATEMENT);
      database.execSQL(SettingsValidator.SECOND_CREATE_STATEMENT);
   }

   @Override
   public void close() {
      super.close();
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      this.createTables(db);
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // An upgrade from version 3 to 5 runs both create statements; an upgrade from 4 or higher
      // runs nothing here.
      if (oldVersion < 4) {
         this.createTables(db);
      }

   }
}
