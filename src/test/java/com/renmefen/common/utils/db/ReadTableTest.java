/*
 * Exercises the global connection set up by ConnectionUtil.init: JdbcUtil runs the DDL and
 * inserts, and ReadTableForOracleImpl reads the tables, views and columns of schema PUBLIC from
 * it. JdbcUtil.selectList returns rows keyed by lower-case column labels. The connection is closed
 * after each test.
 */
package com.renmefen.common.utils.db;

import static org.junit.Assert.assertEquals;

import com.renmefen.common.utils.db.read.impl.ReadTableForOracleImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** The metadata readers and JdbcUtil on a registered database (H2 in Oracle mode). */
public class ReadTableTest {

	@After
	public void close() {
		// The connection registered by init is shared, so it is closed after each test so the next
		// one can register its own.
		ConnectionUtil.close();
	}

	@Test
	public void readsTablesViewsAndColumnsOfTheCurrentConnection() throws Exception {
		// A named in-memory H2 database without DB_CLOSE_DELAY, so its contents disappear once its
		// last connection closes.
		ConnectionUtil.init("org.h2.Driver", "jdbc:h2:mem:readtable;MODE=Oracle", "sa", "");
		JdbcUtil.doInsertOrUpdateSql("create table LOANS (ORGAN_ID varchar(10), AMOUNT number(18,2))", null);
		JdbcUtil.doInsertOrUpdateSql("create view BIG_LOANS as select * from LOANS where AMOUNT > 100", null);
		// Values are bound from the array in order. The DDL statements above pass null for no
		// parameters.
		JdbcUtil.doInsertOrUpdateSql("insert into LOANS values (?, ?)", new Object[] { "001", 250 });

		ReadTableForOracleImpl reader = new ReadTableForOracleImpl();
		// LOANS is the only table in PUBLIC, so it is the first entry.
		assertEquals("LOANS", reader.getAllTable("PUBLIC").get(0).getString("label"));
		assertEquals("BIG_LOANS", reader.getAllView("PUBLIC").get(0).getString("label"));
		List<String> names = new ArrayList<>();
		reader.initField("PUBLIC", "LOANS").forEach(f -> names.add(f.getDbName()));
		assertEquals("[ORGAN_ID, AMOUNT]", names.toString());
		// Columns can also be read from a query; the alias TOTAL is used as the column name.
		assertEquals("TOTAL", reader.initFieldBySql("select sum(AMOUNT) as TOTAL from LOANS").get(0).getDbName());

		// rows keyed by lower-case labels, in column order
		List<Map<String, Object>> rows = JdbcUtil.selectList("select AMOUNT as TOTAL, ORGAN_ID as ITEM_ID from LOANS");
		// Keys follow the select's aliases in lower case and keep column order.
		assertEquals("[total, item_id]", rows.get(0).keySet().toString());
	}
}
