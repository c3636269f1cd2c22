package com.renmefen.report.web.dsmanager.mapper;

import com.renmefen.common.base.CommonEntity;
import com.renmefen.report.web.dsmanager.model.FormulaEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 公式计算Mapper
 */
public interface FormulaMapper extends Mapper<FormulaEntity>{

	/**
	 * 通过条件获取公式列表
	 * @param params  相关条件
	 * @return List<FormulaEntity>
	 */
	public List<FormulaEntity> getFormulasByParams(Map<String, Object> params);
	
	/**
	 * 新增公式信息
	 * @param formulaInfo 添加公式信息
	 * @return int
	 */
	public int addFormlaInfo(FormulaEntity formulaInfo);
	
	/**
	 * 修改计算公式信息
	 * @param formulaInfo 参数
	 * @return int
	 */
	public int updateFormlaInfo(FormulaEntity formulaInfo);
	
	/**
	 * 通过主键ID获取计算公式详情
	 * @param id 相关ID
	 * @return FormulaEntity
	 */
	public FormulaEntity getFormulaById(Integer id);

	/**
	 * 获取有效COUNT公式cell_gen
	 * @param formula 相关信息
	 * @return
	 */
	public int getCellGenFormulaCount(FormulaEntity formula);
	
	/**
	 * 获取有效COUNT公式cell_gen
	 * @param formula 相关信息
	 * @return List<FormulaEntity>
	 */
	public List<FormulaEntity> getCellGenFormulas(FormulaEntity formula);
	
	/**
	 * 通过条件获取公式列表( 无类型条件限制)
	 * @param params 查询条件
	 * @return List<FormulaEntity>
	 */
	public List<FormulaEntity> getFormulaListting(Map<String, Object> params);

	/**
	 * 删除指定ID 记录
	 * @param id
	 */
	public void deleteDataSourceInfo(int id);
	
	/**
	 * 批量删除公式信息
	 * @param params 查询参数
	 * @return
	 */
	public int deleteFsormula(Map<String, Object> params);
	
	/**
	 * 获取汇总公式编码
	 * @param reportIds 报表ids
	 * @param date 日期
	 * @return List<CommonEntity>
	 */
	public List<CommonEntity> getSumFormula(@Param("reportIds")String reportIds,@Param("date")String date);
	
	/**
	 * 通过公式类型+指标集编码+适用机构(或'all') 获取公式信息
	 * @param indexCode 指标集编码
	 * @param formulaType 类型
	 * @param organId 机构ID
	 * @return List<FormulaEntity>
	 */
	public List<FormulaEntity> getFormulaByIndexCodeAndTypeAndOrgan(@Param("indexCode")String indexCode,@Param("formulaType")String formulaType,@Param("organId")String organId);
	
	/**
	 * 通过公式类型+指标代码+适用机构(或'all'或多个机构ID) 获取公式信息
	 * @param reportCode 报表编码
	 * @param formulaType 类型
	 * @param organs 机构ID数组
	 * @return List<FormulaEntity>
	 */
	public List<FormulaEntity> getReportFormula(@Param("reportCode")String reportCode,@Param("formulaType")String formulaType,@Param("organs")String[] organs, @Param("date") String date);
	
	/**
	 * 通过公式+日期+机构 获取有效公式
	 * @param formula 公式对象
	 * @param date 日期
	 * @param organ 机构ID
	 * @return
	 */
	public FormulaEntity getCellPoolOrMakeFormulaByOrganAndCode(@Param("formula")FormulaEntity formula, @Param("date")String date, @Param("organ")String organ);
	
	/**
	 * 多个报表+(多个组织或'all') + 公式分类
	 * @param reportCodes 报表编码数组
	 * @param organs 机构数组
	 * @param checkType 规则分类
	 * @return List<FormulaEntity>
	 */
	public List<FormulaEntity> getFormulaByReportsAndCheckType(@Param("reportCodes")String[] reportCodes,@Param("organs")String[] organs,
			@Param("checkType")String checkType, @Param("date") String date, @Param("topOrgan") String topOrgan);
	
	/**
	 * 多个报表+(多个组织或'all') + 公式分类
	 * @param reportCodes 报表编码数组
	 * @param organs 机构数组
	 * @param formulaType 公式类型(0,1)
	 * @return List<FormulaEntity>
	 */
	public List<FormulaEntity> getFormulaByReportsAndType(@Param("reportCodes")String[] reportCodes,@Param("organs")String[] organs,
			@Param("formulaType")String formulaType, @Param("date") String date, @Param("topOrgan") String topOrgan);
}
