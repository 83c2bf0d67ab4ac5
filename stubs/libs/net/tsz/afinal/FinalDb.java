// Stands in for afinal's FinalDb: stores beans (int and String fields) in SQLite, one table per bean class (name with '.' -> '_', key column _id).
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Saves, updates, deletes and queries plain objects in SQLite by reflection, with one instance per
 * database file path. Every non-static, non-transient field is a column, and _id is the row key.
 * The table is named from the class name and is created from the fields when a call finds it
 * missing. Query rows are turned back into objects by matching column names to field names.
 */
public class FinalDb {
	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private static final Map<String, FinalDb> DBS = new HashMap<>();
	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/** One instance per database file. */
	public static synchronized FinalDb create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		FinalDb f = DBS.get(path);
		if (f == null || !f.db.isOpen()) {
			DBS.put(path, f = new FinalDb(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null)));
		}
		return f;
	}

	public SQLiteDatabase getDb() {
		return db;
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	private static Map<String, Field> fields(Class<?> c) {
		Map<String, Field> m = new LinkedHashMap<>();
		for (Field f : c.getDeclaredFields()) {
			if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
				f.setAccessible(true);
				m.put(f.getName(), f);
			}
		}
		return m;
	}

	/** The bean's table columns; a missing table is created from the bean's fields. */
	private Set<String> columns(Class<?> c) {
		String t = table(c);
		Set<String> s = new HashSet<>();
		try (Cursor cur = db.rawQuery("PRAGMA table_info(" + t + ")", null)) {
			while (cur.moveToNext()) {
				s.add(cur.getString(1));
			}
		}
		if (s.isEmpty()) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + t + "(_id INTEGER PRIMARY KEY");
			for (String n : fields(c).keySet()) {
				if (!n.equals("_id")) {
					sql.append(',').append(n);
					s.add(n);
				}
			}
			db.execSQL(sql.append(')').toString());
			s.add("_id");
		}
		return s;
	}

	private static String table(Class<?> c) {
		return c.getName().replace('.', '_');
	}

	private String checked(Class<?> c) {
		columns(c);
		return table(c);
	}

	private ContentValues values(Object bean) {
		Set<String> cols = columns(bean.getClass());
		ContentValues v = new ContentValues();
		try {
			for (Field f : fields(bean.getClass()).values()) {
				String n = f.getName();
				if (!cols.contains(n)) {
					continue;
				}
				Object o = f.get(bean);
				if (o instanceof Integer) {
					v.put(n, (Integer) o);
				} else {
					v.put(n, o == null ? null : o.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return v;
	}

	private static Object id(Object bean) {
		try {
			Field f = fields(bean.getClass()).get("_id");
			return f == null ? null : f.get(bean);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Inserts the bean; an _id of 0 lets SQLite assign one, which is set back on the bean. */
	public void save(Object bean) {
		ContentValues v = values(bean);
		Long given = v.getAsLong("_id");
		if (given != null && given == 0) {
			v.remove("_id");
		}
		long id = db.insertOrThrow(table(bean.getClass()), null, v);
		Field f = fields(bean.getClass()).get("_id");
		try {
			if (f != null) {
				f.set(bean, (int) id);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(Object bean) {
		ContentValues v = values(bean);
		v.remove("_id");
		db.update(table(bean.getClass()), v, "_id=?", new String[]{String.valueOf(id(bean))});
	}

	public void update(Object bean, String strWhere) {
		ContentValues v = values(bean);
		v.remove("_id");
		db.update(table(bean.getClass()), v, empty(strWhere) ? null : strWhere, null);
	}

	public void delete(Object bean) {
		deleteById(bean.getClass(), id(bean));
	}

	public void deleteById(Class<?> clazz, Object id) {
		db.delete(checked(clazz), "_id=?", new String[]{String.valueOf(id)});
	}

	/** Deletes length rows starting at row position start (in _id order). */
	public void deleteBounds(Class<?> clazz, int start, int length) {
		String t = checked(clazz);
		db.execSQL("DELETE FROM " + t + " WHERE _id IN (SELECT _id FROM " + t + " ORDER BY _id LIMIT ? OFFSET ?)",
				new Object[]{length, start});
	}

	public void deleteByWhere(Class<?> clazz, String strWhere) {
		db.delete(checked(clazz), empty(strWhere) ? null : strWhere, null);
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> l = findAllBySql(clazz, "SELECT * FROM " + checked(clazz) + " WHERE _id=?", String.valueOf(id));
		return l.isEmpty() ? null : l.get(0);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAll(Class<T> clazz, String orderBy, boolean asc) {
		return findAllByWhere(clazz, null, orderBy, asc);
	}

	/** Finds length rows starting at row position start (in _id order). */
	public <T> List<T> findBounds(Class<T> clazz, int start, int length) {
		return findAllBySql(clazz, "SELECT * FROM " + checked(clazz) + " ORDER BY _id LIMIT ? OFFSET ?",
				String.valueOf(length), String.valueOf(start));
	}

	public <T> T findPosition(Class<T> clazz, int position) {
		List<T> l = findBounds(clazz, position, 1);
		return l.isEmpty() ? null : l.get(0);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null, true);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy, boolean asc) {
		return findAllBySql(clazz, "SELECT * FROM " + checked(clazz) + (empty(strWhere) ? "" : " WHERE " + strWhere)
				+ (empty(orderBy) ? "" : " ORDER BY " + orderBy + (asc ? " ASC" : " DESC")));
	}

	/** Runs the query and fills one bean per row from the columns named like its fields. */
	public <T> List<T> findAllBySql(Class<T> clazz, String strSQL, String... args) {
		List<T> l = new ArrayList<>();
		Map<String, Field> fields = fields(clazz);
		try (Cursor c = db.rawQuery(strSQL, args)) {
			while (c.moveToNext()) {
				T bean = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields.values()) {
					int i = c.getColumnIndex(f.getName());
					Class<?> t = f.getType();
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					// Only int and String fields are filled here; afinal also converts fields of
					// other basic types such as long, boolean and Date, which this stub leaves at
					// their default values.
					if (t == int.class) {
						f.set(bean, c.getInt(i));
					} else if (t == String.class) {
						f.set(bean, c.getString(i));
					}
				}
				l.add(bean);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return l;
	}

	public long count(Class<?> clazz) {
		return DatabaseUtils.queryNumEntries(db, checked(clazz));
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
