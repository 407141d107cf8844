package com.solvovex.framework.requestTrace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The call tree of one request, per thread. Between begin() and end() each startNode opens a
 * node under the node still open, and endNode closes it with its time in ms. Without begin()
 * both do nothing.
 */
public class CallStackTracer
{
	private static final ThreadLocal<Trace> TRACE = new ThreadLocal<Trace>();

	private static class Node
	{
		String nodeId;
		String parentNodeId;
		String className;
		String methodName;
		long startTime;
		long cost;
	}

	private static class Trace
	{
		final List<Node> nodes = new ArrayList<Node>();
		final LinkedList<Node> open = new LinkedList<Node>();
	}

	/** Starts an empty tree for the current thread. */
	public static void begin()
	{
		TRACE.set(new Trace());
	}

	public static void startNode(String className, String methodName)
	{
		Trace trace = TRACE.get();
		if (trace == null)
			return;
		Node node = new Node();
		node.nodeId = String.valueOf(trace.nodes.size() + 1);
		node.parentNodeId = trace.open.isEmpty() ? "" : trace.open.getFirst().nodeId;
		node.className = className;
		node.methodName = methodName;
		node.startTime = System.currentTimeMillis();
		trace.nodes.add(node);
		trace.open.addFirst(node);
	}

	/** Closes the innermost open node; with none open it does nothing. */
	public static void endNode()
	{
		Trace trace = TRACE.get();
		if (trace == null || trace.open.isEmpty())
			return;
		Node node = trace.open.removeFirst();
		node.cost = System.currentTimeMillis() - node.startTime;
	}

	/**
	 * Ends the trace of the current thread and gives its nodes as a JSON array of
	 * {nodeId, parentNodeId, className, methodName, cost}; the root has parentNodeId "".
	 */
	public static String end()
	{
		Trace trace = TRACE.get();
		TRACE.remove();
		JSONArray array = new JSONArray();
		if (trace != null)
		{
			for (Node node : trace.nodes)
			{
				Map<String, Object> json = new LinkedHashMap<String, Object>();
				json.put("nodeId", node.nodeId);
				json.put("parentNodeId", node.parentNodeId);
				json.put("className", node.className);
				json.put("methodName", node.methodName);
				json.put("cost", node.cost);
				array.put(new JSONObject(json));
			}
		}
		return array.toString();
	}
}
