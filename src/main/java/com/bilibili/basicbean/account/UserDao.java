/*
 * Translates between User objects and rows of the USER table. It writes the table's DDL, binds a
 * User's fields into statements, and reads rows back into User objects by column position. The
 * Properties indexes fix those positions, so binding, reading and the CREATE TABLE text must all
 * keep the same column order. The row id is the key: it is read from column _id and written back
 * to the entity after an insert.
 */
package com.bilibili.basicbean.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER", in greenDAO's generated form.
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Ordinals 0 to 6 match the cursor offsets in readEntity and, plus one, the statement indexes
     * in bindValues; only Id is marked as the primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Token = new Property(2, String.class, "token", false, "TOKEN");
        public final static Property Useravatar = new Property(3, String.class, "useravatar", false, "USERAVATAR");
        public final static Property Account = new Property(4, String.class, "account", false, "ACCOUNT");
        public final static Property Orgcode = new Property(5, String.class, "orgcode", false, "ORGCODE");
        public final static Property Password = new Property(6, String.class, "password", false, "PASSWORD");
    }

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"USERNAME\" TEXT," +
                "\"TOKEN\" TEXT," +
                "\"USERAVATAR\" TEXT," +
                "\"ACCOUNT\" TEXT," +
                "\"ORGCODE\" TEXT," +
                "\"PASSWORD\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Cleared first so that a field which is null here, and is therefore left unbound below,
        // goes in as NULL rather than as a value bound earlier on the same statement.
        stmt.clearBindings();
        String[] values = {entity.getUsername(), entity.getToken(), entity.getUseravatar(),
                entity.getAccount(), entity.getOrgcode(), entity.getPassword()};
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so the AUTOINCREMENT column assigns the next row
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                // Parameter indexes are one-based and slot 1 holds the id, so values[i] goes to i
                // + 2. For example, the token, values[1], binds to parameter 3.
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // offset is where this entity's columns start in the cursor row, and column k is read at
        // offset + k; each column that is NULL becomes a null field.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToken(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUseravatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAccount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOrgcode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPassword(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // Copies SQLite's new row id onto the entity, so hasKey is true for the same object
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(User entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
