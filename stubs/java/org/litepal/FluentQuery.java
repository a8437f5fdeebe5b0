// Stand-in for the LitePal ORM (not served by any registry here), with only the members the app calls.
package org.litepal;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The result of LitePal.where(...): the rows matching its conditions, read back into models. */
public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String... conditions) {
        this.conditions = conditions;
    }

    /** Matching rows in insertion order; modelClass needs a no-argument constructor. */
    public <T> List<T> find(Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        List<Field> fields = LitePal.fields(modelClass);
        try (Cursor cursor = LitePal.db(modelClass).query(LitePal.table(modelClass), null,
                LitePal.clause(conditions), LitePal.args(conditions), null, null, "id")) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndexOrThrow(f.getName());
                    if (!cursor.isNull(i)) {
                        f.set(model, cursor.getString(i));
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }
}
