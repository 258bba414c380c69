/*
 * Scores a snapshot for the given color; search nodes maximize this score on that color's turns.
 */
package com.norvofen.ludo.search;

import com.norvofen.ludo.Token;

public interface Evaluator {
    double evaluate(Snapshot state, Token.Color rootTurn);
}
