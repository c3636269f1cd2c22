/*
 * Holds one cell of the report grid. It carries the data value, the type code, the unit, the
 * formats, the CSS classes and the data-area code, along with cross-table, script, comment and
 * lock-role settings and a reference to the DataMeta that holds it. Static tables turn type names
 * into codes and back, and turn Chinese or numeric unit labels into a multiplier string. Row and
 * column are never stored: getRow, getCol and getCoordinate find them by scanning the owning
 * report's grid for this exact instance, so setRow and setCol refuse to run. The comment,
 * cross-table and script deserializers write their parsed values onto Cell instances through the
 * setters here.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.report.core.engine.jsonreport.CellDataMetaable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <h1>报表单元格类.</h1>
 */
public class Cell implements CellDataMetaable {

	/**
	 * Set through setDataMeta. The coordinate lookups start from it, and while it is null they
	 * report -1.
	 */
	private DataMeta dataMeta = null;// 所在的数据元
	/**
	 * Keys are lowercase names, and getDateType trims and lowercases its input before the lookup,
	 * so " Numeric " resolves to 2. This map must stay the exact inverse of MapCellDateTypeDes, so
	 * a new type needs an entry in both.
	 */
	public static final Map<String, Integer> MapCellDateType = new HashMap<String, Integer>();
	public static final Map<Integer, String> MapCellDateTypeDes;

	// text 1 非数字
	// numeric 2 数字
	// html 3
	// percent 4 百分比
	// date 5 日期
	// datetime 6 日期时间
	// scientific 7 科学计数（多位数以省略方式显示）
	// dropdown 8
	// tree 9

	public static final int getDateType(String typeName) {
		// A null name throws a NullPointerException here, before any lookup.
		typeName = typeName.trim().toLowerCase();
		if (MapCellDateType.containsKey(typeName))
			return MapCellDateType.get(typeName);

		// An unknown name is rejected rather than treated as text, so a misspelled type shows up
		// as a RuntimeException.
		String msg = "CellDateType单元格数据类型暂不支持:" + typeName;
		throw new RuntimeException(msg);
	}

	/**
	 * Reverse of getDateType: 5 gives "date", and any code outside 1 to 9 throws.
	 */
	public static final String getDateTypeDes(int dateType) {
		if (MapCellDateTypeDes.containsKey(dateType))
			return MapCellDateTypeDes.get(dateType);

		String msg = "CellDateTypeDes单元格数据类型暂不支持:" + dateType;
		throw new RuntimeException(msg);
	}

	/**
	 * Turns a unit label into its multiplier as a string: "万元" and "10000" both give "10000", and
	 * "元" gives "1". The input is trimmed first. A label missing from MapCellUnit, such as "千元",
	 * comes back trimmed but otherwise unchanged, so callers can get a non-numeric unit. Null
	 * input throws from trim.
	 */
	public static final String getCellUnit(String letterUnit) {// 汉字单位统一转成数值来表示单位
		letterUnit = letterUnit.trim();
		if (MapCellUnit.containsKey(letterUnit))
			return String.valueOf(MapCellUnit.get(letterUnit));

		// 无法转换时原样返回
		return letterUnit;
	}

	static {
		MapCellDateType.put("text", 1);
		MapCellDateType.put("numeric", 2);
		MapCellDateType.put("html", 3);
		MapCellDateType.put("percent", 4);
		MapCellDateType.put("date", 5);
		MapCellDateType.put("datetime", 6);
		MapCellDateType.put("scientific", 7);// 科学计数（多位数以省略方式显示）
		MapCellDateType.put("dropdown", 8);
		MapCellDateType.put("tree", 9);

		// Assigned here rather than at its declaration. Because the field is final, it must be set
		// exactly once in a static initializer.
		MapCellDateTypeDes = new HashMap<Integer, String>();
		MapCellDateTypeDes.put(1, "text");
		MapCellDateTypeDes.put(2, "numeric");
		MapCellDateTypeDes.put(3, "html");
		MapCellDateTypeDes.put(4, "percent");
		MapCellDateTypeDes.put(5, "date");
		MapCellDateTypeDes.put(6, "datetime");
		MapCellDateTypeDes.put(7, "scientific");// 科学计数（多位数以省略方式显示）
		MapCellDateTypeDes.put(8, "dropdown");
		MapCellDateTypeDes.put(9, "tree");

	}

	/**
	 * Each multiplier has three spellings: the digits, the bare Chinese magnitude, and the
	 * magnitude followed by 元. This map is declared after the first static block but is still
	 * filled during class initialization, before any call to getCellUnit can run.
	 */
	public static final Map<String, Integer> MapCellUnit = new HashMap<String, Integer>();
	static {
		MapCellUnit.put("1", 1);
		MapCellUnit.put("元", 1);
		MapCellUnit.put("10000", 10000);
		MapCellUnit.put("万", 10000);
		MapCellUnit.put("万元", 10000);
		MapCellUnit.put("100000", 100000);
		MapCellUnit.put("十万", 100000);
		MapCellUnit.put("十万元", 100000);
		MapCellUnit.put("1000000", 1000000);
		MapCellUnit.put("百万", 1000000);
		MapCellUnit.put("百万元", 1000000);
		MapCellUnit.put("10000000", 10000000);
		MapCellUnit.put("千万", 10000000);
		MapCellUnit.put("千万元", 10000000);
		MapCellUnit.put("100000000", 100000000);
		MapCellUnit.put("亿", 100000000);
		MapCellUnit.put("亿元", 100000000);
	}

	/**
	 * The default 1 (text) is the value CellSerializer leaves out, writing "" in its slot.
	 */
	private Integer dataType = 1;// 1 非数字 2 数字 4 百分比 5 日期 6 日期时间 7
									// 科学计数（多位数以省略方式显示）
	private String unit = "1";// 数字 数据类型 2 的 单位
	private String dataFormat;// 数字 数据类型 2的 格式
	/**
	 * Starts as an empty string, not null, so a new cell has empty data rather than none.
	 */
	private Object data = "";// data 数据内容

	private String cssClasses = "";// 例如 "red" 用固定样式 实现变色等效果.

	private String generateFormat = "";// 实际导出值的格式化格式，主要用于 "#,##0.00" 这种

	private String persistFormat = "";// 数据值以这个格式进行存储

	private String mutiOptionItemKey; // 多选一项的
	// Key值。多个可以有相同的key值。

	private String dataAreaType = "-1";// 数据所在的区域："-1"无类型、0 主键、1
										// 指标、2 时间、3 维度、4 自定义、5 主表

	// 以下为交叉表配置属性
	private int[] leftParent;
	/**
	 * CellCrossTableDeserializer fills both parent arrays with two ints each, and the same array
	 * instances are also held by the CellCrossTable entry.
	 */
	private int[] topParent;
	private Integer extendDirection; // 0-down 1-right
	private Integer order;// 排序，0升排序/1降排序
	private Integer drill;// 下钻，0上钻/1下钻

	// 以下为统一保存单元格的各种配置信息，方便获取与还原
	private String scriptEventType;
	private String scriptContent;
	private String cellDescription;
	private String cellDiameter;
	private List<String[]> cellValidate;
	private Integer rowspan;
	private Integer colspan;
	/**
	 * Role names the cell is locked for. It stays null until setLock first needs it, and the same
	 * role can appear more than once.
	 */
	private List<String> lockRols;

	public int[] getLeftParent() {
		return leftParent;
	}

	public void setLeftParent(int[] leftParent) {
		this.leftParent = leftParent;
	}

	public int[] getTopParent() {
		return topParent;
	}

	public void setTopParent(int[] topParent) {
		this.topParent = topParent;
	}

	public Integer getExtendDirection() {
		return extendDirection;
	}

	public void setExtendDirection(Integer extendDirection) {
		this.extendDirection = extendDirection;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public Integer getDrill() {
		return drill;
	}

	public void setDrill(Integer drill) {
		this.drill = drill;
	}

	public String getScriptEventType() {
		return scriptEventType;
	}

	public void setScriptEventType(String scriptEventType) {
		this.scriptEventType = scriptEventType;
	}

	public String getScriptContent() {
		return scriptContent;
	}

	public void setScriptContent(String scriptContent) {
		this.scriptContent = scriptContent;
	}

	public String getCellDescription() {
		return cellDescription;
	}

	public void setCellDescription(String cellDescription) {
		this.cellDescription = cellDescription;
	}

	public String getCellDiameter() {
		return cellDiameter;
	}

	public void setCellDiameter(String cellDiameter) {
		this.cellDiameter = cellDiameter;
	}

	public List<String[]> getCellValidate() {
		return cellValidate;
	}

	public void setCellValidate(List<String[]> cellValidate) {
		this.cellValidate = cellValidate;
	}

	public Integer getRowspan() {
		return rowspan;
	}

	public void setRowspan(Integer rowspan) {
		this.rowspan = rowspan;
	}

	public Integer getColspan() {
		return colspan;
	}

	public void setColspan(Integer colspan) {
		this.colspan = colspan;
	}

	public List<String> getLockRols() {
		return lockRols;
	}

	public void setLockRols(List<String> lockRols) {
		this.lockRols = lockRols;
	}

	/**
	 * 单元格数据类型， 1 非数字 2 数字 4 百分比 5 日期 6 日期时间
	 * 
	 * @return
	 */
	@Override
	public Integer getDataType() {
		return dataType;

	}

	/**
	 * 数字 数据类型 2 的 单位 数字 (元、万元、十万元)
	 * 
	 * @return
	 */
	@Override
	public String getUnit() {
		return unit;
	}

	/**
	 * 数字 数据类型 2的 格式 如： #,##0.00 (例如逗号分割、保留小数点后两位)
	 * 
	 */
	public String getDataFormat() {
		return dataFormat;
	}

	/**
	 * 原始数据的值，未经任何格式化处理时的数据值
	 * 
	 * @return
	 */
	@Override
	public Object getData() {
		return data;
	}

	/**
	 * 自定义css 样式名称，
	 */
	@Override
	public String getCssClasses() {
		return cssClasses;
	}

	/**
	 * 数据转化后，实际导出值的格式化格式， 主要用于 "#,##0.00" 这种
	 * 
	 * @return
	 */
	@Override
	public String getGenerateFormat() {
		return generateFormat;
	}

	/**
	 * 数据在存储之前的 自定义格式化格式
	 * 
	 * @return
	 */
	@Override
	public String getPersistFormat() {
		return persistFormat;
	}

	/**
	 * 数据在存储之前的 自定义格式化格式
	 * 
	 * @param persistFormat
	 */
	public void setPersistFormat(String persistFormat) {
		this.persistFormat = persistFormat;
	}

	/**
	 * 多选一项的 Key值。多个可以有相同的key值。
	 * 
	 * @return
	 */
	@Override
	public String getMutiOptionItemKey() {
		return mutiOptionItemKey;
	}

	/**
	 * 数据所在的区域："-1"无类型、0 主键、1 指标、2 时间、3 维度、4 自定义区域
	 * 
	 * @return
	 */
	public String getDataAreaType() {
		return dataAreaType;
	}

	/**
	 * 单元格数据类型， 1 非数字 2 数字 4 百分比 5 日期 6 日期时间
	 * 
	 * @param dataType
	 */
	@Override
	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	/**
	 * 如： #,##0.00 (例如逗号分割、保留小数点后两位)
	 * 
	 * @param dataFormat
	 */
	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	/**
	 * 原始数据的值
	 * 
	 * @param data
	 */
	@Override
	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * 自定义css 样式名称，
	 * 
	 * @param cssClasses
	 */
	@Override
	public void setCssClasses(String cssClasses) {
		this.cssClasses = cssClasses;
	}

	/**
	 * 主要用于 "#,##0.00" 这种
	 * 
	 * @param generateFormat
	 */
	public void setGenerateFormat(String generateFormat) {
		this.generateFormat = generateFormat;
	}

	/**
	 * 多选一项的 Key值。多个可以有相同的key值。
	 * 
	 * @param mutiOptionItemKey
	 */
	@Override
	public void setMutiOptionItemKey(String mutiOptionItemKey) {
		this.mutiOptionItemKey = mutiOptionItemKey;
	}

	/**
	 * 数据所在的区域："-1"无类型、0 主键、1 指标、2 时间、3 维度、4 自定义区域
	 * 
	 * @param dataAreaType
	 */
	public void setDataAreaType(String dataAreaType) {
		this.dataAreaType = dataAreaType;
	}

	/**
	 * 数字 数据类型 2 的 单位 数字 (元、万元、十万元)
	 * 
	 * @param unit
	 */
	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * 
	 * @return 所在的数据元
	 */
	public DataMeta getDataMeta() {
		return dataMeta;
	}

	/**
	 * 设置所在的数据元
	 * 
	 * @param dataMeta
	 */
	public void setDataMeta(DataMeta dataMeta) {
		this.dataMeta = dataMeta;
	}

	/**
	 * 获取对应的行号 从0开始计数
	 */
	@Override
	public int getRow() {
		// A cell not attached to any DataMeta has no position, so the result is -1.
		if (this.dataMeta == null)
			return -1;

		// Scans the report entry's grid row by row and compares cells by reference, so the cost
		// grows with the size of the grid and a look-alike copy never matches.
		DataMeta dm = dataMeta.getReportEntry().getDataMeta();
		for (int row = 0; row < dm.size(); row++) {
			List<CellDataMetaable> rowcells = dm.getRow(row);
			for (int col = 0; col < rowcells.size(); col++) {
				CellDataMetaable c = rowcells.get(col);
				// Matching is by reference. A clone from cloneCell shares dataMeta but is found
				// only once it has itself been placed in the grid; until then the result is -1.
				if (c == this) {
					return row;
				}
			}
		}
		return -1;
	}

	/**
	 * 获取对应的行列号 从0开始计数 第一个为行号，第二个为列号.
	 */
	public int[] getCoordinate() {
		// Runs the same scan as getRow but returns both indexes from one pass. For example, the
		// third cell of the second row gives {1, 2}, and a detached or absent cell gives {-1, -1}.
		if (this.dataMeta == null)
			return new int[] { -1, -1 };

		DataMeta dm = dataMeta.getReportEntry().getDataMeta();
		for (int row = 0; row < dm.size(); row++) {
			List<CellDataMetaable> rowcells = dm.getRow(row);
			for (int col = 0; col < rowcells.size(); col++) {
				CellDataMetaable c = rowcells.get(col);
				if (c == this) {
					return new int[] { row, col };
				}
			}
		}
		return new int[] { -1, -1 };
	}

	/**
	 * 获取对应的列号 从0开始计数
	 */
	@Override
	public int getCol() {
		// Runs the same reference scan and returns only the column index.
		if (this.dataMeta == null)
			return -1;

		DataMeta dm = dataMeta.getReportEntry().getDataMeta();
		for (int row = 0; row < dm.size(); row++) {
			List<CellDataMetaable> rowcells = dm.getRow(row);
			for (int col = 0; col < rowcells.size(); col++) {
				CellDataMetaable c = rowcells.get(col);
				if (c == this) {
					return col;
				}
			}
		}
		return -1;
	}

	/**
	 * Copies every field into a new Cell, including the dataMeta reference. Arrays and lists (the
	 * parents, cellValidate and lockRols) are copied by reference. So when the original already
	 * has a lock list, setLock on the clone changes that list too. Coordinates need no copying
	 * because they come from grid position.
	 */
	@Override
	public Cell cloneCell() {
		Cell c = new Cell();
		c.setDataMeta(dataMeta);

		c.setData(getData());
		c.setCssClasses(getCssClasses());
		c.setDataAreaType(getDataAreaType());
		c.setDataFormat(getDataFormat());
		c.setDataType(getDataType());
		c.setGenerateFormat(getGenerateFormat());
		c.setPersistFormat(getPersistFormat());
		c.setMutiOptionItemKey(getMutiOptionItemKey());
		c.setUnit(unit);
		c.setLeftParent(getLeftParent());
		c.setTopParent(getTopParent());
		c.setExtendDirection(getExtendDirection());
		c.setOrder(getOrder());
		c.setDrill(getDrill());
		c.setScriptEventType(getScriptEventType());
		c.setScriptContent(getScriptContent());
		c.setCellDescription(getCellDescription());
		c.setCellDiameter(getCellDiameter());
		c.setCellValidate(getCellValidate());
		c.setRowspan(getRowspan());
		c.setColspan(getColspan());
		c.setLockRols(getLockRols());

		return c;
	}

	/**
	 * 动态生成的，设置无效，以保存在DataMeta中实际坐标为准 不能设置。为了避免混淆，直接抛出异常
	 * 
	 * @param col
	 */
	public void setCol(int col) {
		// Coordinates come from the cell's place in the grid, so setting one is refused with a
		// RuntimeException, and setRow below does the same.
		throw new RuntimeException("不允许的操作：" + "Cell.setCol(int col) " + "单元格中坐标是动态的。不允许指定");

	}

	/**
	 * 动态生成的，设置无效，以保存在DataMeta中实际坐标为准 不能设置。为了避免混淆，直接抛出异常
	 * 
	 * @param row
	 */
	public void setRow(int row) {
		throw new RuntimeException("不允许的操作：" + "Cell.setCol(int row) " + "单元格中坐标是动态的。不允许指定");

	}

	/**
	 * 将单元格锁定给对应的角色
	 * 
	 * @param role
	 * @param isLock
	 */
	public void setLock(String role, boolean isLock) {
		// Creates the list on first use and stores it back, so later calls share it. Locking does
		// not check for an existing entry: locking one role twice stores it twice, and unlocking
		// removes one occurrence.
		List<String> lockRols = this.getLockRols();
		if (lockRols == null) {
			lockRols = new ArrayList<String>();
			this.setLockRols(lockRols);
		}
		if (isLock)
			lockRols.add(role);
		else if (lockRols.contains(role))
			lockRols.remove(role);
	}

}
