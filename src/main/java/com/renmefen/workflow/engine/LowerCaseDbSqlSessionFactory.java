/*
 * Session factory for the Activiti engine. Its sessions check a table name as given and, if it is
 * not found, again in lower case.
 */
package com.renmefen.workflow.engine;

import org.activiti.engine.impl.db.DbSqlSession;
import org.activiti.engine.impl.db.DbSqlSessionFactory;
import org.activiti.engine.impl.interceptor.Session;

/**
 * Activiti 的会话：查表是否存在时也按小写表名找。程序的库(H2, DATABASE_TO_LOWER=TRUE)把
 * Activiti 建的表存为小写，Activiti 却按大写表名查元数据；找不到就再建表，库已有表时启动即失败。
 */
public class LowerCaseDbSqlSessionFactory extends DbSqlSessionFactory {

	@Override
	public Session openSession() {
		return new DbSqlSession(this) {
			@Override
			public boolean isTablePresent(String tableName) {
				// The given name is tried first, so a database that keeps upper-case names needs
				// only one metadata lookup.
				return super.isTablePresent(tableName) || super.isTablePresent(tableName.toLowerCase());
			}
		};
	}
}
