package com.dortenia.mediacenter.common.database.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the named database in the application's database folder. The schema is left to the DAOs,
 * which check for their tables and create them, so creation and upgrade do nothing here.
 */
public class AndroidDatabase extends SQLiteOpenHelper
{
    private static final int DATABASE_VERSION = 1;
    
    public AndroidDatabase(Context context, String databaseName)
    {
        super(context, databaseName, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // tables are created by the DAOs
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // one version only
    }
}
