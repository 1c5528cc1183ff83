package com.evralin.sushislash;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Class CountDbHelper.
 */
final class CountDbHelper extends SQLiteOpenHelper {

  /** The owner. */
  private CountStore owner;

  /**
   * Instantiates a new count db helper.
   * 
   * @param owner the owner
   * @param context the context
   */
  public CountDbHelper(CountStore owner, Context context) {
    super(context, "SuShi_count", null, 1);
    this.owner = owner;
  }

  /*
   * (non-Javadoc)
   * @see android.database.sqlite.SQLiteOpenHelper#close()
   */
  @Override
  public final synchronized void close() {
    super.close();
  }

  /*
   * (non-Javadoc)
   * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
   */
  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
  
  /*
   * (non-Javadoc)
   * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
   */
  @Override
  public final void onCreate(SQLiteDatabase db) {
    // Runs only when the database file is first created. It seeds the single row with count 0 that
    // CountStore.readCount and increment rely on.
    db.execSQL("create table my_count (_id integer primary key autoincrement,count integer unique not null);");
    ContentValues initialValues = new ContentValues();
    initialValues.put("count", 0);
    db.insert("my_count", null, initialValues);
  }
  
}
