/*
 * Parses XML, from a file or from a string, into a tree of Nodes objects. Each element's tag name,
 * text and attributes are copied into its own Nodes, and formNodeTree recurses through child
 * elements. Both read methods fill and return the single Nodes object held by the instance, so
 * reading twice with one parser overwrites the earlier result.
 */
package com.solvovex.framework.dda;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 *  解析XML文件的类
 */

public class XmlParser {
	/**
	 * Returned by both read methods, so callers share this one instance with the parser.
	 */
	private Nodes nodes = new Nodes();//最上层根节点对象
	private String fileName;//要解析的文件名

	public XmlParser() {
	}

	/**
	 *  构造方法：创建要解析xml文件的对象
	 * @param fileName xml文件路径
	 */
	public XmlParser(String fileName) {
		this.fileName = fileName;
	}

	/**
	 *  解析XML文件返回Nodes对象
	 * @return 最上层根节点对象
	 */

	public Nodes readXml() throws Exception {
		SAXReader sAXReader = new SAXReader();
		Document document = sAXReader.read(new File(fileName));
		Element root = document.getRootElement();
		addAttributes(root, nodes);
		formNodeTree(root, nodes);
		return nodes;
	}

	public Nodes readXmlByString(String xml) throws Exception {
		// 不解析外部实体和外部DTD
		SAXReader sAXReader = new SAXReader();
		sAXReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sAXReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		sAXReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// setFeature calls above throw a SAXException if the underlying parser does not support a
		// feature, and that propagates like any parse error.
		Document document = sAXReader.read(new StringReader(xml));
		Element root = document.getRootElement();
		addAttributes(root, nodes);
		formNodeTree(root, nodes);
		return nodes;
	}
	
	/**
	 * Depth-first: each child is filled and its subtree built before it is added, so the list
	 * keeps document order.
	 */
	private void formNodeTree(Element root, Nodes nodes) {
		List<Element> list = root.elements();
		List<Nodes> subNodes = null;
		// An element with no child elements gets null sub-nodes, not an empty list.
		if (list.size() > 0) {
			subNodes = new ArrayList<Nodes>();
			Iterator<Element> i = list.iterator();
			while (i.hasNext()) {
				Element element = (Element) i.next();
				Nodes subNode = new Nodes();
				addAttributes(element, subNode);
				formNodeTree(element, subNode);
				subNodes.add(subNode);
			}
		}
		nodes.setSubNodes(subNodes);
	}

	private void addAttributes(Element root, Nodes nodes) {
		String value = root.getText();
		nodes.setValue(value);
		String tagName = root.getName();
		nodes.setTagName(tagName);
		List<Attribute> list = root.attributes();
		// A TreeMap keeps attributes sorted by name regardless of their order in the XML.
		Map<String, String> attributes = new TreeMap<String, String>();
		Iterator<Attribute> i = list.iterator();
		while (i.hasNext()) {
			Attribute attribute = (Attribute) i.next();
			String name = attribute.getName();
			
			value = attribute.getValue();
			attributes.put(name, value);
		}
		nodes.setAttributes(attributes);
	}
}
