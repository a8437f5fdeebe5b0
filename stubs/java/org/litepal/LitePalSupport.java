// Stand-in for the LitePal ORM (not served by any registry here), with only the members the app calls.
package org.litepal;

import android.content.ContentValues;

import java.lang.reflect.Field;

/** Base of a stored model; LitePal describes its table. */
public class LitePalSupport {

    /** Inserts this model as a new row; false when that fails. */
    public boolean save() {
        try {
            return LitePal.db(getClass()).insert(LitePal.table(getClass()), null, values(false)) != -1;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Writes the fields that were set (non-null) into every
     * row matching the conditions; returns the number of rows changed.
     */
    public int updateAll(String... conditions) {
        ContentValues values = values(true);
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.db(getClass()).update(LitePal.table(getClass()), values,
                LitePal.clause(conditions), LitePal.args(conditions));
    }

    private ContentValues values(boolean setOnly) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : LitePal.fields(getClass())) {
                String v = (String) f.get(this);
                if (v != null) {
                    values.put(f.getName(), v);
                } else if (!setOnly) {
                    values.putNull(f.getName());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
