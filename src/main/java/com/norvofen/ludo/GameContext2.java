/*
 * Declares the network session a game runs on. It covers negotiation with a completion callback;
 * sending to all players, to one player or via sendMessage; flow-feedback, message and session
 * listeners; the player list; and a minimum aspect ratio.
 */
package com.norvofen.ludo;

import com.norvofen.ludo.player.Player;

import java.util.List;

public interface GameContext2 {

    void negotiate();

    void sendMessage(NetworkMessage.Message message);

    void attachListener(NetworkMessage.FlowFeedbackListener feedbackListener);

    void setMessageListener(NetworkMessage.MessageListener messageListener);

    void attachListener(GameListeners.SessionListener sessionListener);

    void sendTo(Player player, NetworkMessage.Message message);

    void setOnNegotiationDone(Runnable onNegotiationDone);

    float getMinAspectRatio();

    void broadcastMessage(NetworkMessage.Message message);

    void detachListener(NetworkMessage.FlowFeedbackListener feedbackListener);

    List<Player> getPlayers();
}
