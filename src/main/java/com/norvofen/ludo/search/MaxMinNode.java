/*
 * Max or min node of the search tree, scored by alpha-beta pruning over its children; a node with
 * no children goes to the evaluator. evaluate returns the node's value within the caller's window.
 * selectBestChild runs the same scan at the root, but also tracks which child produced the best
 * value.
 */
package com.norvofen.ludo.search;

import com.norvofen.ludo.Token;

public final class MaxMinNode extends Node<Snapshot>  {
    /**
     * Set by the parent from whether the snapshot's turn is the root's seat; the one-argument
     * constructor used for the root sets it to true.
     */
    private boolean isMaxNode;

    public MaxMinNode(Snapshot s) {
        super(s);
        isMaxNode = true;
    }

    public MaxMinNode(Snapshot s, boolean isMaxNode, Node<Snapshot> parent) {
        super(s, parent);
        this.isMaxNode = isMaxNode;
    }

    @Override
    public final double evaluate(Evaluator evaluator, Token.Color callerTurn, double alpha, double beta) {
        double value;
        if (children.isEmpty()) value = evaluator.evaluate(state, callerTurn);
        else if (isMaxNode) {
            value = Double.NEGATIVE_INFINITY;
            double v;
            for (Node<Snapshot> n : children) {
                v = n.evaluate(evaluator, callerTurn, alpha, beta);
                value = Math.max(v, value);
                alpha = Math.max(v, alpha);
                // Once alpha reaches beta, the parent will not pick this node, so the remaining
                // children are skipped and the partial maximum is returned as a bound.
                if (alpha >= beta) return value;
            }
        } else {
            value = Double.POSITIVE_INFINITY;
            double v;
            for (Node<Snapshot> n : children) {
                v = n.evaluate(evaluator, callerTurn, alpha, beta);
                value = Math.min(v, value);
                beta = Math.min(v, beta);
                if (alpha >= beta) return value;
            }
        }
        return value;
    }

    /**
     * Returns the best-valued child, or null when there are no children. A later child wins only
     * on a strictly better value, so ties keep the earlier child.
     */
    public final Node<Snapshot> selectBestChild(Evaluator evaluator, Token.Color rootTurn) {
        Node<Snapshot> bestChild = null;
        double value;
        if (isMaxNode) {
            double v;
            double alpha = Double.NEGATIVE_INFINITY, beta = Double.POSITIVE_INFINITY;
            value = Double.NEGATIVE_INFINITY;
            for (Node<Snapshot> child : children) {
                v = child.evaluate(evaluator, rootTurn, alpha, beta);
                if (v > value) {
                    bestChild = child;
                    value = v;
                }
                alpha = Math.max(v, alpha);
                // Beta stays at positive infinity here, so this cutoff fires only when a child
                // returns positive infinity.
                if (alpha >= beta) return bestChild;
            }
        } else {
            value = Double.POSITIVE_INFINITY;
            double v;
            double alpha = Double.NEGATIVE_INFINITY, beta = Double.POSITIVE_INFINITY;
            for (Node<Snapshot> child : children) {
                v = child.evaluate(evaluator, rootTurn, alpha, beta);
                if (v < value) {
                    bestChild = child;
                    value = v;
                }
                beta = Math.min(v, beta);
                if (alpha >= beta) return bestChild;
            }
        }
        return bestChild;
    }
}
