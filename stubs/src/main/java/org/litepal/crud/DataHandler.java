// Stand-in for LitePal's storage internals (org.litepal.crud.DataHandler): one SQLite database
// "litepal.db"; a table per model class (its simple name), made on first use, with column "id" for
// baseObjId and one column per non-static, non-transient field of a simple type (the Java field name).
// Values always go in as bound arguments.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DataHandler {
    /**
     * Only these types become columns; LitePal also maps float, short, char and Date fields, which
     * this stub neither creates nor stores.
     */
    private static final Map<Class<?>, String> TYPES = Map.of(
            String.class, "TEXT",
            int.class, "INTEGER", Integer.class, "INTEGER",
            long.class, "INTEGER", Long.class, "INTEGER",
            boolean.class, "INTEGER", Boolean.class, "INTEGER",
            double.class, "REAL", Double.class, "REAL");

    private static Context context;
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> tables = new HashSet<>();

    private DataHandler() {
    }

    public static synchronized void initialize(Context appContext) {
        if (helper != null) {
            helper.close();
        }
        context = appContext;
        helper = null;
        tables.clear();
    }

    private static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (context == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (helper == null) {
            // Fixed version and empty callbacks mean an existing table is never altered, so a
            // field added later gets no column, whereas LitePal adds it when the litepal.xml
            // version rises.
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // Tables are made per class on first use, where LitePal creates all mapped tables when it
        // creates the database.
        if (!tables.contains(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(modelClass.getSimpleName())
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(modelClass)) {
                sql.append(", ").append(field.getName()).append(' ').append(TYPES.get(field.getType()));
            }
            db.execSQL(sql.append(')').toString());
            tables.add(modelClass);
        }
        return db;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !field.isSynthetic()
                        && TYPES.containsKey(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static void save(LitePalSupport model) {
        Class<?> modelClass = model.getClass();
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(modelClass)) {
                Object value = field.get(model);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Double) {
                    values.put(field.getName(), (Double) value);
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = database(modelClass);
        if (model.baseObjId > 0) {
            db.update(modelClass.getSimpleName(), values, "id = ?", new String[]{String.valueOf(model.baseObjId)});
        } else {
            model.baseObjId = db.insertOrThrow(modelClass.getSimpleName(), null, values);
        }
    }

    public static <T> List<T> find(Class<T> modelClass, String[] conditions, String orderBy) {
        List<Field> fields = columns(modelClass);
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = database(modelClass).query(modelClass.getSimpleName(), null, clause(conditions),
                arguments(conditions), null, null, orderBy)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T row = constructor.newInstance();
                ((LitePalSupport) row).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                for (Field field : fields) {
                    int i = cursor.getColumnIndexOrThrow(field.getName());
                    Class<?> type = field.getType();
                    if (cursor.isNull(i)) {
                        if (!type.isPrimitive()) {
                            field.set(row, null);
                        }
                    } else if (type == String.class) {
                        field.set(row, cursor.getString(i));
                    } else if (type == int.class || type == Integer.class) {
                        field.set(row, cursor.getInt(i));
                    } else if (type == long.class || type == Long.class) {
                        field.set(row, cursor.getLong(i));
                    } else if (type == double.class || type == Double.class) {
                        field.set(row, cursor.getDouble(i));
                    } else {
                        field.set(row, cursor.getInt(i) != 0);
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public static int delete(Class<?> modelClass, String[] conditions) {
        return database(modelClass).delete(modelClass.getSimpleName(), clause(conditions), arguments(conditions));
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] arguments(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
