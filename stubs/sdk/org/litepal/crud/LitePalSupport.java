// Stand-in for LitePal's LitePalSupport (org.litepal.crud): base class of the models org.litepal.LitePal keeps.
package org.litepal.crud;

import org.litepal.LitePal;

public class LitePalSupport {

    /** Inserts this object as a new row. */
    public boolean save() {
        return LitePal.insert(this);
    }

    /** Sets this object's fields that differ from their defaults (null, 0, false) on every row matching the conditions. */
    public int updateAll(String... conditions) {
        return LitePal.update(this, conditions);
    }
}
