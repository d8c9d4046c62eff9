/*
 * Finds a grid path in the A* manner over a blocking map derived from the game's tile data. Bit 0
 * of nMAP marks a blocked cell. startInit resets every node, seeds the open list with the start
 * and runs searchPath, which expands neighbours by the nMDir offsets until the goal becomes
 * current or the open list empties. result then follows father links from the goal and fills
 * Result with {x, y} byte pairs from the first step to the goal.
 */
package yc;

import java.lang.reflect.Array;
import java.util.Vector;

public class FindRound {

	/*    搜索方向的偏移量*/
	protected byte[][] nMDir;

	protected int[][] nMAP;

	protected Node[][] _node;

	Node current;

	Vector open, close, Result, C_drawObjs;
	byte _x1, _y1, _x2, _y2;
	
	protected Games find;

	// ///////////////////////////////////////////////////////////////////////////////////

	public FindRound(Games f, byte x1, byte y1, byte x2, byte y2, byte[][] nTDir, int w, int y) {
		this._x1 = x1;
		this._y1 = y1;
		this._x2 = x2;
		this._y2 = y2;
		find = f;
		
		nMDir = nTDir;
		// nMAP is indexed [row][column]; nodes store (column, row), and the byte loop counters
		// limit the grid to 127 per side.
		this.nMAP = new int[y][w];
		open = new Vector(10);
		close = new Vector(10);
		Result = new Vector();
		_node = new Node[nMAP.length][nMAP[0].length];
		for (byte i = 0; i < nMAP.length; i++) {
			for (byte j = 0; j < nMAP[0].length; j++) {
				_node[i][j] = new Node(null, j, i);
			}
		}

		current = new Node(null, x1, y1);
	}

	/*****地图初始化 ,1为障碍*/
	void setMapInit(int[][] nGameMap) {
		int nm;
		// The outermost rows and columns are skipped and keep whatever bits they already had.
		for (int i = 1; i < nGameMap.length - 1; i++)
			for (int j = 1; j < nGameMap[0].length - 1; j++) {
				// Uses the same tile-number decoding as BufferMap's map drawing, which shows
				// mapItem[nm - 2] as the image; here the low four bits of mapItem[nm - 1] mark the
				// tile as blocking.
				nm = ((nGameMap[i][j] >> find.mapInfo[1]) & find.nMask[0]) * 2;
				
				// 没有图块视为障碍
				if (nm < 2)
					nMAP[i][j] |= 1;
				// 图块属性低四位不为0视为障碍
				else if ((find.mapItem[nm - 1] & 0x0f) != 0)
					nMAP[i][j] |= 1;
			}
	}

	void setMap(int x, int y) {
		nMAP[y][x] |= 1;
	}

	void setClearMap(int x, int y) {
		nMAP[y][x] &= ~1;
	}

	void startInit(byte x1, byte y1, byte x2, byte y2, byte[][] nTDir) {
		Result.removeAllElements();
		open.removeAllElements();
		close.removeAllElements();

		this._x1 = x1;
		this._y1 = y1;
		this._x2 = x2;
		this._y2 = y2;
		nMDir = nTDir;
		for (byte i = 0; i < nMAP.length; i++) {
			for (byte j = 0; j < nMAP[0].length; j++) {
				_node[i][j].father = null;
				_node[i][j].x = j;
				_node[i][j].y = i;
				_node[i][j].in = 0;
			}
		}

		// The start is a fresh Node rather than the grid entry, so it has g = 0 and no father,
		// which is where result's walk stops.
		current = new Node(null, x1, y1);

		current.f = Integer.MAX_VALUE;
		addOpenNode(current);
		searchPath();
		result();
	}

	/// 查找结果
	void result() {
		Node node = _node[_y2][_x2];
		// If searchPath ended with the open list empty, the goal was never closed and Result stays
		// empty.
		if (_node[_y2][_x2].in != 2)
			return;
		while (node.father != null) {
			Result.insertElementAt(new byte[] { node.x, node.y }, 0);
			node = node.father;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////

	private void addOpenNode(Node node) {
		node.in = 1;
		if (open.size() == 0) {
			open.addElement(node);
			return;
		}
		// Only a node whose f does not exceed the current head goes to the front; any other is
		// appended. getLowestNode just returns the head.
		if (node.f <= ((Node) open.elementAt(0)).f) {
			open.insertElementAt(node, 0);
			return;
		}
		open.addElement(node);
	}

	public void searchPath() {
		Node node;
		// Node.in records each node's state: 0 unvisited, 1 in open, 2 in close.
		while (current.x != this._x2 || current.y != this._y2) {
			for (int i = 0; i < nMDir.length; i++) {
				byte x = (byte) (nMDir[i][0] + current.x);
				byte y = (byte) (nMDir[i][1] + current.y);
				if (x < 0 || x >= nMAP[0].length)
					continue;
				if (y < 0 || y >= nMAP.length)
					continue;

				if (x == current.x && y == current.y)
					continue;

				int walkable = (nMAP[y][x] >> 0) & 1;
				if (walkable == 1)
					continue;

				// 节点坐标
				node = _node[y][x];

				// 判断在close里
				if (node.in == 2)
					continue;

				if (node.in == 0) {
					node.in = 1;
					node.father = current;
					setFHG(node);
					addOpenNode(node);
				} else {
					Node father = node.father;
					node.father = current;
					int oldf = node.f;

					// 计算F = G+H
					setFHG(node);

					// Rerouting through current is kept only if it does not raise f; otherwise the
					// old father and scores are restored, and a kept node is reinserted into open.
					if (node.f > oldf) {
						node.father = father;
						setFHG(node);
					} else {
						open.removeElement(node);
						addOpenNode(node);
					}
				}
			}

			open.removeElement(current);

			// 如果没有找到终点(open列表已空), 退出循环
			if (open.size() == 0) {
				return;
			}

			close.addElement(current);
			current.in = 2;

			// 在open列表中查找具有最小F值的节点
			node = getLowestNode();

			// 设置最小F的节点为当前节点
			current = node;
		}

		// 把终点添加到close列表中
		if (current.in != 2) {
			current.in = 2;
			close.addElement(current);
		}
	}

	/**
	 * 在open列表中查找具有最小F值的节点
	 * 
	 * @return
	 */
	private Node getLowestNode() {
		return open.size() == 0 ? null : (Node) open.elementAt(0);
	}

	/**
	 * 设置G、F值
	 * 
	 * @param node
	 */
	private void setFHG(Node node) {
		int h;
		// h is the Manhattan distance to the goal: from (3, 4) to (6, 8) it is 3 + 4 = 7, giving f
		// = g + 7.
		h = Math.abs(Math.abs(node.x - _x2) + Math.abs(node.y - _y2));

		node.g = node.father.g + 1;

		node.f = node.g + h;
	}

	/**
	 * With del true, every list and grid reference is dropped, so the object cannot search again.
	 * Otherwise only the three vectors are emptied and trimmed, and the grids stay.
	 */
	void release(boolean del) {
		if (del) {
			open = null;
			close = null;
			Result = null;
			_node = null;
			current = null;
			nMDir = null;
			nMAP = null;
		} else {
			open.removeAllElements();
			open.trimToSize();
			close.removeAllElements();
			close.trimToSize();
			Result.removeAllElements();
			Result.trimToSize();
		}
	}

	class Node {
		byte in = 0;
		int f = 0;// (格子从起点A到终点)F = G + H
		int g = 0;// (格子从起点A)的代价
		byte x, y;

		Node father;

		public Node(Node father, byte x, byte y) {
			this.father = father;
			this.x = x;
			this.y = y;
		}

	}
}
