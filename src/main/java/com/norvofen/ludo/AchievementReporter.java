/*
 * Implements the achievement hooks by passing a fixed achievement id string and the stored client
 * to a b.g call, and skips the call whenever client.d() returns false.
 */
package com.norvofen.ludo;

import android.app.Activity;

import com.google.android.gms.common.api.c;
import com.google.android.gms.games.b;

public final class AchievementReporter implements AchievementListener
{
	/**
	 * Used both as the guard in every method and as the first argument of each b.g call.
	 */
	final c client;
	Activity activity;

	public AchievementReporter (c client, Activity activity)
	{
		this.client = client;
		this.activity = activity;
	}

	@Override
	public final void unlockFirstMove() {
		if (client.d()) {
			b.g.a(
					client,
					"ACHIEVEMENT_ID_1");
		}
	}

	@Override
	public final void unlockFirstWin() {
		if (client.d()) {
			b.g.b(
					client,
					"ACHIEVEMENT_ID_2");
		}
	}

	@Override
	public final void incrementGoalsAchievement() {
		if (client.d()) {
			b.g.b(
					client,
					"ACHIEVEMENT_ID_3");
		}
	}

	@Override
	public final void incrementCutsAchievement() {
		if (client.d()) {
			b.g.b(
					client,
					"ACHIEVEMENT_ID_4");
		}
	}

	@Override
	public final void incrementMovesAchievement() {
		if (client.d()) {
			b.g.b(
					client,
					"ACHIEVEMENT_ID_5");
		}
	}
}
