/*
 * Holds a state, a parent link and an ordered child list for the search tree. Subclasses score the
 * node through evaluate with an alpha-beta window.
 */
package com.norvofen.ludo.search;

import com.norvofen.ludo.Token;

import java.util.LinkedList;
import java.util.List;

public abstract class Node<T> {
    protected T state;
    protected List<Node<T>> children;
    protected Node<T> parent;
    protected Node(T s) {
        this(s, null);
    }
    /**
     * p is null for the root, as the one-argument constructor passes.
     */
    protected Node(T s, Node<T> p) {
        state = s;
        children = new LinkedList<Node<T>>();
        parent = p;
    }

    public abstract double evaluate(Evaluator evaluator, Token.Color color, double alpha, double beta);

    public final T getState() {
        return state;
    }

    protected final void addChild(Node<T> n) {
        children.add(n);
    }
}
