/*
 * Wraps one FinalDb instance behind the DB_Base calls. The static create methods build an instance
 * through the private constructor and init, which opens FinalDb under the given name, or under
 * "db_ahd" when the name is null. Most methods hand their arguments straight to FinalDb. The list
 * save and the list update run their loops inside dbBeginTransaction/dbEndTransaction, so a whole
 * list commits together. dbGet hands out the underlying SQLiteDatabase, so callers can run raw SQL
 * on the same database that FinalDb maps.
 */
package com.dalvetia.watercleanerservice.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 封装一层FinalDb，更简单的创建FinalDb
 */

public class DB_Inst implements DB_Base {
	private Context context;//上下文
	private FinalDb finalDb = null;//FinalDb实例
	private String db_name;//数据库名

	/**
	 * Private, so every instance comes from create, and init has already set finalDb and db_name
	 * before it is returned.
	 */
	private DB_Inst() {
	}

	/**
	 * 获取创建数据库的名字
	 *
	 * @return String or "db_ahd"
	 */
	public String getDbName() {
		return this.db_name;
	}

	private DB_Inst init(Context context, String db_name) {
		this.context = context;
		// Only null is replaced by the default name; any other string, including one a caller
		// builds at runtime, is used as given.
		this.db_name = db_name == null ? "db_ahd" : db_name;
		this.finalDb = FinalDb.create(this.context, this.db_name);
		return this;
	}

	/**
	 * 用默认的数据库名（db_ahd）创建实例
	 */
	public static DB_Inst create(Context context) {
		return new DB_Inst().init(context, null);
	}

	/**
	 * 自定义数据库名创建实例
	 */
	public static DB_Inst create(Context context, String db_name) {
		return new DB_Inst().init(context, db_name);
	}

	public void dbSave(Object bean) {
		this.finalDb.save(bean);
	}

	public void dbSaveAll(List<?> beans) {
		// All saves run in one transaction and are committed together by dbEndTransaction; a save
		// that throws ends it uncommitted.
		dbBeginTransaction();
		try {
			// A null list throws NullPointerException here, after the transaction has begun, so it
			// takes the same catch path as a failing save.
			for (Object object : beans) {
				this.finalDb.save(object);
			}
		} catch (RuntimeException e) {
			// The transaction ends without being marked successful, so any saves that already ran
			// in this loop are rolled back before the exception goes up to the caller.
			this.finalDb.endTransaction();
			throw e;
		}
		dbEndTransaction();
	}

	public void dbDelete(Object bean) {
		this.finalDb.delete(bean);
	}

	/**
	 * This method opens no transaction of its own, so each delete is a separate call to FinalDb.
	 */
	public void dbDelete(List<?> beans) {
		for (Object object : beans) {
			this.finalDb.delete(object);
		}
	}

	public void dbDeleteById(Class<?> clazz, Object id) {
		this.finalDb.deleteById(clazz, id);
	}

	public void dbDeletePosition(Class<?> clazz, int position) {
		// A single position is deleted as a range of length 1 that starts at that offset; for
		// example, position 4 becomes deleteBounds(clazz, 4, 1).
		this.finalDb.deleteBounds(clazz, position, 1);
	}

	public void dbDeleteRanges(Class<?> clazz, int start, int lenght) {
		this.finalDb.deleteBounds(clazz, start, lenght);
	}

	public void dbDeleteAll(Class<?> clazz) {
		this.finalDb.deleteByWhere(clazz, "");
	}

	public void dbDeleteByWhere(Class<?> clazz, String strWhere) {
		this.finalDb.deleteByWhere(clazz, strWhere);
	}

	public <T> T dbFindById(Object id, Class<T> clazz) {
		return this.finalDb.findById(id, clazz);
	}

	public <T> List<T> dbFindAll(Class<T> clazz) {
		return this.finalDb.findAll(clazz);
	}

	public <T> List<T> dbFindAll(Class<T> clazz, String name,
								 boolean boolean_asc) {
		return this.finalDb.findAll(clazz, name, boolean_asc);
	}

	public <T> List<T> dbFindRanges(Class<T> clazz, int start, int lenght) {
		return this.finalDb.findBounds(clazz, start, lenght);
	}

	public <T> T dbFindPosition(Class<T> clazz, int position) {
		return this.finalDb.findPosition(clazz, position);
	}

	public <T> List<T> dbFindAllByWhere(Class<T> clazz, String strWhere) {
		return this.finalDb.findAllByWhere(clazz, strWhere);
	}

	public <T> List<T> dbFindAllByWhere(Class<T> clazz, String strWhere,
										String name, boolean boolean_asc) {
		return this.finalDb
				.findAllByWhere(clazz, strWhere, name, boolean_asc);
	}

	public <T> List<T> dbFindAllBySql(Class<T> clazz, String strSQL) {
		return this.finalDb.findAllBySql(clazz, strSQL);
	}

	public void dbUpdate(Object bean) {
		this.finalDb.update(bean);
	}

	public void dbUpdate(List<?> bean) {
		// Follows the same all-or-nothing pattern as dbSaveAll: a failing update rolls back the
		// updates that ran before it.
		dbBeginTransaction();
		try {
			for (Object object : bean) {
				this.finalDb.update(object);
			}
		} catch (RuntimeException e) {
			this.finalDb.endTransaction();
			throw e;
		}
		dbEndTransaction();
	}

	public void dbUpdate(Object bean, String strWhere) {
		this.finalDb.update(bean, strWhere);
	}

	public <T> long dbCount(Class<T> clazz) {
		return this.finalDb.count(clazz);
	}

	/**
	 * Each call needs a matching dbEndTransaction on the same thread, or the database stays inside
	 * the open transaction.
	 */
	public void dbBeginTransaction() {
		this.finalDb.beginTransaction();
	}

	public void dbEndTransaction() {
		// Marking the transaction successful before ending it means every end commits. Only a
		// dbSaveAll or list dbUpdate whose loop throws ends its transaction without it, rolling it back.
		this.finalDb.getDb().setTransactionSuccessful();
		this.finalDb.endTransaction();
	}

	/**
	 * Raw SQL run on this handle, such as Fragment2's drop and recreate, changes the tables that
	 * FinalDb reads and writes.
	 */
	public SQLiteDatabase dbGet() {
		return finalDb.getDb();
	}

}
