package com.evralin.sushislash;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The Class CountStore.
 */
public final class CountStore {

  /** The db helper. */
  private CountDbHelper helper;
  
  /** The in db. */
  private SQLiteDatabase db;
  
  /** The context. */
  private final Context context;

  /**
   * Instantiates a new count store.
   * 
   * @param ctx the ctx
   */
  public CountStore(Context ctx) {
    this.context = ctx;
  }

  /**
   * Open.
   * 
   * @return the database
   */
  public final SQLiteDatabase open() {
    // Each call to open creates a new helper. close nulls both fields, so open can be called again
    // afterwards.
    helper = new CountDbHelper(this, context);
    db = helper.getWritableDatabase();
    return db;
  }

  /**
   * Close.
   */
  public final void close() {
    if (db != null) {
      db.close();
      db = null;
    }
    if (helper != null) {
      helper.close();
      helper = null;
    }
  }
  
  /**
   * Increment.
   */
  public final void increment() {
    
    // Get current value
    int value = readCount();
    ++value;
    
    // Increment value
    ContentValues updateValues = new ContentValues();
    updateValues.put("count", value);
    // An update with no where clause writes every row; onCreate seeds exactly one row.
    db.update("my_count", updateValues, null, null);
    
  }
  
  /**
   * Read count.
   * 
   * @return the int
   */
  public final int readCount() {

    String[] columns = new String[] {"_id", "count"};
    // Requires open() first. Assumes the row seeded in onCreate exists; an empty table leaves the
    // cursor with no row to read.
    Cursor c = db.query(true, "my_count", columns, null, null, null, null, "_id", null);

    c.moveToFirst();
    int count = c.getInt(1);

    c.close();
    
    return count;
    
  }
  
}
