/*
 * Holds one named CSS rule as an ordered map of property to value, stored in a style map under
 * styleMapKey. getStyleWidthExpandProperty derives a copy with one extra property and caches it on
 * the source style. disposeCellCSS uses that derivation to give a cell a style with a new property
 * while reusing any style already in the map with the same properties. equals compares only the
 * property maps, which is what lets that reuse happen.
 */
package com.renmefen.report.web.report.model.json;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
* 类描述：样式实体类 
*/
public class Style {

	/**
	 * Derived styles, held per instance and keyed by derived name; nothing here removes entries.
	 */
	private Map<String,Style> stylesCache = new HashMap<String,Style>();
	String styleMapKey ;
	Map<String,String> qmap = new LinkedHashMap<String,String>();
	
	public String getStyleMapKey() {
		return styleMapKey;
	}
	
	public void setStyleMapKey(String styleMapKey) {
		this.styleMapKey = styleMapKey;
	}
	
	/**
	 * 
	 * <b>存储</b><br/>
	 */
	public void put(String key,String value){
		qmap.put(key, value);
	}
	
	/**
	 * 
	 * <b>获取</b>存储的Style属性值<br/>
	 * @return
	 */
	public Map<String,String> getStyleMap(){
		return qmap;
	}
	
	/**
	 * 
	 * <b>重载添加</b><br/>
	 * @param map
	 */
	public void putAll(Map<String,String> map){
		if(map!=null&&map.size()>0)qmap.putAll(map);
	}
	
	/**
	 * 
	 * 
	 * <b>继承属性方式返回style对象，属于同一个styleMap</b><br/>
	 * @param key
	 * @param value
	 * @return
	 */
	public Style getStyleWidthExpandProperty(String key,String value){
		// Example: styleMapKey "s1" and value "solid red" give "s1_solid_red". The name ignores
		// key, so a later call with another key but the same value returns the style already
		// cached.
		String name = styleMapKey + "_" + value.replace(" ","_");
		if(!stylesCache.containsKey(name)){
			Style s = new Style();
			s.setStyleMapKey(name);
			s.putAll(qmap);
			s.put(key, value);
			stylesCache.put(name, s); 
		}
		return stylesCache.get(name);
	}
	
	/**
	 * 
	 * <b>获取</b>当前单元格对应的样式名称<br/>
	 * @param styleMap
	 * @param row
	 * @param col
	 * @param cellCss
	 * @param cssKey
	 * @param cssValue
	 * @return
	 */
	public static String disposeCellCSS(Map<String,Style> styleMap,int row,int col,String cellCss,String cssKey,String cssValue){
		Style s=null;
		// A cell with no class gets a fresh style named from its position and value; row 2, col 3
		// and value "true" give "c_2_3_true".
		if(StringUtils.isEmpty(cellCss)){
			cellCss=new StringBuilder("c_").append(row).append("_").append(col).append("_").append(cssValue).toString();
			s = new Style();
			s.setStyleMapKey(cellCss);
			s.put(cssKey, cssValue);
		}else {
			s=styleMap.get(cellCss);
			//兼容导入的css属性 单个单元格以cssClasses为样式名称进行存储的properties
			s  = s==null?new Style():(s);
			s=s.getStyleWidthExpandProperty(cssKey, cssValue);
			styleMap.put(s.getStyleMapKey(), s);
		}
		// containsValue uses equals, so a style already present with the same properties is found,
		// and the first matching key in iteration order is returned instead of the new one.
		if(styleMap.containsValue(s)){
			Iterator<Map.Entry<String,Style>> iter = styleMap.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String,Style> en = iter.next();
				Style v = en.getValue();
				if(s.equals(v)){
					return v.getStyleMapKey();
				}
			}
		}else {
			styleMap.put(s.getStyleMapKey(), s);
		}
		return s.getStyleMapKey();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof Style)){
			return false;
		}
		Style s = (Style) obj;
		if(s.qmap.size()!=this.qmap.size()){
			return false;
		}
		Iterator<Map.Entry<String,String>> iter = s.qmap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String,String> en = iter.next();
			String value = en.getValue();
			String thisValue =this.qmap.get(en.getKey());
			if(!value.equals(thisValue)){
				return false;
			}
		}
		return true;
	}
	
	
	
}
