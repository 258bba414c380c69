/*
 * Chance node of the search tree, scored by the weighted average of its children's values, one
 * child per die face. A node with no children is scored directly by the evaluator.
 */
package com.norvofen.ludo.search;

import com.norvofen.ludo.Token;

import java.util.LinkedList;
import java.util.List;

public final class ChanceNode extends Node<Snapshot>  {

    public ChanceNode(Snapshot snapshot, Node<Snapshot> parent) {
        super(snapshot, parent);
    }
    /**
     * Runs parallel to children: weights.get(i) belongs to children.get(i), and the two stay in
     * step only when every child is added through addWeightedChild.
     */
    List<Double> weights = new LinkedList<Double>();

    @Override
    public final double evaluate(Evaluator evaluator, Token.Color rootTurn, double alpha, double beta) {
        double value;
        if (children.isEmpty()) value = evaluator.evaluate(state, rootTurn);
        else {
            value = 0;
            double v;
            // Each child gets the full window: a pruned child returns a bound, which would skew the
            // weighted average.
            for (int i =0; i < children.size(); i++) {
                v = children.get(i).evaluate(evaluator, rootTurn, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
                value += weights.get(i) * v;
            }
        }
        return value;
    }

    public final void addWeightedChild(Node<Snapshot> n) {
        super.addChild(n);
        // Gives each child weight 1/6, so the weights sum to one when six children are added, as
        // ExpectiMinimax does.
        weights.add(0.166666666666666666666666666666666666666666666666666666666666666667);
    }
}
