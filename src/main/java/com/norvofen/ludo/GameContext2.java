package com.norvofen.ludo;

import com.norvofen.ludo.player.Player;

import java.util.List;

/**
 * Messaging and scheduling for a game session. Both attachListener overloads are used: one for
 * flow feedback and one for session events.
 */
public interface GameContext2 {

    void sendPending();

    void sendMessage(NetworkMessage.Message message);

    void attachListener(NetworkMessage.FlowFeedbackListener clientFlow);

    void sendEvent(NetworkMessage.MessageListener destination);

    void attachListener(GameListeners.SessionListener clientMessageListener);

    void sendTo(Player player, NetworkMessage.Message message);

    void post(Runnable runnable);

    float getElapsedSeconds();

    void broadcastMessage(NetworkMessage.Message message);

    void broadcastUpdate(NetworkMessage.FlowFeedbackListener client);

    List<Player> getPlayers();
}
