/*
 * Caches code dictionaries as trees of Node objects and serves them as JSON or as key lists. For
 * each dictionary, put runs the dictionary's SQL against its data source, turns the rows into
 * nodes keyed by id, links each node to its parent by pid and stores the result in the static
 * dicCache under the dictionary key. getMap loads a single missing dictionary on demand, while
 * load rebuilds all of them under a lock. Tree queries find a node, climb to a root or walk
 * children recursively.
 */
package com.renmefen.report.web.report.cachemanager;

import com.google.gson.GsonBuilder;
import com.renmefen.common.utils.db.ConnectionUtil;
import com.renmefen.common.utils.db.JdbcUtil;
import com.renmefen.report.web.dsmanager.model.DataSourceEntity;
import com.renmefen.report.web.dsmanager.service.DataSourceService;
import com.renmefen.report.web.report.model.Node;
import com.renmefen.report.web.report.model.RepDict;
import com.renmefen.report.web.report.service.RepDictService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Description:树形节点代码缓存服务类
 * </p>
 */
@Service("report/treeCacheService")
public class TreeCacheService implements ICache {
	
	/**
	 * Column labels matched exactly and case-sensitively by the switch in put; any other column
	 * goes into the node's props.
	 */
	public static final String ID = "id";
	public static final String PID = "pid";
	public static final String NAME = "name";

	private Lock lock = new ReentrantLock();

	private GsonBuilder jsonBuilder = new GsonBuilder();

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	// 缓存字典节点，字典key -> (节点key -> 节点)
	private static Map<String, Map<String, Node>> dicCache = new ConcurrentHashMap<String,  Map<String, Node>>();

	@Resource
	private RepDictService repDictService;
	
	@Resource
	private DataSourceService dataSourceService;
	

	/**
	 * 获取Dropdown格式字典
	 * 
	 * @param dicId
	 * @return
	 */
	public String getDropdownJson(String dicId) {
		// Lists every node of the dictionary flat, in query row order, ignoring the tree links.
		return jsonBuilder.create().toJson(new ArrayList<Node>(getMap(dicId).values()));
	}
	
	/**
	 * 获取组织机构数据
	 * 
	 * @param dicId
	 * @param curNodeId   当前点击节点
	 * @return
	 */
	public String getOrganTreeJson(String dicId, String curNodeId) {
		return jsonBuilder.create().toJson(getNode(dicId, curNodeId));
	}
	

	/**
	 * 获取树形结构字典
	 * 
	 * @param dicId
	 * @return
	 */
	public String getTreeJson(String dicId) {
		Node node = getNode(dicId);
		// Serializes the root that getNode finds, together with its whole child tree, or returns
		// "{}" when the dictionary has no nodes.
		return null==node?"{}":jsonBuilder.create().toJson(node);
	}

	/**
	 * 根据字典id获取最外面的根id
	 */
	public String getRootId(String dicId) {
		Node node = getNode(dicId);
		return null==node?"":node.getKey();
	}
	
	/**
	 * 获取指定节点
	 * 
	 * @param dicId   当前节点所属的字典id
	 * @param nodeId  当前点击节点   dicId为空时，在所有字典中查找该节点
	 * @return
	 */
	private Node getNode(String dicId,String nodeId) {
		Node node = null;
		// An empty or null dicId means searching every dictionary, after loading them all if the
		// cache is empty; the first dictionary that holds the id wins, in the map's iteration
		// order.
		if(!StringUtils.isNotEmpty(dicId)){
			if(null == dicCache || 0 == dicCache.size()){
				load();
			}
			for (Map.Entry<String, Map<String, Node>> entry : dicCache.entrySet()) {
				if(null != entry.getValue().get(nodeId)){
					node = entry.getValue().get(nodeId);
					break;
				}
			}
		}else {
			node = getMap(dicId).get(nodeId);
		}
		return node;
	}

	/**
	 * 获取根节点
	 * 
	 * @param dicId
	 * @return
	 */
	public Node getNode(String dicId) {
		Map<String, Node> nodeMap = getMap(dicId);
		// Only the first node in row order is used. The loop climbs pid links until the parent is
		// not in this dictionary, so rows C(pid B), B(pid A), A(pid 0) return A.
		for (Map.Entry<String, Node> entry : nodeMap.entrySet()) { // 只取第一个节点
			Node node = entry.getValue(); // 获取第一个childNode
			/** 循环获取根节点,当前分支最外层的根节点 **/
			while (null != nodeMap.get(node.getParentKey())) { 
				node = nodeMap.get(node.getParentKey());
			}
			return node;
		}
		return null;
	}

	/**
	 * 获取字典缓存
	 * 
	 * @param key
	 * @return
	 */
	private Map<String, Node> getMap(String key) {
		// Loads just this dictionary on first use; later calls read the cached map until load
		// replaces it.
		if(null == dicCache.get(key)) {
			put(repDictService.getByKey(key));
		}
		return dicCache.get(key);
	}
	
	
	/**
	 * 获取系统参数表中指定类型的默认字典项
	 * 
	 * @param type
	 * @return
	 */
	public RepDict getDefaultDic(String type) {
		List<RepDict> repDicts = repDictService.getDictByType(type);
		RepDict dic = null == repDicts || repDicts.isEmpty()?null:repDicts.get(0);
		return dic;
	}
	
	/**
	 * 递归带出所有的子节点
	 * 
	 * @param node
	 * @param level 0 递归获取所有下级节点，否则只获取直接子节点
	 * @return
	 */
	private static List<String> recursive(Node node, int level) {
		List<String> nodes = new ArrayList<String>();
		if (null != node.getChildren()) {
			// A child's descendants are added before the child itself. For A with child B and
			// grandchild C, level 0 gives [C, B] and any other level gives [B].
			for (Node n : node.getChildren()) {
				//level为0时递归获取下级节点
				if (null != n.getChildren() && 0 == level) {
					nodes.addAll(recursive(n, level));
				}
				nodes.add(n.getKey());
			}
		}
		return nodes;
	}
	
	/**
	 * 递归带出所有的子节点
	 * 
	 * @param node
	 * @param level 0 递归获取所有下级节点，否则只获取直接子节点
	 * @return
	 */
	private static Map<String,String> recursiveTree(Node node, int level) {
		Map<String,String> nodes = new LinkedHashMap<String,String>();
		if (null != node.getChildren()) {
			// Same walk as recursive but keeps each node's name; the LinkedHashMap holds that
			// descendants-first order, and a repeated key keeps its first position with the latest
			// name.
			for (Node n : node.getChildren()) {
				//level为0时递归获取下级节点
				if (null != n.getChildren() && 0 == level) {
					nodes.putAll(recursiveTree(n, level));
				}
				nodes.put(n.getKey(), n.getValue());
			}
		}
		return nodes;
	}

	/**
	 * 返回指定节点及其子节点的key
	 * 
	 * @param dicId  指定字典ID
	 * @param curNodeId 指定节点ID
	 * @param level    	0 递归获取所有下级节点，否则只获取直接子节点
	 * @return
	 */
	public List<String> getChildren(String dicId,String curNodeId, int level) {
		Node node = getNode(dicId,curNodeId);
		if (null == node) {
			return new ArrayList<String>();
		}
		List<String> keys = recursive(node, level);
		// The start node's key is added last, so the example tree gives [C, B, A]; an unknown node
		// gives an empty list.
		keys.add(node.getKey() + "");
		return keys;
	}
	
	/**
	 * 返回指定节点及其子节点的key和名称
	 * 
	 * @param dicId  指定字典ID
	 * @param curNodeId 指定节点ID
	 * @param level    	0 递归获取所有下级节点，否则只获取直接子节点
	 * @return
	 */
	public Map<String,String> getChildrens(String dicId,String curNodeId, int level) {
		Node node = getNode(dicId,curNodeId);
		if (null == node) {
			return new LinkedHashMap<String,String>();
		}
		Map<String,String> nodes = recursiveTree(node, level);
		nodes.put(node.getKey() + "",node.getValue());
		return nodes;
	}

	
	/**
	 * 根据子节点ID获取对应数据字典ID
	 * 
	 * @param nodeId
	 * @return
	 */
	public String getDicId(String nodeId) {
		String dicId = "";
		// An empty cache triggers a full load first; "" is returned when no dictionary contains
		// the node.
		if(null == dicCache || 0 == dicCache.size()){
			load();
		}
		for (Map.Entry<String, Map<String, Node>> entry : dicCache.entrySet()) {
			if(null != entry.getValue().get(nodeId)){
				dicId = entry.getKey();
				break;
			}
		}
		return dicId;
	}

	@Override
	public void load() {
		lock.lock();
		try {
			List<RepDict> dics = repDictService.getDicts();
			// loaded gets only the keys whose put succeeded, so after the loop a dictionary that
			// failed this time is dropped from the cache as well.
			Set<String> loaded = new HashSet<String>();
			for (RepDict dic : dics) {
				// Each dictionary has its own try, so a failing SQL or data source is logged and
				// the next dictionary still loads.
				try {
					//针对普通SQL加载树形字典信息
					put(dic);
					loaded.add(dic.getKey() + "");
				} catch (Exception e) {
					logger.error("dic error!message:["+e.getMessage()+"],key:"+dic.getKey()+",sql:"+dic.getSql());
				}
			} 
			// 逐个替换后去掉未加载的字典，读取方不会遇到清空的缓存
			dicCache.keySet().retainAll(loaded);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			lock.unlock();
		}
	}


	/**
	 * 树形缓存统一定格如下（树形格式） setValue 格式：{key-node,value-node{id=xxx,name=xxx}}
	 * @param dic
	 */
	private void put(RepDict dic) {
	
		// ConnectionUtil.init receives this dictionary's driver, URL and credentials before
		// selectList runs the dictionary SQL.
		DataSourceEntity dataSourceEntity = dataSourceService.getDataSourceByCode(dic.getDsCode());
		ConnectionUtil.init(dataSourceEntity.getDsdriver(),dataSourceEntity.getDsurl(),
				dataSourceEntity.getUsername(), dataSourceEntity.getUserpwd());
		List<Map<String, Object>> list = JdbcUtil.selectList(dic.getSql(), new Object[0]);
		Map<String, Node> nodeMap = new LinkedHashMap<String,  Node>();
		for (Map<String, Object> map : list) {
			Node node = new Node();
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				switch (entry.getKey()) {
				case ID:
					node.setKey(String.valueOf(entry.getValue()));
					break;
				case PID:
					node.setParentKey(String.valueOf(entry.getValue()));
					break;
				case NAME:
					node.setValue(String.valueOf(entry.getValue()));
					break;
				default:
					node.getProps().put(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
			// Nodes are keyed by id, so a repeated id replaces the earlier node in the same
			// position.
			nodeMap.put(node.getKey(), node);
		}
		
		// 分配节点父子关系
		for (Map.Entry<String, Node> entry : nodeMap.entrySet()) {
			Node node = entry.getValue(); 
			// A node whose pid matches no id in the same result stays a root; getNode(dicId)
			// climbs up to such a node.
			if(null !=  nodeMap.get(node.getParentKey())){
				nodeMap.get(node.getParentKey()).appendChild(node);
			}
		}
		dicCache.put(dic.getKey() + "", nodeMap);
	
	}

	@Override
	public String getCacheName() {
		return "REPORT系统字典缓存";
	}

	public static Map<String, Map<String, Node>> getDicCache() {
		// Returns the live static map, so any change made through it reaches every reader.
		return dicCache;
	}

}
