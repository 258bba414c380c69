/*
 * Plays sound effects in response to game events by listening to dice, animation, token and turn
 * callbacks and mapping a few of them to sounds from the asset manager. A dice roll, the end of
 * each animation, a human player's turn, and a token leaving home or reaching its goal each play
 * one sound directly. A cut only arms a flag, and the cut sound waits until a later token
 * animation reports that its precedent animation has finished.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.norvofen.ludo.player.HumanPlayer;

public final class AudioPlayer implements GameListeners.DiceListener,
		GameListeners.AnimationListener, GameListeners.TokenListener, GameListeners.TurnListener

{
	private Sound diceRollSound;
	private Sound tokenLaunchSound;
	private Sound tokenGoalSound;
	private Sound tokenCutSound;
	private Sound tokenMoveSound;
	private Sound turnSound;

	// allow cutSound to be played only when the cut token has moved successfully
	private boolean cutPending = false;

	/**
	 * All six sound files must have finished loading before construction, because AssetManager.get
	 * fails on an asset that is not loaded.
	 */
	public AudioPlayer(AssetManager assets)
	{
		diceRollSound = assets.get("sounds/diceroll.mp3", Sound.class);
		tokenLaunchSound = assets.get("sounds/tokenlaunch.mp3", Sound.class);
		tokenGoalSound = assets.get("sounds/tokengoal.mp3", Sound.class);
		tokenCutSound = assets.get("sounds/tokencut.mp3", Sound.class);
		tokenMoveSound = assets.get("sounds/tokenmove.mp3", Sound.class);
		turnSound = assets.get("sounds/turn.mp3", Sound.class);
	}

	@Override
	public void onDiceWaitRoll() {

	}

	@Override
	public void onDiceRoll() {
		diceRollSound.play();
		System.out.println("AudioPlayer : onDiceRoll()");
	}

	@Override
	public void onDiceStop() {

	}

	@Override
	public void onDiceCentering() {

	}

	@Override
	public void onDicePlacing() {

	}

	@Override
	public void onTurnChanged(PrimaryState state, int prevTurn) {
		// Plays only when the state's current player is human. prevTurn is not consulted.
		if (state.getCurrentPlayer() instanceof HumanPlayer)
			turnSound.play();
		System.out.println("AudioPlayer : onTurnChanged()");
	}

	@Override
	public void onTokenStep(Token token) {
	}

	@Override
	public void onTokenMoved(Token token, Location previous) {
		// Leaving home takes priority, so a token launched from home never also plays the goal
		// sound here, and an ordinary move plays nothing in this method.
		if (previous.inHome)
			tokenLaunchSound.play();
		else if (token.isFinished())
			tokenGoalSound.play();
		System.out.println("AudioPlayer : onTokenMoved()");
	}

	@Override
	public void onTokenCut(Token token, Location previous, Token by) {
		cutPending = true;
	}

	@Override
	public void onTokenAnimation(TokenData.TokenAnimation animation) {
		// Each level is null-checked before the next is read. The flag is a plain boolean, so two
		// cuts before the sound fires still play it only once.
		if (cutPending && animation.precedent != null)
			if (animation.precedent.animation != null)
				if (animation.precedent.animation.isComplete())
					if (animation.precedent.animation.advancesLeft == 0) {
						cutPending = false;
						tokenCutSound.play();
					}
		System.out.println("AudioPlayer : onTokenAnimationStart()");
	}

    @Override
    public void onAnimationEnd() {
        tokenMoveSound.play();
        System.out.println("AudioPlayer : onTokenAnimationStep()");
    }
}
