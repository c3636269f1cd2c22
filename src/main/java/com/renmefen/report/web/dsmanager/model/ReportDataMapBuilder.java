/*
 * Collects the nodes and links of a graph whose nodes fall into five categories, then turns them
 * into one JSON string. Callers fill the node lists through addNodes, or through the getters and
 * setters, and fill the link list through addLink, which drops duplicates. They call build once
 * the graph is complete. Node carries a name and a value, and Link carries a source string and a
 * target string. The constructor starts all six lists empty, and callers share them by reference
 * through the getters and setters.
 */
package com.renmefen.report.web.dsmanager.model;

import com.alibaba.fastjson.JSONObject;
import com.renmefen.common.base.CommonEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportDataMapBuilder {

    private List<Node> reports;

    private List<Node> items;

    private List<Node> indexSets;

    private List<Node> models;

    private List<Node> srcTables;

    private List<Link> links;

    /**
     * A graph node. isHasNode treats two nodes as the same when their names are equal, so value
     * plays no part in removing duplicates.
     */
    public static class Node{

        private String name;

        private String value;

        public Node(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * A directed edge. addLink compares source and target separately, so an edge from a to b and
     * one from b to a are both kept.
     */
    public static class Link{

        private String source;

        private String target;

        public Link(String source, String target) {
            this.source = source;
            this.target = target;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }
    }

    public ReportDataMapBuilder(){
        reports = new ArrayList<>();
        items = new ArrayList<>();
        indexSets = new ArrayList<>();
        models = new ArrayList<>();
        srcTables = new ArrayList<>();
        links = new ArrayList<>();
    }

    public List<Node> getReports() {
        return reports;
    }

    public void setReports(List<Node> reports) {
        this.reports = reports;
    }

    public List<Node> getItem() {
        return items;
    }

    public void setItem(List<Node> items) {
        this.items = items;
    }

    public List<Node> getIndexSets() {
        return indexSets;
    }

    public void setIndexSets(List<Node> indexSets) {
        this.indexSets = indexSets;
    }

    public List<Node> getModels() {
        return models;
    }

    public void setModels(List<Node> models) {
        this.models = models;
    }

    public List<Node> getSrcTables() {
        return srcTables;
    }

    public void setSrcTables(List<Node> srcTables) {
        this.srcTables = srcTables;
    }

    public List<Link> getLinks() {
        return links;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    /**
     * Picks the list by a case-sensitive match of type against four literals: "Item", "indexSet",
     * "models", "srcTables". Any other value leaves nodes as the fresh local list, so the node is
     * not held by the builder. Reports have no case here and are reached only through getReports
     * or setReports. A null type makes the switch throw NullPointerException.
     */
    public void addNodes(Node node, String type) {
        List<Node> nodes = new ArrayList<>();
        switch (type) {
            case "Item":
                nodes = items;
                break;
            case "indexSet":
                nodes = indexSets;
                break;
            case "models":
                nodes = models;
                break;
            case "srcTables":
                nodes = srcTables;
                break;
        }

        // Keeps the first node for each name. Adding name "A" with value "1" and then name "A"
        // with value "2" leaves only the first.
        if (!isHasNode(node, nodes)) {
            nodes.add(node);
        }
    }

    /**
     * Scans the list in order and compares names. If the given node's name is null, the equals
     * call throws NullPointerException.
     */
    public boolean isHasNode(Node node, List<Node> nodes) {
        for(Node temp : nodes){
            if(node.getName().equals(temp.getName())){
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every stored link. A link counts as a duplicate only when both its source and its
     * target equal those of one already stored.
     */
    public void addLink(Link link) {
        boolean flag = false;
        for (Link temp : links) {
            if (temp.getSource().equals(link.getSource()) && temp.getTarget().equals(link.getTarget())) {
                flag = true;
                break;
            }
        }
        if (!flag) {
            links.add(link);
        }
    }

    /**
     * Wraps each node list with a category label and puts the groups in a fixed order: data
     * tables, models, indexes, index codes (the items list), then reports. The result has a
     * "nodes" array of these five groups and a "links" array. fastjson writes each Node through
     * its getters as name and value, and each Link as source and target.
     */
    public String build(){
        CommonEntity srcTableData = new CommonEntity();
        srcTableData.put("category", "数据表");
        srcTableData.put("data", srcTables);

        CommonEntity modelData = new CommonEntity();
        modelData.put("category", "模型");
        modelData.put("data", models);

        CommonEntity indexSetData = new CommonEntity();
        indexSetData.put("category", "指标");
        indexSetData.put("data", indexSets);

        CommonEntity formulaData = new CommonEntity();
        formulaData.put("category", "指标代码");
        formulaData.put("data", items);

        CommonEntity reportData = new CommonEntity();
        reportData.put("category", "报表");
        reportData.put("data", reports);

        List<CommonEntity> allData = new ArrayList<>();
        allData.add(srcTableData);
        allData.add(modelData);
        allData.add(indexSetData);
        allData.add(formulaData);
        allData.add(reportData);

        Map<String, List> result = new HashMap<>();
        result.put("nodes", allData);
        result.put("links", this.links);
        return JSONObject.toJSONString(result);
    }
}
