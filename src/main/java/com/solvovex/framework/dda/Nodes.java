/*
 * A plain holder for one parsed XML element: tag name, text, attribute map and child nodes, each
 * stored and returned as given with no copying or checks.
 */
package com.solvovex.framework.dda;

import java.util.List;
import java.util.Map;

/**
 *  XML节点对象：标签名、文本值、属性和子节点（无子节点时为null）
 */
public class Nodes {
	private String tagName;
	private String value;
	private Map<String, String> attributes;
	private List<Nodes> subNodes;

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public List<Nodes> getSubNodes() {
		return subNodes;
	}

	public void setSubNodes(List<Nodes> subNodes) {
		this.subNodes = subNodes;
	}
}
