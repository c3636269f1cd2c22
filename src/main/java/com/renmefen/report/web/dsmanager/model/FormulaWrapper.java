/*
 * Builds a dependency order among formulas. When one formula's right-side set names another's left
 * formula, the first becomes a dependent stored in the other's subsFormulas and gets a level one
 * above it. Sorting wrappers with compareTo then places lower levels, whose results other formulas
 * need, first, and id breaks ties.
 */
package com.renmefen.report.web.dsmanager.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 公式包装类，记录公式之间的依赖关系及其层次。
 */

public class FormulaWrapper implements Comparable{
	
	private String id;
	
	private String leftFormula ="";
	
	private String rightFormula ="";
	
	private Set<String> rightFormulaSet = new HashSet<String>();
	
	private Map<String, FormulaWrapper> subsFormulas = new HashMap<String, FormulaWrapper>();
	
	private int hiberarchy =0;
	
	public FormulaWrapper(String id, String leftFormula,
			String rightFormula, Set<String> rightFormulaSet) {
		super();
		this.id = id;
		this.leftFormula = leftFormula;
		this.rightFormula = rightFormula;
		this.rightFormulaSet = rightFormulaSet;
	}
	
	void addSubsFormula(FormulaWrapper fw){
		subsFormulas.put(fw.id, fw);
		fw.proHib(this);
	}
	
	/**
	 * Raises this level to one past dpfw's unless it is already higher, then pushes the change to
	 * dependents: with A at 0, B depending on A and C on B, B becomes 1 and C becomes 2.
	 */
	void proHib(FormulaWrapper dpfw){
		if(hiberarchy > dpfw.hiberarchy){
			//不必重新设置
			return;
		}
		hiberarchy = dpfw.hiberarchy+1;
		Iterator i = subsFormulas.values().iterator();
		while(i.hasNext()){
			FormulaWrapper f = (FormulaWrapper)i.next();
			f.proHib(this);
		}
	}
	
	public void proDependent(FormulaWrapper anotherFw){
		if(anotherFw.rightFormulaSet.contains(leftFormula)){
			addSubsFormula(anotherFw);
		}else if(rightFormulaSet.contains(anotherFw.leftFormula)){
			anotherFw.addSubsFormula(this);
		}
	}

	@Override
	public int compareTo(Object o) {
		FormulaWrapper fw =(FormulaWrapper)o;
		if(hiberarchy <fw.hiberarchy){
			return -1;
		}else if(hiberarchy > fw.hiberarchy){
			return 1;
		}else{
			return id.compareTo(fw.id);
		}
	}

	@Override
	public String toString() {
		return "id:"+id+",公式左值:"+leftFormula+",层次:"+hiberarchy;
	}
	
	public String getLeftFormula() {
		return leftFormula;
	}

	public String getRightFormula() {
		return rightFormula;
	}
}
