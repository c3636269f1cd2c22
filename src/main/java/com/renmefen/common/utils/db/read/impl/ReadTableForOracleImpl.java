package com.renmefen.common.utils.db.read.impl;

import com.renmefen.common.utils.db.read.ReadTable;

import org.springframework.stereotype.Component;

/**
 * Oracle 数据源的表结构读取
 */
@Component
public class ReadTableForOracleImpl extends ReadTable {
}
