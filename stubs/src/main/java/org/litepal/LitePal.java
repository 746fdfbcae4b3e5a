// Stand-in for LitePal (org.litepal.LitePal), an ORM no registry serves: a small working replacement on
// android.database.sqlite (see crud.DataHandler). litepal.xml is not read.
package org.litepal;

import android.content.Context;

import org.litepal.crud.DataHandler;

public class LitePal {
    public static void initialize(Context context) {
        DataHandler.initialize(context);
    }

    /**
     * conditions[0] is the where clause with ? placeholders, the rest are its arguments.
     */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return DataHandler.delete(modelClass, conditions);
    }
}
