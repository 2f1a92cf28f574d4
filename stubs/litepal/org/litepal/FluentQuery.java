/*
 * Stand-in for LitePal's FluentQuery (org.litepal:core): a query built by LitePal.where(...).
 */
package org.litepal;

import org.litepal.crud.Database;

import java.util.List;

public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** The rows matching the conditions, in the order they were saved. */
    public <T> List<T> find(Class<T> modelClass) {
        return Database.find(modelClass, conditions, "id", null);
    }
}
