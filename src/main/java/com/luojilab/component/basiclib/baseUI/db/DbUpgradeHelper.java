package com.luojilab.component.basiclib.baseUI.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bilibili.basicbean.account.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * Opens the app's database; a newer schema drops the old tables and creates them again.
 */
public class DbUpgradeHelper extends DaoMaster.OpenHelper {
    public DbUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
