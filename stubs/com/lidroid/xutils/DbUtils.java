// Small replacement for xUtils' DbUtils: an entity ORM over Android's own SQLiteDatabase.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Tbl> TABLES = new HashMap<Class<?>, Tbl>();

    private final SQLiteDatabase db;
    private final Set<String> created = new HashSet<String>();

    /** Table layout of an entity class: id field and the other stored fields with their columns. */
    private static final class Tbl {
        String name, idCol;
        Field id;
        boolean autoInc;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> cols = new ArrayList<String>();
    }

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return create(context, "xUtils.db");
    }

    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils d = INSTANCES.get(path);
        if (d == null || !d.db.isOpen()) {
            d = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, d);
        }
        return d;
    }

    /**
     * In this stub, save writes the generated key back into an auto-increment id field after the
     * insert. In xUtils, save leaves the entity's id unset, and only saveBindingId binds it.
     */
    public void save(Object entity) throws DbException {
        try {
            insert(table(entity.getClass()), entity, false);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    /**
     * This stub always returns true once save succeeds. In xUtils, the result is false when the
     * generated id could not be read and bound.
     */
    public boolean saveBindingId(Object entity) throws DbException {
        save(entity);
        return true;
    }

    public void saveAll(List<?> entities) throws DbException {
        // This stub always runs saveAll in a transaction. xUtils uses a transaction only after
        // configAllowTransaction(true) has been called.
        db.beginTransaction();
        try {
            for (Object e : entities) save(e);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        db.beginTransaction();
        try {
            for (Object e : entities) {
                Tbl t = table(e.getClass());
                Object id = t.id.get(e);
                boolean unset = id == null || (t.autoInc && ((Number) id).longValue() == 0);
                if (!unset && count(t, WhereBuilder.b(t.idCol, "=", id)) > 0) update(t, e);
                else insert(t, e, !unset);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw wrap(e);
        } finally {
            db.endTransaction();
        }
    }

    public void update(Object entity, String... columns) throws DbException {
        try {
            update(table(entity.getClass()), entity, columns);
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public void updateAll(List<?> entities, String... columns) throws DbException {
        db.beginTransaction();
        try {
            for (Object e : entities) update(e, columns);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteById(Class<?> type, Object idValue) throws DbException {
        Tbl t = table(type);
        delete(type, WhereBuilder.b(t.idCol, "=", idValue));
    }

    public void deleteAll(List<?> entities) throws DbException {
        db.beginTransaction();
        try {
            for (Object e : entities) deleteById(e.getClass(), table(e.getClass()).id.get(e));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw wrap(e);
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAll(Class<?> type) throws DbException {
        delete(type, WhereBuilder.b());
    }

    public void delete(Class<?> type, WhereBuilder where) throws DbException {
        try {
            String w = where.toString();
            db.delete("\"" + table(type).name + "\"", w.length() > 0 ? w : null, where.getArgs());
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    public <T> T findById(Class<T> type, Object idValue) throws DbException {
        return findFirst(Selector.from(type).where(table(type).idCol, "=", idValue));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, true);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * When the entity's table does not exist yet, this stub creates it and returns an empty list.
     * xUtils returns null in that case.
     */
    public <T> List<T> findAll(Class<T> type) throws DbException {
        return query(Selector.from(type), false);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, false);
    }

    public long count(Selector selector) throws DbException {
        try {
            return count(selector.toSql(table(selector.getEntityType()).name, true, false), selector.getArgs());
        } catch (Exception e) {
            throw wrap(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, boolean first) throws DbException {
        Cursor c = null;
        try {
            Tbl t = table(selector.getEntityType());
            c = db.rawQuery(selector.toSql(t.name, false, first), selector.getArgs());
            List<T> list = new ArrayList<T>();
            Constructor<?> ctor = selector.getEntityType().getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                Object o = ctor.newInstance();
                read(c, c.getColumnIndex(t.idCol), t.id, o);
                for (int i = 0; i < t.fields.size(); i++) read(c, c.getColumnIndex(t.cols.get(i)), t.fields.get(i), o);
                list.add((T) o);
            }
            return list;
        } catch (Exception e) {
            throw wrap(e);
        } finally {
            if (c != null) c.close();
        }
    }

    private long count(Tbl t, WhereBuilder where) {
        return count("SELECT COUNT(*) FROM \"" + t.name + "\" WHERE " + where, where.getArgs());
    }

    private long count(String sql, String[] args) {
        Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    private void insert(Tbl t, Object entity, boolean withId) throws Exception {
        ContentValues cv = values(t, entity, null);
        if (withId || !t.autoInc) put(cv, t.idCol, t.id.get(entity));
        long rowId = db.insertOrThrow("\"" + t.name + "\"", null, cv);
        if (t.autoInc) {
            Class<?> k = t.id.getType();
            t.id.set(entity, k == int.class || k == Integer.class ? (Object) (int) rowId : (Object) rowId);
        }
    }

    private void update(Tbl t, Object entity, String... columns) throws Exception {
        Object id = t.id.get(entity);
        ContentValues cv = values(t, entity, columns.length == 0 ? null : columns);
        if (cv.size() == 0) return;
        WhereBuilder w = WhereBuilder.b(t.idCol, "=", id);
        db.update("\"" + t.name + "\"", cv, w.toString(), w.getArgs());
    }

    private static ContentValues values(Tbl t, Object entity, String[] only) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < t.fields.size(); i++) {
            String col = t.cols.get(i);
            if (only != null && !contains(only, col)) continue;
            put(cv, col, t.fields.get(i).get(entity));
        }
        return cv;
    }

    private static boolean contains(String[] a, String s) {
        for (String x : a) if (x.equals(s)) return true;
        return false;
    }

    private static void put(ContentValues cv, String col, Object v) {
        if (v == null) cv.putNull(col);
        else if (v instanceof Boolean) cv.put(col, (Boolean) v ? 1 : 0);
        else if (v instanceof Date) cv.put(col, ((Date) v).getTime());
        else if (v instanceof Float || v instanceof Double) cv.put(col, ((Number) v).doubleValue());
        else if (v instanceof Number) cv.put(col, ((Number) v).longValue());
        else cv.put(col, v.toString());
    }

    private static void read(Cursor c, int i, Field f, Object o) throws IllegalAccessException {
        Class<?> k = f.getType();
        if (i < 0 || (c.isNull(i) && k.isPrimitive())) return;
        Object v;
        if (c.isNull(i)) v = null;
        else if (k == int.class || k == Integer.class) v = c.getInt(i);
        else if (k == long.class || k == Long.class) v = c.getLong(i);
        else if (k == short.class || k == Short.class) v = c.getShort(i);
        else if (k == byte.class || k == Byte.class) v = (byte) c.getInt(i);
        else if (k == boolean.class || k == Boolean.class) v = c.getInt(i) != 0;
        else if (k == float.class || k == Float.class) v = c.getFloat(i);
        else if (k == double.class || k == Double.class) v = c.getDouble(i);
        else if (k == Date.class) v = new Date(c.getLong(i));
        else if (k == char.class || k == Character.class) v = c.getString(i).isEmpty() ? null : c.getString(i).charAt(0);
        else v = c.getString(i);
        if (v != null || !k.isPrimitive()) f.set(o, v);
    }

    /** SQLite column type of a stored field type, or null when the type is not stored. */
    private static String sqlType(Class<?> k) {
        if (k == String.class || k == char.class || k == Character.class) return "TEXT";
        if (k == float.class || k == Float.class || k == double.class || k == Double.class) return "REAL";
        if (k == Date.class || k == boolean.class || k == Boolean.class) return "INTEGER";
        if (k.isPrimitive() || k == Integer.class || k == Long.class || k == Short.class || k == Byte.class) return "INTEGER";
        return null;
    }

    /** The layout of an entity class, with its table created in this database on first use. */
    private Tbl table(Class<?> type) throws DbException {
        Tbl t = layout(type);
        synchronized (created) {
            if (!created.contains(t.name)) {
                StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.name).append("\" (\"")
                        .append(t.idCol).append("\" ").append(sqlType(t.id.getType()))
                        .append(t.autoInc ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                for (int i = 0; i < t.fields.size(); i++)
                    sb.append(", \"").append(t.cols.get(i)).append("\" ").append(sqlType(t.fields.get(i).getType()));
                try {
                    db.execSQL(sb.append(')').toString());
                } catch (Exception e) {
                    throw wrap(e);
                }
                created.add(t.name);
            }
        }
        return t;
    }

    private static synchronized Tbl layout(Class<?> type) throws DbException {
        Tbl t = TABLES.get(type);
        if (t != null) return t;
        t = new Tbl();
        Table ta = type.getAnnotation(Table.class);
        t.name = ta != null && ta.name().length() > 0 ? ta.name() : type.getName().replace('.', '_');
        List<Field> all = new ArrayList<Field>();
        for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Transient.class) || sqlType(f.getType()) == null) continue;
                f.setAccessible(true);
                all.add(f);
                if (f.isAnnotationPresent(Id.class)) t.id = f;
            }
        }
        for (Field f : all) {
            if (t.id == null && (f.getName().equals("id") || f.getName().equals("_id"))) t.id = f;
        }
        if (t.id == null) throw new DbException("no id field in " + type.getName());
        for (Field f : all) {
            Column col = f.getAnnotation(Column.class);
            String name = col != null && col.column().length() > 0 ? col.column() : f.getName();
            if (f != t.id) {
                t.fields.add(f);
                t.cols.add(name);
                continue;
            }
            Id id = f.getAnnotation(Id.class);
            t.idCol = id != null && id.column().length() > 0 ? id.column() : name;
            Class<?> k = f.getType();
            t.autoInc = !f.isAnnotationPresent(NoAutoIncrement.class)
                    && (k == int.class || k == Integer.class || k == long.class || k == Long.class);
        }
        TABLES.put(type, t);
        return t;
    }

    private static DbException wrap(Exception e) {
        return e instanceof DbException ? (DbException) e : new DbException(e);
    }
}
