package com.norvofen.ludo;

import com.norvofen.ludo.screens.OnlineLobbyScreen;

/**
 * Platform hooks. getAchievements supplies the listener for achievement reports, and getHost
 * supplies the online host.
 */
public interface PlatformServices
{
	void signIn2();

	void signOut2();

	boolean isSignedIn2();

	boolean isConnecting2();

	GameContext2 getHost();

	boolean isCancelled();

	void runOnUiThread2(Runnable r);

	void showToast(String message);

	void startGame();

	void setSignedIn(boolean b);

	interface DialogCallback
	{
		void onConfirm();
		void onCancel();
	}

	void showDialog(String title, String message, String positive, String negative,
	                boolean twoButtons, DialogCallback dialogCallback);

	interface MessageCallback
	{
		void onMessage(String message);
	}

	void showEvent(OnlineLobbyScreen screen);

	void showLeaderboard();

	void showAchievements();

	public AchievementListener getAchievements();

	void requestSync();
}
