/*
 * Describes one formula node by its number, its parent node's number and its display name, all
 * fixed at construction. parentNode refers to another node by that node's number.
 */
package kd.sdk.sit.sitbp.common;

/**
 * 社保公式节点配置：节点编码、上级节点、节点名称
 */
public class SInsurFormulaEntity {

    private final String nodeNum;

    private final String parentNode;

    private final String nodeName;

    public SInsurFormulaEntity(String nodeNum, String parentNode, String nodeName) {
        this.nodeNum = nodeNum;
        this.parentNode = parentNode;
        this.nodeName = nodeName;
    }

    public String getNodeNum() {
        return nodeNum;
    }

    public String getParentNode() {
        return parentNode;
    }

    public String getNodeName() {
        return nodeName;
    }
}
