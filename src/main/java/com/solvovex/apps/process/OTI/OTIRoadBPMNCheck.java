/*
 * Validates a BPMN process graph and gives every element a path ID (rid). It then either reports
 * the first rule that is broken or returns how parallel branching and gathering gateways pair up.
 * Both public methods parse the BPMN text into one component table through OTIBPMNUtil. They
 * retype the type-3 gateways as branching (30) or gathering (31) with makeParallelGatewaytDs, then
 * walk the graph depth-first from the top-level start event using a stack. During the walk setRid
 * stamps each element's rid and flags conflicts, while a second stack pairs each gathering gateway
 * with the most recently opened branching one. getComponentRoad adds checks for reachability, end
 * events and task exits; analyseBPMNToTree instead returns a parent/child tree of roads, gateways
 * and user tasks.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.LinkedList;

public class OTIRoadBPMNCheck
{
	/**
	 * Returns a DataObject holding elementid and msg for the first problem it finds, or, when
	 * every check passes, the gateway pair table under parallelGatewaytDs; callers test for the
	 * msg key. Path IDs follow one scheme: the main path uses the start event's ID, each branch
	 * uses the ID of the flow leaving the branching gateway, and a gathering gateway returns to
	 * the main rid. Example: S leads to G, whose flows L1 and L2 reach tasks A and B, both ending
	 * in J; A gets rid L1, B gets L2, and J gets S.
	 */
	public DataObject getComponentRoad(String bpmn) throws AppException
	{
		// Holds one row per matched branching/gathering pair, added only by
		// registerParralGatherGateway when a gathering gateway is processed.
		DataStore parallelGatewaytDs = new DataStore();
		DataObject result = new DataObject();
		DataStore componentDs = OTIBPMNUtil.makeComponentDs(bpmn);
		
		// 识别分支路由与汇聚路由
		result = makeParallelGatewaytDs(componentDs);
		if(result.containsKey("msg"))
		{
			return result;
		}
		
		// The start event is the first type-0 row without a parentcmiid; its ID becomes the
		// main-path rid that end events and task predecessors are compared against later.
		DataStore startvds = componentDs.findAll(" type == 0 and parentcmiid == null");
		String startid = startvds.getString(0, "id"); // 开始事件元素ID

		// 获取开始事件元素ID的行号
		int startrow = componentDs.find("id == " + startid);
		// 对开始事件的rid属性赋值
		componentDs.put(startrow, "rid", startid);
		// listGateway holds branching gateways still waiting for their gathering partner, so the
		// innermost open branch pairs first; listComponent is the walk stack; bpmnTree records
		// each branch road under its parent rid.
		LinkedList<String> listGateway = new LinkedList<String>();
		LinkedList<String> listComponent = new LinkedList<String>();
		DataStore bpmnTree = new DataStore();
		listComponent.push(startid);
		bpmnTree.put(0, "id", startid);
		bpmnTree.put(0, "pid", "");

		while (!listComponent.isEmpty())
		{
			// Pushing to and popping from the head of the list makes this a depth-first walk.
			String id = listComponent.pop();
			// 如果未找到元素行号，直接退出循环，表示该流程不能走完
			int row = componentDs.find(" id == " + id);
			if (row == -1)
			{
				// A missing element ends the whole walk; anything not stamped yet is caught by the
				// unreachable check after the loop.
				break;
			}
			int type = componentDs.getInt(row, "type");// 当前元素类型
			String rid = componentDs.getString(row, "rid");// 当前元素的路径ID

			// Marks the element as visited so later flows reaching it do not push it again; its
			// rid is still compared with each new arrival inside setRid.
			componentDs.put(row, "nextanalysised", "1");

			// 如果当前是路线，从路线找到下一个元素，并给下一个元素赋长路径ID
			if (type == 6)
			{
				String lienToId = componentDs.getString(row, "toid");
				int lienTorow = componentDs.find(" id == " + lienToId);
				String lienToAnalysised = componentDs.getString(lienTorow, "nextanalysised");
				int lienTotype = componentDs.getInt(lienTorow, "type");// 下一个元素类型

				// A flow entering a gathering gateway carries a branch rid. The tree row for that
				// branch supplies its parent rid, which is the value the gateway should receive.
				// An unknown rid or an empty parent means the flow is not inside any branch.
				if (lienTotype == 31) // 如果下一个节点是汇聚路由，则将并行路由存入的路径ID向下传递
				{
					int pNodeRow = bpmnTree.find("id == " + rid);
					if (pNodeRow == -1)
					{
						result.put("elementid", lienToId);
						result.put("msg", "并行路由没有成对使用。");
						return result; // 提示该流程不符合并行标准
					}
					String p_rid = bpmnTree.getString(pNodeRow, "pid");
					if ("".equals(p_rid))
					{
						result.put("elementid", lienToId);
						result.put("msg", "并行路由没有成对使用。");
						return result; // 提示该流程不符合并行标准
					}
					// setRid reports a conflict if the target already holds a different rid, so a
					// gateway reached from two different outer paths is rejected here.
					result = setRid(componentDs, lienToId, p_rid);
				}
				else
				{
					result = setRid(componentDs, lienToId, rid);
				}

				if (result.containsKey("msg"))
				{
					return result;
				}

				if (!"1".equals(lienToAnalysised))
				{
					listComponent.push(lienToId);
				}
			}
			else if (type == 30)
			{
				// 从出度路径出发，以每条路径自身的ID作为路径ID传递下去
				DataStore tempPG = componentDs.findAll("fromid == " + id + " and type == 6");
				// Each outgoing flow starts its own branch: its rid is its own ID, and the tree
				// links it to the gateway's incoming rid so the gathering step can climb back up.
				for (int i = 0; i < tempPG.rowCount(); i++)
				{
					String lineid = tempPG.getString(i, "id");
					String lienAnalysised = tempPG.getString(i, "nextanalysised");

					result = setRid(componentDs, lineid, lineid);

					if (result.containsKey("msg"))
					{
						return result;
					}

					if (!"1".equals(lienAnalysised))
					{
						listComponent.push(lineid);
					}

					// 向树形结构中插入一条数据
					bpmnTree.put(bpmnTree.rowCount(), "id", lineid);
					bpmnTree.put(bpmnTree.rowCount() - 1, "pId", rid);
				}
				// The gateway is pushed after its flows are stacked, so it is still open on
				// listGateway when a branch reaches the gathering gateway.
				listGateway.push(id);
			}
			else if (type == 31)
			{
				// A gathering gateway with no open branching gateway means the pair is unbalanced
				// along this walk.
				if (listGateway.isEmpty())
				{
					result.put("elementid", id);
					result.put("msg", "并行路由没有成对使用。");
					return result;
				}
				String lienInRoadStartId = listGateway.pop(); // 分支路由的元素ID
				int lienInRoadStartRow = componentDs.find(" id == " + lienInRoadStartId); // 获取分支路由元素
																							// ID
																							// 的行号
				String preComponentRid = componentDs.getString(lienInRoadStartRow, "rid");// 获得分支路由的路径ID
				String preComponentId = componentDs.getString(lienInRoadStartRow, "id");// 获得分支路由的元素ID
				// 给本元素赋路径ID
				componentDs.put(row, "rid", preComponentRid);
				// Fails if either gateway is already paired with another gateway, or if their
				// out-degree and in-degree differ.
				result = registerParralGatherGateway(preComponentId, id, parallelGatewaytDs, componentDs);
				if (result.containsKey("msg"))
				{
					return result;
				}

				// 从出度路径出发，找到下一个元素，用当前元素原有的路径ID传递下去
				DataStore tempPG = componentDs.findAll("fromid == " + id + " and type == 6");
				// Outgoing flows take rid, which is the value read when this gateway was popped,
				// not the preComponentRid just stored on the row.
				for (int i = 0; i < tempPG.rowCount(); i++)
				{
					String lineid = tempPG.getString(i, "id");
					String lienAnalysised = tempPG.getString(i, "nextanalysised");

					result = setRid(componentDs, lineid, rid);

					if (result.containsKey("msg"))
					{
						return result;
					}
					if (!"1".equals(lienAnalysised))
					{
						listComponent.push(lineid);
					}
				}
			}
			else
			{
				// 从当前元素的出度开始遍历，将其下出度流程的终端节点赋予路径ID
				DataStore tempOther = componentDs.findAll("fromid == " + id + " and type == 6");
				// Ordinary elements, such as the start event and user tasks, pass their own rid
				// unchanged to every outgoing flow.
				for (int i = 0; i < tempOther.rowCount(); i++)
				{
					String tempid = tempOther.getString(i, "id");
					String analysised = tempOther.getString(i, "nextanalysised");

					result = setRid(componentDs, tempid, rid);

					if (result.containsKey("msg"))
					{
						return result;
					}

					if (!"1".equals(analysised))
					{
						listComponent.push(tempid);
					}
				}
			}
		}
		
		// 判断是否流程图中存在不可达任务
		int cannotReachRow = componentDs.find(" rid == null");
		// Any element still without a rid after the walk was never reached from the start event;
		// only the first such row is reported, by its name when it has one.
		if (cannotReachRow != -1)
		{
			String cannotReachName = componentDs.getString(cannotReachRow, "name");
			String cannotReachid = componentDs.getString(cannotReachRow, "id");
			result.put("elementid", cannotReachid);
			if (cannotReachName == null || cannotReachName.equals(""))
			{
				result.put("msg", "任务不可到达。");
			}
			else
			{
				result.put("msg", "任务【" + cannotReachName + "】不可到达。");
			}
			return result;
		}

		// 判断结束任务是否存在于并行路由之中
		// 查找元素表中是否存在结束事件
		DataStore endEventDs = componentDs.findAll(" type == 8 ");

		// 循环判断每个结束事件
		for (int i = 0; i < endEventDs.size(); i++)
		{
			// 通过ID找到该结束事件所在的行
			String endEventId = endEventDs.getString(i, "id");
			// An end event whose rid is not the main path is an error. The message names the
			// type-1 tasks directly before it that sit on a branch, or falls back to a generic
			// message when there are none.
			int endEventRow = componentDs.find("id == " + endEventId);
			// 找到该结束事件的路径ID
			String endEventRid = componentDs.getString(endEventRow, "rid");

			// 如果该事件的路径ID不为开始事件ID，即不在主路径当中
			if (!endEventRid.equals(startid))
			{
				// 通过ID，向前遍历找到最近的任务节点，判断该任务节点是否在主路径当中
				DataStore flowds = componentDs.findAll("toid == " + endEventId + " and type == 6");
				// Collects the names of preceding user tasks whose rid is not the main path, for
				// example 【A】【B】; predecessors that are not user tasks are ignored.
				String labelString = "";
				for (int j = 0; j < flowds.size(); j++)
				{
					// 找到前一个节点
					String fromid = flowds.getString(j, "fromid");
					// 根据前一个节点ID找到前一个节点所在的行号
					int row = componentDs.find("id == " + fromid + " and type == 1 ");
					if (row >= 0)
					{
						// 找到前一个节点的路径ID
						String rid_fromcomponent = componentDs.getString(row, "rid");
						// 判断前一个节点的路径ID是否标识主路径
						if (!rid_fromcomponent.equals(startid))
						{
							// 如果前一个节点不在主路径上，记录返回信息
							String name = componentDs.getString(row, "name");
							labelString = labelString + "【" + name + "】";
						}
					}
				}

				// 循环结束，如果存在在并行路由中的任务，则返回错误信息
				if (labelString.equals(""))
				{
					result.put("elementid", endEventId);
					result.put("msg","结束任务不能在并行路由内部使用。");
					return result;
				}
				else
				{
					result.put("elementid", endEventId);
					result.put("msg", labelString + "后不能有结束任务。");
					return result;
				}

			}
		}
		
		// Runs only after all the graph checks pass, so its messages never hide a path error.
		result = checkTPAndFlow(componentDs);
		if(result.containsKey("msg"))
		{
			return result;
		}
		
		result.put("parallelGatewaytDs", parallelGatewaytDs);
		return result;
	}
	
	/**
	 * Each user task needs at least one outgoing flow, and when it has several, every one of them
	 * must be named. A task with no exit records its error and breaks out, so only the first such
	 * task is reported; an unnamed flow returns at once.
	 */
	private DataObject checkTPAndFlow(DataStore componentDs) throws AppException
	{
		DataStore tpds = componentDs.findAll("type == 1");
		DataStore lineds = componentDs.findAll("type == 6");
		DataObject result = new DataObject();
		
		for(int i = 0; i < tpds.size(); i++)
		{
			String eleId = tpds.getString(i, "id");
			String tplabel = tpds.getString(i, "name");
			
			DataStore tpSourceLine = lineds.findAll("fromid == " + eleId);
			if(tpSourceLine == null || tpSourceLine.rowCount() == 0)
			{
				result.put("elementid", eleId);
				result.put("msg", "【" + tplabel + "】后没有出路，请在流程图中为该任务添加出路。");
				break;
			}
			else if(tpSourceLine.rowCount() > 1)
			{
				for(int j = 0; j < tpSourceLine.rowCount(); j++)
				{
					String linelabel = tpSourceLine.getString(j, "name");
					String lineid = tpSourceLine.getString(j, "id");
					if(linelabel == null || linelabel.equals(""))
					{
						result.put("elementid", lineid);
						result.put("msg", "路径没有名称，该路径的起始任务后有多条出路，必须为每一条出路配置名称。");
						return result;
					}
				}
			}
		}
		
		return result;
	}

	// 并行路由登记函数，登记分支路由与汇聚路由的配对关系，出错时返回错误信息
	private DataObject registerParralGatherGateway(String branchingGateID, String gatherGateID, DataStore parallelGatewaytDs,
			DataStore componentDs) throws AppException
	{
		// An exact existing pair is accepted silently, so reaching the same gathering gateway
		// again adds nothing. The degree counts include every row whose fromid or toid matches,
		// not only type-6 flows. Example: a branching gateway with 2 exits and a gathering gateway
		// with 2 entries are stored with outindegree 2; 2 against 3 is rejected.
		DataObject result = new DataObject();
		int row = parallelGatewaytDs.find("branchinggateid == " + branchingGateID + " and gathergateid == " + gatherGateID);
		if (row == -1)
		{
			int rowB = parallelGatewaytDs.find("branchinggateid == " + branchingGateID);

			if (rowB != -1)
			{
				result.put("elementid", branchingGateID);
				result.put("msg", "分支路由的配对路由不唯一。");
			}
			else
			{
				int rowG = parallelGatewaytDs.find("gathergateid == " + gatherGateID);
				if (rowG != -1)
				{
					result.put("elementid", gatherGateID);
					result.put("msg", "汇聚路由的配对路由不唯一。");
				}
				else
				{
					int outdegree = componentDs.findAll(" fromid == " + branchingGateID).size();
					int indegree = componentDs.findAll(" toid == " + gatherGateID).size();
					if (outdegree != indegree)
					{
						result.put("elementid", branchingGateID);
						result.put("msg", "分支路由和汇聚路由的出入度不相等。");
					}
					else
					{
						DataObject temp = new DataObject();
						temp.put("branchinggateid", branchingGateID);
						temp.put("gathergateid", gatherGateID);
						temp.put("outindegree", indegree);
						parallelGatewaytDs.addRow(temp);
					}
				}
			}
		}
		return result;
	}

	// 将路由元素标记为分支路由或汇聚路由，出错时返回错误信息
	private DataObject makeParallelGatewaytDs(DataStore componentDs) throws AppException
	{
		// Each failed check breaks out of the loop, so only the first faulty gateway is reported
		// and any later gateways keep type 3. The new types are written into the caller's
		// componentDs. Example: 1 in and 3 out becomes 30; 3 in and 1 out becomes 31; 2 in and 2
		// out is rejected.
		DataObject result = new DataObject();

		DataStore exclusiveGateway = componentDs.findAll("type == 3"); // 将路由元素全部找出来
		DataStore line = componentDs.findAll("type == 6"); // 获取所有路径

		// 循环检查路由
		for (int i = 0; i < exclusiveGateway.size(); i++)
		{
			// 获取路由ID
			String id = exclusiveGateway.getString(i, "id");

			// 从路由为起点的路径
			DataStore fromid = line.findAll(" fromid == " + id);
			// 如果路由不能走出去，准备报错
			if (fromid == null || fromid.rowCount() == 0)
			{
				result.put("elementid", id);
				result.put("msg", "并行路由没有出路。");
				break;
			}

			// 以路由为终点的路径
			DataStore toid = line.findAll(" toid == " + id);
			// 如果路径中无法到达该路由，准备报错
			if (toid == null || toid.rowCount() == 0)
			{
				result.put("elementid", id);
				result.put("msg", "并行路由无法到达。");
				break;
			}

			// 只有一条转入路径和一条转出路径，不符合标准
			if (toid.rowCount() == 1 && fromid.rowCount() == 1)
			{
				result.put("elementid", id);
				result.put("msg", "并行路由不允许同时只有一条转入路径和一条转出路径。");
				break;
			}

			// 既有汇聚，也有分支，不符合标准
			if (fromid.size() > 1 && toid.size() > 1)
			{
				result.put("elementid", id);
				result.put("msg", "并行路由不允许既有汇聚也有分支。");
				break;
			}

			if (fromid.size() > 1)
			{
				componentDs.put(componentDs.find(" id == " + id), "type", 30);
			}
			else if (toid.size() > 1)
			{
				componentDs.put(componentDs.find(" id == " + id), "type", 31);
			}
		}
		return result;
	}

	// 给定 元素id 与路径id，为元素赋予路径ID
	private DataObject setRid(DataStore componentDs, String p_id, String p_rid) throws AppException
	{
		// An element counts as unassigned when its rid reads as the text "null". The first rid to
		// arrive is kept, and later arrivals must match it. On a mismatch the message depends on
		// the element's type (user task, end event or other); the result stays empty when nothing
		// conflicts.
		int row = componentDs.find("id == " + p_id);
		DataObject result = new DataObject();
		DataObject componentDO = componentDs.get(row);
		String rid = componentDO.getString("rid");

		// 判断当前元素的路径ID是否为null，如果为null，将路径ID赋值进去。
		if (rid.equals("null"))
		{
			componentDs.put(row, "rid", p_rid);
		}
		else
		{
			// 如果不为null，判断当前路径ID与之前传入的路径ID是否相等
			if (!rid.equals(p_rid))
			{
				// 如果不等，并且元素类型为用户任务，提示错误
				int type = componentDO.getInt("type");
				if (type == 1)
				{
					String name = componentDO.getString("name");
					result.put("elementid", p_id);
					result.put("msg", "【" + name + "】不允许既可以由并行路由分支内部转入，又可以由并行路由分支外部转入。");
				}
				else if (type == 8)
				{
					// 通过ID，向前遍历找到最近的任务节点，判断该任务节点是否在主路径当中
					DataStore flowds = componentDs.findAll("toid == " + p_id + " and type == 6");
					// The main-path rid is looked up again here in the same way as in
					// getComponentRoad, because it is not passed in.
					DataStore startvds = componentDs.findAll(" type == 0 and parentcmiid == null");
					String startid = startvds.getString(0, "id"); // 开始事件元素ID
					String labelString = "";
					for (int j = 0; j < flowds.size(); j++)
					{
						// 找到前一个节点
						String fromid = flowds.getString(j, "fromid");
						// 根据前一个节点ID找到前一个节点所在的行号
						int row_from = componentDs.find("id == " + fromid + " and type == 1 ");
						if (row_from >= 0)
						{
							// 找到前一个节点的路径ID
							String rid_fromcomponent = componentDs.getString(row_from, "rid");
							// 判断前一个节点的路径ID是否标识主路径
							if (!rid_fromcomponent.equals(startid))
							{
								// 如果前一个节点不在主路径上，记录返回信息
								String name = componentDs.getString(row_from, "name");
								labelString = labelString + "【" + name + "】";
							}
						}
					}

					// 循环结束，如果存在在并行路由中的任务，则返回错误信息
					if (labelString.equals(""))
					{
						result.put("elementid", p_id);
						result.put("msg", "流程图中并行路由不封闭。");
					}
					else
					{
						result.put("elementid", p_id);
						result.put("msg", labelString + "后不能有结束任务。");
					}
				}
				else
				{
					result.put("elementid", p_id);
					result.put("msg", "流程图中并行路由不封闭。");
				}
			}
		}

		return result;

	}
	
	/**
	 * Repeats the walk without collecting errors: the results of makeParallelGatewaytDs and setRid
	 * are ignored, and only a flow into a gathering gateway outside any branch throws
	 * AppException. Tree rows carry id, pId, type (road, parallelGateway or userTask) and name. A
	 * branching gateway hangs under the rid it was reached on, and each of its roads hangs under
	 * the gateway.
	 */
	public DataStore analyseBPMNToTree(String bpmn) throws AppException
	{
		DataStore componentDs = OTIBPMNUtil.makeComponentDs(bpmn);
		
		// 识别分支路由与汇聚路由
		makeParallelGatewaytDs(componentDs);
		
		DataStore startvds = componentDs.findAll(" type == 0 and parentcmiid == null");
		String startid = startvds.getString(0, "id"); // 开始事件元素ID

		// 获取开始事件元素ID的行号
		int startrow = componentDs.find("id == " + startid);
		// 对开始事件的rid属性赋值
		componentDs.put(startrow, "rid", startid);
		LinkedList<String> listGateway = new LinkedList<String>();
		LinkedList<String> listComponent = new LinkedList<String>();
		DataStore bpmnTree = new DataStore();
		listComponent.push(startid);
		bpmnTree.put(0, "id", startid);
		bpmnTree.put(0, "pId", "");
		bpmnTree.put(0, "type", "road");
		bpmnTree.put(0, "name", "");

		while (!listComponent.isEmpty())
		{
			String id = listComponent.pop();
			// 如果未找到元素行号，直接退出循环，表示该流程不能走完
			int row = componentDs.find(" id == " + id);
			if (row == -1)
			{
				break;
			}
			int type = componentDs.getInt(row, "type");// 当前元素类型
			String rid = componentDs.getString(row, "rid");// 当前元素的路径ID

			componentDs.put(row, "nextanalysised", "1");

			// 如果当前是路线，从路线找到下一个元素，并给下一个元素赋长路径ID
			if (type == 6)
			{
				String lienToId = componentDs.getString(row, "toid");
				int lienTorow = componentDs.find(" id == " + lienToId);
				String lienToAnalysised = componentDs.getString(lienTorow, "nextanalysised");
				int lienTotype = componentDs.getInt(lienTorow, "type");// 下一个元素类型
				String name = componentDs.getString(lienTorow, "name");

				if (lienTotype == 31) // 如果下一个节点是汇聚路由，则将并行路由存入的路径ID向下传递
				{
					int pNodeRow = bpmnTree.find("id == " + rid);
					if (pNodeRow == -1)
					{
						throw new AppException(""); // 提示该流程不符合并行标准
					}
					String p_rid = bpmnTree.getString(pNodeRow, "pid");// 父ID
					String p_type = bpmnTree.getString(pNodeRow, "type");
					// When the row found for the rid is a road, the lookup climbs one more level
					// and takes that parent's parent ID instead.
					if(p_type.equals("road")){
						pNodeRow = bpmnTree.find("id == " + p_rid);
						p_rid = bpmnTree.getString(pNodeRow, "pid");// 父ID
					}
					if ("".equals(p_rid))
					{
						throw new AppException(""); // 提示该流程不符合并行标准
					}
					setRid(componentDs, lienToId, p_rid);

					if (!"1".equals(lienToAnalysised))
					{
						listComponent.push(lienToId);
					}
				}
				else if (lienTotype == 30)
				{
					setRid(componentDs, lienToId, rid);

					// Branching gateways and user tasks get a tree row only on their first
					// arrival, placed under the rid of the flow that reached them; other target
					// types get a rid but no tree row.
					if (!"1".equals(lienToAnalysised))
					{
						// 向树形结构中插入一条数据
						bpmnTree.put(bpmnTree.rowCount(), "id", lienToId);
						bpmnTree.put(bpmnTree.rowCount() - 1, "pId", rid);
						bpmnTree.put(bpmnTree.rowCount() - 1, "type", "parallelGateway");
						bpmnTree.put(bpmnTree.rowCount() - 1, "name", "并行路由");
						listComponent.push(lienToId);
					}
				}
				else if(lienTotype == 1)
				{
					setRid(componentDs, lienToId, rid);

					if (!"1".equals(lienToAnalysised))
					{
						// 向树形结构中插入一条数据
						bpmnTree.put(bpmnTree.rowCount(), "id", lienToId);
						bpmnTree.put(bpmnTree.rowCount() - 1, "pId", rid);
						bpmnTree.put(bpmnTree.rowCount() - 1, "type", "userTask");
						bpmnTree.put(bpmnTree.rowCount() - 1, "name", name);
						listComponent.push(lienToId);
					}
				}
			}
			else if (type == 30)
			{
				// 从出度路径出发，以每条路径自身的ID作为路径ID传递下去
				DataStore tempPG = componentDs.findAll("fromid == " + id + " and type == 6");
				for (int i = 0; i < tempPG.rowCount(); i++)
				{
					String lineid = tempPG.getString(i, "id");
					String lienAnalysised = tempPG.getString(i, "nextanalysised");

					// Here each road's parent is the gateway ID itself, whereas getComponentRoad
					// links the road to the gateway's rid.
					setRid(componentDs, lineid, lineid);

					if (!"1".equals(lienAnalysised))
					{
						// 向树形结构中插入一条数据
						bpmnTree.put(bpmnTree.rowCount(), "id", lineid);
						bpmnTree.put(bpmnTree.rowCount() - 1, "pId", id);
						bpmnTree.put(bpmnTree.rowCount() - 1, "type", "road");
						bpmnTree.put(bpmnTree.rowCount() - 1, "name", "");
						listComponent.push(lineid);
					}
				}
				listGateway.push(id);
			}
			else if (type == 31)
			{
				// Pairs with the most recently opened branching gateway; this method does not
				// register gateway pairs.
				String lienInRoadStartId = listGateway.pop(); // 分支路由的元素ID
				int lienInRoadStartRow = componentDs.find(" id == " + lienInRoadStartId); // 获取分支路由元素
																							// ID
																							// 的行号
				String preComponentRid = componentDs.getString(lienInRoadStartRow, "rid");// 获得分支路由的路径ID
				// 给本元素赋路径ID
				componentDs.put(row, "rid", preComponentRid);

				// 从出度路径出发，找到下一个元素，用当前元素原有的路径ID传递下去
				DataStore tempPG = componentDs.findAll("fromid == " + id + " and type == 6");
				for (int i = 0; i < tempPG.rowCount(); i++)
				{
					String lineid = tempPG.getString(i, "id");
					String lienAnalysised = tempPG.getString(i, "nextanalysised");

					setRid(componentDs, lineid, rid);

					if (!"1".equals(lienAnalysised))
					{
						listComponent.push(lineid);
					}
				}
			}
			else
			{
				// 从当前元素的出度开始遍历，将其下出度流程的终端节点赋予路径ID
				DataStore tempOther = componentDs.findAll("fromid == " + id + " and type == 6");
				for (int i = 0; i < tempOther.rowCount(); i++)
				{
					String tempid = tempOther.getString(i, "id");
					String analysised = tempOther.getString(i, "nextanalysised");

					setRid(componentDs, tempid, rid);

					if (!"1".equals(analysised))
					{
						listComponent.push(tempid);
					}
				}
			}
		}
		
		// The tree is returned whether or not the walk finished; the rids remain only in the local
		// component table.
		return bpmnTree;
	}
}
