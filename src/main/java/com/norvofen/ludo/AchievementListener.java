/*
 * Hooks to unlock first-move and first-win achievements and increment three counters.
 */
package com.norvofen.ludo;

public interface AchievementListener
{
	void unlockFirstMove();

	void unlockFirstWin();

	void incrementGoalsAchievement();

	void incrementCutsAchievement();

	void incrementMovesAchievement();
}
