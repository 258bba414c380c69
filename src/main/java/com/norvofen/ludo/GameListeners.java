/*
 * Groups the callback interfaces through which game state reports dice phases, goals, turn
 * changes, token moves, animations, session end and move waits. StateBroadcaster implements
 * several of them, and StatsLogger implements the goal and turn ones.
 */
package com.norvofen.ludo;

public final class GameListeners {

    public interface DiceListener {
        void onDiceRoll();

        void onDiceWaitRoll();

        void onDiceStop();

        void onDiceCentering();

        void onDicePlacing();
    }

    public interface GoalListener {
        void onAllGoaled(Token.Color player);
    }

    public interface TurnListener {
        /**
         * prevTurn is a player index; StateBroadcaster treats -1 as no previous turn.
         */
        void onTurnChanged(PrimaryState primaryState, int prevTurn);
    }

    public interface TokenListener {
        void onTokenStep(Token token);

        void onTokenMoved(Token token, Location previous);

        void onTokenCut(Token token, Location previous, Token by);
    }

    public interface AnimationListener {
        void onTokenAnimation(TokenData.TokenAnimation animation);

        void onAnimationEnd();
    }

    public interface SessionListener {
        boolean onSessionEnded(GameContext2 context);
    }

    public interface WaitMoveListener {
        void onWaitMove(PrimaryState state);
    }
}
