/*
 * Fills a report entry's query conditions from request parameters. `deserialize` works in two
 * passes. First, each ReportQuery takes its value, its second value and its operator code from the
 * parameter map. Then each query's index set is grouped into Queryable objects that hold one
 * condition per field. Operator codes are numeric strings: `getOperat` resolves them through the
 * static `logicalOperationMapping`, and `getOperateKey` does the reverse. `setProps` reads the
 * same query list and writes typed ReportValue objects into a props map, using whatever values the
 * queries hold when it runs.
 */
package com.renmefen.report.web.report.model.json;

import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.json.Entry;
import com.ec.report.core.engine.json.ReportQuery;
import com.ec.report.core.engine.jsonreport.QueryConditionable;
import com.ec.report.core.engine.jsonreport.Queryable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class QueryConverter {
	/**
	 * Public and mutable. Keys are the operator codes callers send and values are operator text.
	 * Codes 12 to 15 are intervals, where a round bracket excludes the bound and a square one
	 * includes it.
	 */
	public static Map<String, String> logicalOperationMapping = new HashMap<String, String>();
	static {
		logicalOperationMapping.put("1", "=");
		logicalOperationMapping.put("2", "!=");
		logicalOperationMapping.put("3", "in");
		logicalOperationMapping.put("4", "not in");
		logicalOperationMapping.put("5", "<");
		logicalOperationMapping.put("6", "<=");
		logicalOperationMapping.put("7", ">");
		logicalOperationMapping.put("8", ">=");
		logicalOperationMapping.put("9", "like");
		logicalOperationMapping.put("10", "not like");
		logicalOperationMapping.put("11", "between");

		logicalOperationMapping.put("12", "(a,b)");
		logicalOperationMapping.put("13", "[a,b]");
		logicalOperationMapping.put("14", "(a,b]");
		logicalOperationMapping.put("15", "[a,b)");
	}

	/**
	 * Changes rfe in place: its ReportQuery objects get values and operators, and its queryable
	 * map is replaced by a newly built one.
	 */
	public static void deserialize(Entry rfe, Map<String, Object> params) {

		if (null != rfe.getQuery() && 0 != rfe.getQuery().size()) {
			for (ReportQuery req : rfe.getQuery()) {
				Set<Map.Entry<String, Object>> entryset = params.entrySet();
				for (Iterator<Map.Entry<String, Object>> iter = entryset.iterator(); iter.hasNext();) {
					Map.Entry<String, Object> entry = iter.next();

					String key = entry.getKey();
					// A null parameter becomes an empty string, which later counts as no value, so
					// no condition is added for it.
					String value = null == entry.getValue() ? "" : entry.getValue().toString();
					
					// This quoting happens before the key is compared, so every parameter except
					// the operator code is transformed while a tree query with in/not in is
					// processed. The quotes are
					// doubled first and then each comma becomes a separator, so "a,b" becomes
					// 'a','b' and "o'k" becomes 'o''k'.
					if("tree".equals(req.getType()) && !key.equals(req.getName() + "_operate") &&
							( "3".equals(req.getLogicaloperation()) || "4".equals(req.getLogicaloperation()) ) && StringUtils.isNotEmpty(value)){
						value="'"+StringUtils.replace(StringUtils.replace(value, "'", "''"), ",", "','")+"'";
					}

					if (key.equals(req.getName())) {
						req.setValue(value);
					}
					else if (key.equals(req.getName1())) {
						req.setValue1(value);
					} else if (key.equals(req.getName() + "_operate")) {
						// An empty operator parameter keeps the current code. The quoting test
						// above reads the operator as set so far, so an _operate entry reached
						// later in the map's iteration does not change how earlier values were
						// quoted.
						if (StringUtils.isEmpty(value))
							req.setLogicaloperation(req.getLogicaloperation());
						else
							req.setLogicaloperation(value);
					}
				}
			}
		}

		List<ReportQuery> querList = rfe.getQuery();
		Map<String, Queryable> queryab = new HashMap<String, Queryable>();
		String organid = "";
		String organidFiled = "";
		String reportDate = "";
		String reportDatefiled = "";
		new Query();
		if (null != querList) {

			for (int i = 0; i < querList.size(); i++) {

				ReportQuery q = querList.get(i);

				List<String> qIndexset = q.getIndexset();
				// Entries have the form `group.${field}`. For example, `"ds1.${organ_id}"` gives
				// group ds1 and key organ_id. An entry without a dot makes substring throw.
				for (String qset : qIndexset) {

					int dotIndex = qset.indexOf(".");
					Queryable queryable = getQueryable(queryab, qset.substring(0, dotIndex));
					String key = getKey(qset.substring(dotIndex + 1));
					if (StringUtils.isNotEmpty(q.getValue())) {
						// The condition reads q lazily, so an unknown operator code throws only
						// when `getOperator` is called. A later condition for the same group and
						// key replaces this one.
						queryable.getConditionMap().put(key, new QueryConditionable() {

							@Override
							public String getFiledname() {
								return key;
							}

							@Override
							public String getOperator() {

								return getOperat(q.getLogicaloperation());
							}

							@Override
							public String getFiledValue() {

								return q.getValue();
							}

							public String getFiledValue1() {

								return q.getValue1();
							}

						});
					}

					// If several queries carry ORGAN_ID or REPORT_DATE, the last one wins.
					if (q.getField().equals("ORGAN_ID")) {
						organid = q.getValue();
						organidFiled = key;
						queryable.setOrganid(q.getValue());
						queryable.setOrganidFiled(key);
					}

					if (q.getField().equals("REPORT_DATE")) {
						reportDate = q.getValue();
						reportDatefiled = key;
						queryable.setReportDate(q.getValue());
						queryable.setReportDatefiled(key);
					}

				}

			}

		}

		// Gives every group the last organ and report date found, even groups whose own queries
		// never named them. If none was found, all of them get empty strings.
		for (Map.Entry<String, Queryable> en : queryab.entrySet()) {
			Queryable que = en.getValue();
			que.setOrganid(organid);
			que.setOrganidFiled(organidFiled);
			que.setReportDate(reportDate);
			que.setReportDatefiled(reportDatefiled);
		}
		rfe.setQueryables(queryab);

	}

	public static void setProps(Entry rfe,Map<String, Object> props,Map<String, String[]> paramMap,
			Map<String, Object> params){
			if (null != rfe.getQuery() && 0 != rfe.getQuery().size()) {
				for (ReportQuery query : rfe.getQuery()) {
					List<String> nameSet = query.getNameset();
					String paramField="";
					String paramKey="";

					//parameters
					if (null != query.getParamset()) {
						for (int i = 0; i < query.getParamset().size(); i++) {
							paramKey = query.getParamset().get(i);
							// Drops everything up to the first dot and the `${ }` wrapper, so
							// `"ds1.${begin}"` becomes begin.
							paramField=paramKey.substring(paramKey.indexOf(".")+1, paramKey.length()).replace("${", "").replace("}", "");
							ReportValue repVal=null;
							if(null!=paramMap.get(paramKey)){
								// Each paramMap entry is read as format, type code and field name;
								// the type code must parse as a byte.
								String[] array=paramMap.get(paramKey);
								String format = array[0];
								String type = array[1];
								String field=array[2];
								// A key also listed in the name set takes its value from params
								// under the hidden name. If the stored field differs from the
								// parsed one, null is still put and replaces any earlier entry for
								// that field.
								if (field.equals(paramField) && null != nameSet && nameSet.contains(paramKey)) {
									repVal = new ReportValue(Byte.valueOf(type).byteValue(), params.get(query.getHidename()),
											(StringUtils.isEmpty(format)) ? "" : format);
								} else if (field.equals(paramField)) {
									repVal = new ReportValue(Byte.valueOf(type).byteValue(), query.getValue(),
											(StringUtils.isEmpty(format)) ? "" : format);
								}
								props.put(paramField, repVal);
							}
							
						}
					}

					if (null != query.getParamset1()) {
						for (int i = 0; i < query.getParamset1().size(); i++) {
							paramKey = query.getParamset1().get(i);
							paramField=paramKey.substring(paramKey.indexOf(".")+1, paramKey.length()).replace("${", "").replace("}", "");
							ReportValue repVal=null;
							if(null!=paramMap.get(paramKey)){
								String[] array=paramMap.get(paramKey);
								String format = array[0];
								String type = array[1];
								String field=array[2];
								if (field.equals(paramField) && null != nameSet && nameSet.contains(paramKey)) {
									repVal = new ReportValue(Byte.valueOf(type).byteValue(), params.get(query.getHidename()),
											(StringUtils.isEmpty(format)) ? "" : format);
								} else if (field.equals(paramField)) {
									repVal = new ReportValue(Byte.valueOf(type).byteValue(), query.getValue1(),
											(StringUtils.isEmpty(format)) ? "" : format);
								}
								props.put(paramField, repVal);
							}
						}
					}

				}

			}
	}
	
	
	

	/**
	 * Creates a Query for a group on first use so every condition for that group lands in one
	 * object.
	 */
	private static Queryable getQueryable(Map<String, Queryable> querymap, String name) {
		if (!querymap.containsKey(name)) {
			Query query = new Query();
			querymap.put(name, query);
		}

		return querymap.get(name);

	}

	/**
	 * Returns the text between the first { and the first }; without a }, the end index is -1 and
	 * substring throws.
	 */
	private static String getKey(String ss) {

		int begin = ss.indexOf("{") + 1;
		int end = ss.indexOf("}");

		return ss.substring(begin, end);

	}

	/**
	 * Unknown codes, null included, throw with the code in the message.
	 */
	public static final String getOperat(String key) {
		if (logicalOperationMapping.containsKey(key)) {
			return logicalOperationMapping.get(key);
		}
		throw new RuntimeException("操作符号暂不支持:" + key);
	}

	/**
	 * Linear reverse lookup. The mapped operators are distinct, so at most one code matches; null
	 * means none did.
	 */
	public static String getOperateKey(String value) {
		for (Map.Entry<String, String> en : logicalOperationMapping.entrySet()) {
			if (en.getValue().equals(value))
				return en.getKey();
		}
		return null;
	}
}
