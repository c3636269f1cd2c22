package com.renmefen.common.utils.db.read.impl;

import com.renmefen.common.utils.db.read.ReadTable;

import org.springframework.stereotype.Component;

/**
 * Xcloud 数据源的表结构读取
 */
@Component
public class ReadTableForXcloudImpl extends ReadTable {
}
