package com.renmefen.report.web.report.model.util;

import org.w3c.dom.Document;

/**
 * Excel 转换器基类
 */
public abstract class AbstractExcelConverter {

	/**
	 * 转换结果文档
	 */
	protected abstract Document getDocument();
}
