/*
 * Stand-in for LitePal's LitePalSupport (org.litepal:core): base class of the stored models.
 * A saved object keeps its row id, so saving it again updates that row.
 */
package org.litepal.crud;

public class LitePalSupport {

    long baseObjId;

    public LitePalSupport() {
    }

    public boolean save() {
        return Database.save(this);
    }
}
