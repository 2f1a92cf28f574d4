/*
 * Stand-in for LitePal (org.litepal:core), its static API over the SQLite store described by
 * assets/litepal.xml. Conditions are a where clause with ? placeholders followed by their values.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;

import org.litepal.crud.Database;
import org.litepal.crud.LitePalSupport;

import java.util.Collection;
import java.util.List;

public class LitePal {

    private LitePal() {
    }

    public static void initialize(Context context) {
        Database.initialize(context);
    }

    public static <T extends LitePalSupport> boolean saveAll(Collection<T> collection) {
        return Database.saveAll(collection);
    }

    /** All rows, or those with the given ids, in the order they were saved. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids.length == 0) return Database.find(modelClass, null, "id", null);
        String[] conditions = new String[ids.length + 1];
        StringBuilder where = new StringBuilder("id IN (");
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ", ?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        conditions[0] = where.append(')').toString();
        return Database.find(modelClass, conditions, "id", null);
    }

    /** The row saved last, or null when there is none. */
    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = Database.find(modelClass, null, "id DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Database.get().delete(Database.table(modelClass), Database.where(conditions), Database.args(conditions));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return Database.get().update(Database.table(modelClass), values, Database.where(conditions), Database.args(conditions));
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }
}
