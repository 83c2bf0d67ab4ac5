package com.dalvetia.watercleanerservice.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Data access contract for entity beans, one table per entity class. Calls taking a Class act on
 * that class's table. Calls taking a bean find the row by its primary key. Position and range
 * calls count rows by place in the table, not by key value. dbBeginTransaction and
 * dbEndTransaction must be paired on the same instance. In DB_Inst the end call always commits
 * whatever ran since the begin call.
 */
public interface DB_Base {

	/**
	 * 设置事务阻塞
	 */
	void dbBeginTransaction();

	/**
	 * 设置事务阻塞停止
	 */
	void dbEndTransaction();

	/**
	 * 获取SQLiteDatabase
	 */
	SQLiteDatabase dbGet();

	/**
	 * 保存一条数据
	 *
	 * @param bean
	 */
	void dbSave(Object bean);

	/**
	 * 保存一组数据
	 *
	 * @param beans
	 */
	void dbSaveAll(List<?> beans);

	/**
	 * 删除一条数据<br/>
	 * 通过主键为条件
	 *
	 * @param bean
	 */
	void dbDelete(Object bean);

	/**
	 * 删除一组数据<br/>
	 * 通过主键为条件
	 *
	 * @param beans
	 */
	void dbDelete(List<?> beans);

	/**
	 * 删除一条数据<br/>
	 * 通过ID为条件
	 *
	 * @param clazz 实体类的类型
	 * @param id    主键的值
	 */
	void dbDeleteById(Class<?> clazz, Object id);

	/**
	 * 删除一条数据<br/>
	 * 通过主键的位置为条件
	 *
	 * @param clazz    Class<T>
	 * @param position 主键的位置
	 */
	void dbDeletePosition(Class<?> clazz, int position);

	/**
	 * 删除一组数据<br/>
	 * 通过主键的位置为条件
	 *
	 * @param clazz  Class<T>
	 * @param start  主键的开始位置
	 * @param lenght 从开始位置后开始计算lenght个数据
	 */
	void dbDeleteRanges(Class<?> clazz, int start, int lenght);

	/**
	 * 删除一个类的所有数据
	 *
	 * @param clazz Class<T>
	 */
	void dbDeleteAll(Class<?> clazz);

	/**
	 * 删除一个类的符合条件的数据
	 *
	 * @param clazz    Class<T>
	 * @param strWhere 删除的条件
	 */
	void dbDeleteByWhere(Class<?> clazz, String strWhere);

	/**
	 * 通过主键查询一条数据
	 *
	 * @param id    实体bean主键的值
	 * @param clazz 实体类的类型
	 * @return T or null
	 */
	<T> T dbFindById(Object id, Class<T> clazz);

	/**
	 * 查询一个表的所有数据集合
	 *
	 * @param clazz 实体类的类型
	 * @return List<T> or new List<T>()
	 */
	<T> List<T> dbFindAll(Class<T> clazz);

	/**
	 * 查询一个表的所有数据集合并指定排序
	 *
	 * @param clazz       实体类的类型
	 * @param name        排序的字段名字
	 * @param boolean_asc 是否是升序
	 * @return List<T> or new List<T>()
	 */
	<T> List<T> dbFindAll(Class<T> clazz, String name, boolean boolean_asc);

	/**
	 * 查询一个区间内的数据集合
	 *
	 * @param clazz  实体类的类型
	 * @param start  从第几个数据开始
	 * @param lenght 从开始位置后开始计算lenght个数据
	 * @return List<T> or new List<T>()
	 */
	<T> List<T> dbFindRanges(Class<T> clazz, int start, int lenght);

	/**
	 * 查询当前第position个数据
	 *
	 * @param clazz    实体类的类型
	 * @param position 第几个数据
	 * @return T or null
	 */
	<T> T dbFindPosition(Class<T> clazz, int position);

	/**
	 * 查询一个表的所有符合指定条件的数据集合
	 *
	 * @param clazz    实体类的类型
	 * @param strWhere 限制条件
	 * @return List<T> or new List<T>()
	 */
	<T> List<T> dbFindAllByWhere(Class<T> clazz, String strWhere);

	/**
	 * 查询一个表的所有符合指定条件的数据集合并指定排序
	 *
	 * @param clazz       实体类的类型
	 * @param strWhere    限制条件
	 * @param name        排序的字段名字
	 * @param boolean_asc 是否是升序
	 * @return List<T> or new List<T>()
	 */
	<T> List<T> dbFindAllByWhere(Class<T> clazz, String strWhere, String name, boolean boolean_asc);

	/**
	 * 通过SQL语句查询数据
	 *
	 * @param clazz  实体类的类型
	 * @param strSQL SQL语句
	 * @return List<T> or new List<T>()
	 */
	<T> List<T> dbFindAllBySql(Class<T> clazz, String strSQL);

	/**
	 * 更新一条数据<br/>
	 * 通过主键为条件
	 *
	 * @param bean
	 */
	void dbUpdate(Object bean);

	/**
	 * 更新一组数据<br/>
	 * 通过主键为条件
	 *
	 * @param bean
	 */
	void dbUpdate(List<?> bean);

	/**
	 * 更新符合指定条件的数据
	 *
	 * @param bean     实体bean
	 * @param strWhere 限制条件
	 */
	void dbUpdate(Object bean, String strWhere);

	/**
	 * 获取一个实体类的总数据
	 *
	 * @param clazz 实体类的类型
	 * @return long
	 */
	<T> long dbCount(Class<T> clazz);
}
