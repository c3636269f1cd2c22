/*
 * Builds and recomputes a breakdown tree for a report formula. getData evaluates a left formula
 * for an organisation and report date, looks up its stored right formula, splits that into parts,
 * and attaches each part as a child node. It describes and evaluates only the type-2 parts. reCalc
 * takes a tree passed in under pdpObj, walks it bottom-up, and re-evaluates each node below which
 * something was revised. While it walks, it feeds type-2 node values into the map given to the
 * recalculation hook.
 */
package com.renmefen.report.web.report.service;

import com.ec.report.core.engine.Formula;
import com.ec.report.core.engine.Hook;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.service.impl.ReportDataServiceImpl;
import com.renmefen.common.model.Dto;
import com.renmefen.common.model.DtoImpl;
import com.renmefen.report.web.design.mapper.ReportDataMapper;
import com.renmefen.report.web.design.service.ReportDataService;
import com.renmefen.report.web.design.service.TargetTableService;
import com.renmefen.report.web.report.model.dupont.DuPont;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 杜邦分析计算
 */
@Service("report/duPontChartService")
public class DuPontChartService {
    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    @Resource
    private ReportDataService reportDataService ;

    @Resource
    private ReportDataMapper reportDataMapper;

    @Resource
    private TargetTableService targetTableService;

    /**
     * 根据左公式获取右公式数据
     */
	public void getData(Dto in, DtoImpl out){
	    // Expects organId, reportDate and formula in the input, and puts the resulting DuPont tree
	    // under result.
	    String organId = in.getString("organId");
        String reportDate = in.getString("reportDate");
	    String leftFormula = in.getString("formula");
	    String rightFormula = "";

        // This instance is used only for analyze, which splits the right formula into parts.
        ReportDataServiceImpl tds = new ReportDataServiceImpl();

        // One hook evaluates both the left formula and every type-2 part, all for the same
        // organisation and date.
        Hook<ReportValue, String> hk =
                reportDataService.getIndexValues(organId, reportDate );

        List<Map<String, String>> formulaList = reportDataMapper.getRightFormulaByLeftFormula(leftFormula, reportDate) ;
        // An empty lookup is only logged; execution goes on and the right formula stays an empty
        // string.
        if(formulaList == null || formulaList.size() == 0){
            logger.info("该公式[formula:"+leftFormula+",reportDate:"+reportDate+"]无生成公式。不进行钻取分析。");
        }

        ReportValue reportValue = (ReportValue)hk.process(leftFormula);
        // The root is created as type 2, the same type used for evaluated parts.
        DuPont parentDupont = new DuPont((byte) 2, leftFormula);
        parentDupont.setDesc(reportDataService.getFormulaExplain(organId,reportDate, leftFormula));
        parentDupont.setValue(reportValue.toString());
		// 取最后一条右公式
		for (int i = 0; i < formulaList.size(); i++) {
			Map<String, String> formulaItem = formulaList.get(i) ;
			rightFormula = formulaItem.get("rightformula");
		}
        List<Formula> formulas = tds.analyze(rightFormula);
        for (Formula formula : formulas) {
            DuPont dupont = new DuPont(formula.getType(), formula.getDesc());
            // Only type-2 parts get an explanation and a value; parts of other types keep just
            // their type and text.
            if(2 == formula.getType()){
                 dupont.setDesc(reportDataService.getFormulaExplain(organId,reportDate, formula.getDesc()));
                ReportValue rv = (ReportValue)hk.process(formula.getDesc());
                dupont.setValue(rv.toString());
            }
            // Children keep the order returned by analyze.
            parentDupont.appendChild(dupont);
        }
        out.put("result", parentDupont);
	}

    /**
     * 修改单元字后重新计算
     */
    public void reCalc(Dto in, DtoImpl out){
        String organId = in.getString("organId");
        String reportDate = in.getString("reportDate");
        DuPont pdp = (DuPont)in.get("pdpObj");

        // props starts empty and is the same map handed to makeRecalculateHook; calc fills it
        // while walking the tree.
        Map<String , Object> props = new HashMap<String, Object>() ;

        Hook<ReportValue, String> hook = reportDataService.makeRecalculateHook(
            organId, reportDate, props);

        calc(pdp, props, hook);

        out.put("result", pdp);
    }

    /**
     * Post-order walk: each child is settled before its parent, and a parent is marked for
     * recalculation when any child was revised or recalculated, so one edited leaf flags every
     * ancestor up to the root.
     */
    private void calc(DuPont pdp, Map<String , Object> props, Hook<ReportValue, String> hk){
        if(null != pdp.getChildren()){
            // 后序遍历
            for(DuPont dp : pdp.getChildren()){
                calc(dp, props, hk);
                if(dp.isRevise() || dp.isReCalc()){
                    pdp.setReCalc(true);
                }
            }
        }  
        if(pdp.isReCalc()){// 更新计算结果
            // The parent's expression is rebuilt by joining its children's string forms with no
            // separator and is then evaluated by the hook.
            ReportValue rv = (ReportValue)hk.process( StringUtils.join( pdp.getChildren(),""));
            pdp.setValue(rv.toString());
        }
        
        // Type-2 nodes store their current value in props, keyed by their text, as a type-0
        // ReportValue. Because of the post-order walk, the entries for a node's descendants are
        // already in the map when that node is evaluated.
        if(2 == pdp.getType()){
            props.put(pdp.getText(), new ReportValue((byte)0, pdp.getValue()));
        }
    }
}
