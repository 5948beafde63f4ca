/*
 * Stand-in for the host's Enter-key focus chain (com.sf.framework.util.ui.other.FocusLinks).
 */
package com.sf.framework.util.ui.other;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

/**
 * An ordered chain of inputs; {@link #next(Node)} gives the input after a given one.
 */
public class FocusLinks {

	private final List<Node> nodes = new ArrayList<>();

	/** Appends node to the chain. */
	public FocusLinks add(Node node) {
		if (node != null) {
			nodes.add(node);
		}
		return this;
	}

	/** Empties the chain. */
	public void clean() {
		nodes.clear();
	}

	/**
	 * The first input after current (wrapping to the start) that is on screen, visible and enabled;
	 * current itself if there is none.
	 */
	public Node next(Node current) {
		int at = nodes.indexOf(current);
		for (int k = 1; k <= nodes.size(); k++) {
			Node n = nodes.get(Math.floorMod(at + k, nodes.size()));
			if (n != current && focusable(n)) {
				return n;
			}
		}
		return current;
	}

	private static boolean focusable(Node n) {
		if (n.getScene() == null || n.isDisabled()) {
			return false;
		}
		for (Node p = n; p != null; p = p.getParent()) {
			if (!p.isVisible()) {
				return false;
			}
		}
		return true;
	}
}
