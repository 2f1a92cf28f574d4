/*
 * Stand-in for LitePal (org.litepal:core), its store: the SQLite database named in
 * assets/litepal.xml (<dbname>, <version>, <list><mapping class="..."/></list>). Each mapped class
 * has a table of its simple name with an "id" primary key and one column per declared non-static
 * field of the class and its superclasses below LitePalSupport; a Boolean is stored as 1 or 0.
 * Used by LitePal and LitePalSupport only.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Database {

    private static Context context;
    private static SQLiteOpenHelper helper;

    private Database() {
    }

    public static synchronized void initialize(Context ctx) {
        if (helper != null) helper.close();
        helper = null;
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static synchronized SQLiteDatabase get() {
        if (helper == null) {
            if (context == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
            String name = null;
            int version = 1;
            final List<Class<?>> classes = new ArrayList<>();
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                    if (e != XmlPullParser.START_TAG) continue;
                    if ("dbname".equals(parser.getName())) {
                        name = parser.getAttributeValue(null, "value");
                    } else if ("version".equals(parser.getName())) {
                        version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                    } else if ("mapping".equals(parser.getName())) {
                        classes.add(Class.forName(parser.getAttributeValue(null, "class")));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("assets/litepal.xml can't be read", e);
            }
            if (name == null) throw new IllegalStateException("assets/litepal.xml names no dbname");
            if (!name.endsWith(".db")) name += ".db";
            helper = new SQLiteOpenHelper(context, name, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db, classes);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Upgrading here only creates missing tables and adds missing columns, as
                    // createTables does on first creation; LitePal itself also drops the columns
                    // of removed fields and the tables of classes that are no longer mapped.
                    createTables(db, classes);
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** Creates the missing tables and adds the missing columns. */
    private static void createTables(SQLiteDatabase db, List<Class<?>> classes) {
        for (Class<?> c : classes) {
            String table = table(c);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(c)) sql.append(", ").append(f.getName()).append(' ').append(sqlType(f));
            db.execSQL(sql.append(')').toString());
            Set<String> present = new HashSet<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (cursor.moveToNext()) present.add(cursor.getString(1).toLowerCase());
            }
            for (Field f : columns(c)) {
                if (!present.contains(f.getName().toLowerCase())) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + ' ' + sqlType(f));
                }
            }
        }
    }

    public static String table(Class<?> c) {
        return c.getSimpleName();
    }

    private static List<Field> columns(Class<?> c) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = c; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f) == null) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static String sqlType(Field f) {
        Class<?> t = f.getType();
        if (t == String.class) return "TEXT";
        if (t == boolean.class || t == Boolean.class || t == int.class || t == Integer.class
                || t == long.class || t == Long.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        // Any other field type gets no column, so columns() skips it and it is neither saved nor
        // read back. LitePal itself also stores short, char, byte, Date and byte[] fields, and
        // turns fields that refer to other mapped classes into relations.
        return null;
    }

    static boolean save(LitePalSupport obj) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(obj.getClass())) {
                Object v = f.get(obj);
                if (v == null) values.putNull(f.getName());
                else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof String) values.put(f.getName(), (String) v);
                else if (v instanceof Integer) values.put(f.getName(), (Integer) v);
                else if (v instanceof Long) values.put(f.getName(), (Long) v);
                else if (v instanceof Float) values.put(f.getName(), (Float) v);
                else values.put(f.getName(), (Double) v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = get();
        String table = table(obj.getClass());
        if (obj.baseObjId > 0) {
            return db.update(table, values, "id = ?", new String[]{String.valueOf(obj.baseObjId)}) > 0;
        }
        long id = db.insert(table, null, values);
        if (id == -1) return false;
        obj.baseObjId = id;
        return true;
    }

    public static <T extends LitePalSupport> boolean saveAll(Collection<T> objects) {
        SQLiteDatabase db = get();
        List<T> inserted = new ArrayList<>();
        db.beginTransaction();
        try {
            for (T obj : objects) {
                boolean isNew = obj.baseObjId <= 0;
                if (!save(obj)) {
                    // rolled back: the rows inserted here are gone again
                    for (T o : inserted) o.baseObjId = 0;
                    return false;
                }
                if (isNew) inserted.add(obj);
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** Rows matching conditions (a where clause and then its ? values), in the given order. */
    public static <T> List<T> find(Class<T> modelClass, String[] conditions, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        List<Field> fields = columns(modelClass);
        try (Cursor cursor = get().query(table(modelClass), null, where(conditions), args(conditions),
                null, null, orderBy, limit)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T obj = constructor.newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i < 0 || cursor.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(obj, cursor.getString(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(obj, cursor.getInt(i) != 0);
                    else if (t == int.class || t == Integer.class) f.set(obj, cursor.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(obj, cursor.getLong(i));
                    else if (t == float.class || t == Float.class) f.set(obj, cursor.getFloat(i));
                    else f.set(obj, cursor.getDouble(i));
                }
                if (obj instanceof LitePalSupport) {
                    ((LitePalSupport) obj).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                }
                list.add(obj);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(modelClass.getName() + " can't be read from the database", e);
        }
        return list;
    }

    public static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    public static String[] args(String[] conditions) {
        if (conditions == null || conditions.length <= 1) return null;
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }
}
