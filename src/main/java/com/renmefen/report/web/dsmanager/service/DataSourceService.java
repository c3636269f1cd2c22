/*
 * Stores JDBC data source definitions through DataSourceMapper and turns them into Druid
 * connection pools. getDataSource builds pools lazily and caches them per data source code in
 * connections. Saving a definition evicts its cached entry, so the next lookup rebuilds the pool
 * from the stored row. initDataSource holds the pool defaults, and judgeDataSource uses it to
 * build a throwaway pool for a connection test. Import refuses the whole file if any code already
 * exists.
 */
package com.renmefen.report.web.dsmanager.service;

import com.alibaba.druid.pool.DruidDataSource;
import com.ec.report.core.service.DataSourceConfig;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.renmefen.common.base.ServiceMybatis;
import com.renmefen.common.utils.FileUpUtils;
import com.renmefen.common.utils.ResponseUtils;
import com.renmefen.report.web.dsmanager.mapper.DataSourceMapper;
import com.renmefen.report.web.dsmanager.model.ConnectionEntity;
import com.renmefen.report.web.dsmanager.model.DataSourceEntity;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service("report/dataSourceService")
public class DataSourceService extends ServiceMybatis<DataSourceEntity> {
	@Resource
	private DataSourceMapper dataSourceMapper;

	/**
	 * Cache of built pools keyed by dscode; getDataSource adds entries and
	 * addOrUpdateDataSourceInfo removes them.
	 */
	private final Hashtable<String, DataSourceConfig> connections = new Hashtable<>();

	/**
	 * 增加或修改数据源相关信息
	 * 
	 * @param datasource
	 * @param type
	 */
	public void addOrUpdateDataSourceInfo(DataSourceEntity datasource, String type) {
		int count = 0;
		// type must be "add" or "update"; any other value leaves count at 0 and throws.
		if (type.equals("add")) {
			logger.info("--------新增数据源信息--------");
			count = dataSourceMapper.addDataSourceInfo(datasource);
		}
		if (type.equals("update")) {
			logger.info("--------修改数据源信息--------");
			count = dataSourceMapper.updateDateSourceInfo(datasource);
		}
		if (count <= 0) {
			throw new RuntimeException("数据源相关信息保存到数据库失败");
		}
		DataSource druidDataSource = initDataSource(datasource);
		ConnectionEntity connectionEntity = new ConnectionEntity();
		connectionEntity.setDatasource(druidDataSource);
		connectionEntity.setType(datasource.getDstype());
		// Removing the cached entry makes the next getDataSource call rebuild the pool from the
		// saved row with its new settings.
		connections.remove(datasource.getDscode());
	}

	/**
	 * 查询所有数据源相关信息
	 * 
	 * @param params
	 * @return
	 */
	public PageInfo<DataSourceEntity> getDataSourceList(Map<String, Object> params) {
		logger.info("分页查询数据眼");
		PageHelper.startPage(params);
		List<DataSourceEntity> list = dataSourceMapper.getDateSourceList(params);
		return new PageInfo<>(list);
	}

	/**
	 * 根据数据源编码获得数据源相关信息
	 * 
	 * @return
	 */
	public DataSourceEntity getDataSourceByCode(String dscode) {
		DataSourceEntity datasource = dataSourceMapper.getDataSourceByCode(dscode);
		if (datasource == null) {
			throw new RuntimeException("获取数据源信息错误");
		}
		return datasource;
	}

	/**
	 * 根据数据源编码删除数据源相关信息
	 * 
	 * @param dscode
	 */
	public void deleteDataSourceById(String dscode) {
		try {
			dataSourceMapper.deleteDataSourceInfo(dscode);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException("删除数据源错误");
		}
	}

	/**
	 * 根据数据源编码判断是否可以使用
	 * 
	 * @param dscode
	 * @return
	 */
	public boolean checkDsCode(String dscode) {
		if (dataSourceMapper.checkDataSourceCode(dscode) > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获得数据源
	 * 
	 * @param dscode
	 * @return
	 */
	public DataSourceConfig getDataSource(final String dscode) {
		// On a cache miss the row is loaded and a pool is built. An anonymous DataSourceConfig is
		// stored that returns that same pool object and the row's dstype on each call.
		if (!connections.containsKey(dscode)) {
			final DataSourceEntity datasource = dataSourceMapper.getDataSourceByCode(dscode);
			final Object obj = initDataSource(datasource);
			DataSourceConfig dsc = new DataSourceConfig() {
				@Override
				public Object getDataSource() {
					return obj;
				}

				@Override
				public int getType() {
					return datasource.getDstype();
				}
			};

			connections.put(dscode, dsc);
		}
		if (!connections.containsKey(dscode)) {
			throw new RuntimeException("获取数据源错误[" + dscode + "]");
		}
		return connections.get(dscode);
	}

	/**
	 * 判断创建的数据源是否可以链接
	 * 
	 * @param datasource
	 * @return
	 */
	public boolean judgeDataSource(DataSourceEntity datasource) {
		Connection con = null;
		DataSource ds = null;
		try {
			// A fresh pool is built just for this test, so the result reflects the entity's fields
			// as given and not any cached pool.
			ds = this.initDataSource(datasource);
			con = ds.getConnection();
			// isValid waits at most 5 seconds. Any exception from building the pool, connecting or
			// validating gives false.
			return con.isValid(5);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		} finally {
			// The connection is closed first and any close error is ignored; the test pool is then
			// closed too, so it does not stay open.
			try {
				if (con != null) {
					con.close();
				}

			} catch (SQLException e) {
			}
			if (ds != null) {
				((DruidDataSource) ds).close();
			}
		}
	}

	/**
	 * 初始化数据源
	 * 
	 * @param datasource
	 * @return
	 */
	private DataSource initDataSource(DataSourceEntity datasource) {
		DruidDataSource druidDataSource = new DruidDataSource();
		druidDataSource.setUrl(datasource.getDsurl());
		druidDataSource.setDriverClassName(datasource.getDsdriver());
		druidDataSource.setUsername(datasource.getUsername());
		druidDataSource.setPassword(datasource.getUserpwd());
		// Unset sizes default to 10 initial connections, 10 minimum idle and 100 maximum active.
		druidDataSource.setInitialSize(datasource.getInitialSize() == null ? 10 : datasource.getInitialSize());
		druidDataSource.setMinIdle(datasource.getMinIdle() == null ? 10 : datasource.getMinIdle());
		druidDataSource.setMaxActive(datasource.getMaxActive() == null ? 100 : datasource.getMaxActive());
		// removeAbandoned is read as a flag. Null turns it on with a timeout of 300 and an
		// eviction run every 20000 ms, and 0 turns it off. Any other value turns it on, using the
		// row's timeout and interval where they are set and the same defaults where they are not.
		// For example, removeAbandoned 1 with a null timeout gets 300.
		if (datasource.getRemoveAbandoned() != null && !datasource.getRemoveAbandoned().equals(0)) {
			druidDataSource.setRemoveAbandoned(true);
			druidDataSource
					.setRemoveAbandonedTimeout(datasource.getRemoveAbandonedTimeout() == null ? 300 : datasource.getRemoveAbandonedTimeout());
			druidDataSource.setTimeBetweenEvictionRunsMillis(
					datasource.getTimeBetweenEvictionRunsMillis() == null ? 20000 : datasource.getTimeBetweenEvictionRunsMillis());
		} else if (datasource.getRemoveAbandoned() != null && datasource.getRemoveAbandoned().equals(0)) {
			druidDataSource.setRemoveAbandoned(false);
		} else {
			druidDataSource.setRemoveAbandoned(true);
			druidDataSource.setRemoveAbandonedTimeout(300);
			druidDataSource.setTimeBetweenEvictionRunsMillis(20000);
		}
		// A caller waits up to 60000 ms for a connection unless maxWait is set.
		druidDataSource.setMaxWait(datasource.getMaxWait() == null ? 60000 : datasource.getMaxWait());
		// poolPreparedStatements follows the same flag rule: only an explicit 0 turns it off.
		if (datasource.getPoolPreparedStatements() != null && !datasource.getPoolPreparedStatements().equals(0)) {
			druidDataSource.setPoolPreparedStatements(true);
		} else if (datasource.getPoolPreparedStatements() != null && datasource.getPoolPreparedStatements().equals(0)) {
			druidDataSource.setPoolPreparedStatements(false);
		} else {
			druidDataSource.setPoolPreparedStatements(true);
		}
		druidDataSource.setMinEvictableIdleTimeMillis(30000);
		// Pools of type 4 test idle connections with this validation query.
		if (4 == datasource.getDstype()) {
			druidDataSource.setTestWhileIdle(true);
			druidDataSource.setValidationQuery("select 1 from V$USER_SCHEMAS");
		}
		// Druid stops trying to create connections after an acquire failure instead of retrying.
		druidDataSource.setBreakAfterAcquireFailure(true);
		return druidDataSource;
	}

	public static ResponseEntity<byte[]> exportDataSource(String jsonString, String fileName) {
		try {
			// The name gets the extension .dataSource, and an IOException is rethrown unchecked.
			return ResponseUtils.download(jsonString, fileName + ".dataSource");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void importDataSource(MultipartFile file) throws Exception {
		FileUpUtils<DataSourceEntity> fileUtil = new FileUpUtils<>();
		List<DataSourceEntity> list = fileUtil.getFileContextResult(file, "dataSource", DataSourceEntity.class);
		boolean flag = true;
		for (DataSourceEntity dataSourceEntity : list) {
			// checkDsCode returns false for a code that is already stored, and one such code
			// rejects the whole file before any insert.
			boolean checkDsCode = this.checkDsCode(dataSourceEntity.getDscode());
			if (!checkDsCode) {
				flag = false;
				break;
			}

		}
		if (flag) {
			for (DataSourceEntity dataSourceEntity : list) {
				// Rows are only inserted here; no pool is built or cached until getDataSource
				// first asks for one.
				dataSourceMapper.addDataSourceInfo(dataSourceEntity);
			}

		} else {
			logger.error("请检查数据源,导入数据中存在已有数据源,不能进行导入");
			throw new RuntimeException("请检查数据源,导入数据中存在已有数据源,不能进行导入");
		}
	}

}
