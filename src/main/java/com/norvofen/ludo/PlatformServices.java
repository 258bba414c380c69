/*
 * Declares what the game needs from its host platform: sign-in and sign-out, sharing, network and
 * connection queries, toasts and dialogs, invitation and player-selection screens, quick games,
 * achievements, ending the game and restarting the app.
 */
package com.norvofen.ludo;

import com.norvofen.ludo.screens.OnlineLobbyScreen;

public interface PlatformServices
{
	void signOut();

	void share();

	boolean isSignedIn();

	boolean isConnecting();

	GameContext2 getHost();

	boolean isNetworkAvailable();

	void signIn(Runnable onSignedIn);

	void showToast(String message);

	void showInvitationInbox();

	void endGame(boolean exitingApp);

	interface DialogCallback
	{
		void onConfirm();
		void onCancel();
	}

	void showDialog(String title, String message, String positive, String negative,
	                boolean twoButtons, DialogCallback dialogCallback);

	interface MessageCallback
	{
		void onInvitationAccepted(String invitationId);
	}

	void setLobbyScreen(OnlineLobbyScreen screen);

	void showSelectPlayers();

	void startQuickGame();

	public AchievementListener getAchievements();

	void restartApp();
}
