// Stand-in for LitePal (org.litepal): models kept in one SQLite database, one table per model class,
// made on first use from its non-static fields plus an id column; values go in as bind arguments.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {

    private static final List<Class<?>> TYPES = Arrays.asList(String.class, boolean.class, Boolean.class,
            int.class, Integer.class, long.class, Long.class, short.class, Short.class, byte.class, Byte.class,
            float.class, Float.class, double.class, Double.class);
    private static final Set<Class<?>> made = new HashSet<>();
    private static SQLiteOpenHelper helper;

    /**
     * Here the database is always litepal.db at version 1 with empty create and upgrade hooks, and
     * only the context is used. LitePal instead reads the database name, version and model list
     * from assets/litepal.xml.
     */
    public static synchronized void initialize(Context context) {
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "litepal.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        made.clear();
    }

    /** conditions[0] is the where clause with "?" marks, the rest are its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db(modelClass).delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
    }

    /** Used by LitePalSupport.save(): inserts every field of the model as a new row. */
    public static boolean insert(Object model) {
        // The new row's id is not written back to the model, unlike LitePal, whose save() records
        // it on the object.
        return db(model.getClass()).insert(model.getClass().getSimpleName(), null, values(model, false)) != -1;
    }

    /** Used by LitePalSupport.updateAll(): sets the model's non-default fields on the matching rows. */
    public static int update(Object model, String... conditions) {
        ContentValues values = values(model, true);
        if (values.size() == 0) {
            return 0;
        }
        return db(model.getClass()).update(model.getClass().getSimpleName(), values, clause(conditions), args(conditions));
    }

    static <T> List<T> find(Class<T> modelClass, String[] conditions) {
        List<T> list = new ArrayList<>();
        try (Cursor c = db(modelClass).query(modelClass.getSimpleName(), null, clause(conditions), args(conditions),
                null, null, "id")) {
            while (c.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field f : fields(modelClass)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(model, read(c, i, f.getType()));
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    private static synchronized SQLiteDatabase db(Class<?> modelClass) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Tables are made lazily with CREATE TABLE IF NOT EXISTS and are never altered, so a field
        // added to a model later gets no column. LitePal instead builds tables from the mapped
        // classes and upgrades them when the version in litepal.xml rises.
        if (!made.contains(modelClass)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(modelClass.getSimpleName())
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : fields(modelClass)) {
                Class<?> t = f.getType();
                sql.append(", ").append(f.getName()).append(t == String.class ? " TEXT"
                        : t == float.class || t == Float.class || t == double.class || t == Double.class ? " REAL" : " INTEGER");
            }
            db.execSQL(sql.append(')').toString());
            made.add(modelClass);
        }
        return db;
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && TYPES.contains(f.getType())) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static ContentValues values(Object model, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                Object v = f.get(model);
                if (skipDefaults && (v == null || Boolean.FALSE.equals(v) || v instanceof Number && ((Number) v).doubleValue() == 0)) {
                    continue;
                }
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(f.getName(), ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), (String) v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) {
            return c.getString(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == short.class || t == Short.class) {
            return c.getShort(i);
        } else if (t == byte.class || t == Byte.class) {
            return (byte) c.getInt(i);
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        }
        return c.getDouble(i);
    }

    private static String clause(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    private static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }
}
