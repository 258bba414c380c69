/*
 * Builds an expectiminimax tree to a fixed depth, where each max/min layer and each chance layer
 * uses one level. search wraps the current state in a max root, and expand recurses from it. A
 * max/min node gets one chance child per legal move for its roll, or a single pass child when no
 * move is legal. A chance node gets six max/min children, one per die face. The tree is returned
 * unscored, and callers evaluate it afterwards.
 */
package com.norvofen.ludo.search;

import com.badlogic.gdx.Gdx;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.StaticGameState;
import com.norvofen.ludo.Token;

import java.util.LinkedList;
import java.util.List;

public final class ExpectiMinimax {

    private Node<Snapshot> expand(Node<Snapshot> node, int depth, int roll, StaticGameState staticGameState, int rootTurn) {
        if (depth == 0) return node;
        Snapshot state = node.getState();
        if (node instanceof ChanceNode) {
            for (int i = 0; i < 6; i++) {
                // A child is max when its snapshot's turn is the root's seat, so repeat turns stay
                // on the max side.
                Node<Snapshot> child = new MaxMinNode(state, rootTurn == state.turn, node);
                // i + 1 maps face index 0 to 5 onto the roll 1 to 6 used by that child's moves.
                expand(child, depth - 1, i + 1, staticGameState, rootTurn);
                ((ChanceNode) node).addWeightedChild(child);
            }
        } else if (node instanceof MaxMinNode) {
            Token.Color currentColor = Token.Color.values()[state.turn];
            List<Snapshot> moves = new LinkedList<Snapshot>();
            for (Token t : state.tokens) {
                if (t.color.equals(currentColor) && t.canMove(roll, staticGameState.preferences)) {
                    Snapshot newState = state.applyMove(roll, staticGameState, t);
                    newState.movedToken = t;
                    moves.add(newState);
                }
            }
            // With no legal move, a pass node keeps the tokens, and the turn passes as in the game.
            if (moves.isEmpty()) {
                ChanceNode childChance = new ChanceNode(state.pass(roll, staticGameState), node);
                expand(childChance, depth - 1, roll, staticGameState, rootTurn);
                node.addChild(childChance);
            } else for (Snapshot s : moves) {
                ChanceNode childChance = new ChanceNode(s, node);
                expand(childChance, depth - 1, roll, staticGameState, rootTurn);
                node.addChild(childChance);
            }
        } else {
            Gdx.app.error("ExpectiMinimax", "node is neither minmax nor chance");
        }
        return node;
    }

    public final Node<Snapshot> search(PrimaryState primaryState, int depth) {
        StaticGameState staticGameState = primaryState.staticGameState;
        Snapshot state = new Snapshot(primaryState);
        int rootTurn = state.turn;
        Node<Snapshot> root = new MaxMinNode(state);
        // The root uses the roll already thrown rather than a chance layer, so depth 1 gives only
        // the moves for that roll, each as a leaf.
        expand(root, depth, primaryState.rollResult, staticGameState, rootTurn);
        return root;
    }
}
