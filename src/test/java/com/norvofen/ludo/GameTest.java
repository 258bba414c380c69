/*
 * Plays local games end to end from the main menu through the phone. Seats are picked on the
 * player select screen or preset by play, dice results are preset and thrown by roll, tokens are
 * tapped where drawn, and the test waits on frames until the state machine, turn, screens or
 * toasts show the expected outcome. Later steps in each test depend on earlier ones, for example a
 * token must be out of home before a roll of three can move it.
 */
package com.norvofen.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.norvofen.ludo.player.BotPlayer;
import com.norvofen.ludo.player.HumanPlayer;
import com.norvofen.ludo.player.Player;
import com.norvofen.ludo.screens.EndScreen;
import com.norvofen.ludo.screens.GameScreen;
import com.norvofen.ludo.screens.MainMenuScreen;
import com.norvofen.ludo.screens.PauseScreen;
import com.norvofen.ludo.statemachine.WaitingMove;
import com.norvofen.ludo.statemachine.WaitingRoll;

import org.junit.Test;

import java.util.List;

/** Local games, each job from the app's start. */
public class GameTest extends AppTest {
    /** Puts the colour's tokens on the last square but token 0, one short, which a one then finishes. */
    void finishWithARollOfOne(Token.Color color) {
        // Changes the live tokens in place; the next roll is read against these locations.
        for (Token token : state().tokens) {
            if (token.color != color) continue;
            token.location.inHome = false;
            token.location.inGoalPath = true;
            // Region 5 of the goal path is the goal, so every other token is already finished and
            // token 0 is one short.
            token.location.regionIndex = token.id == 0 ? 4 : 5;
        }
        // The one moves token 0 into the goal, finishing the colour, which ends the game.
        roll(1);
        assertTrue(phone.framesUntil(60, () -> phone.screenShown() instanceof EndScreen));
        phone.frames(2);
    }

    @Test
    public void playerSelectCyclesSeatsKeepsThemAndStartsOrRefuses() {
        // All four seats start human so the taps below give known results.
        prefs("players").putInteger("green", HUMAN).putInteger("red", HUMAN).putInteger("blue", HUMAN).putInteger("yellow", HUMAN).flush();
        tap("New Game");
        List<device.Phone.Widget> pictures = phone.widgets().stream().filter(w -> w.kind.equals("picture")).collect(java.util.stream.Collectors.toList());
        // One tap moves a seat one step through human, bot, none: red becomes a bot and blue,
        // tapped twice, becomes empty.
        phone.tap(pictures.get(0));
        phone.tap(pictures.get(1));
        phone.tap(pictures.get(1));
        tap("Play");
        List<Player> players = state().staticGameState.players;
        // The picture order is red, blue, green, yellow.
        assertEquals(Player.Type.BOT, players.get(1).type);
        assertEquals(Player.Type.NONE, players.get(2).type);
        assertTrue(players.get(0) instanceof HumanPlayer);
        // The changed seats are written back to the players store under their colours.
        assertEquals(1, prefs("players").getInteger("red"));
        assertEquals(2, prefs("players").getInteger("blue"));

        // Back from the game opens the pause screen, whose Main Menu leads home.
        phone.back();
        tap("Main Menu");
        // With no seat taken the game cannot start and the end screen says why.
        play(NONE, NONE, NONE, NONE);
        assertTrue(phone.screenShown() instanceof EndScreen);
        assertNotNull(phone.find("Cannot start the game"));
        assertNotNull(phone.find("No players were chosen"));
        tap("Main Menu");
        tap("New Game");
        tap("Back");
        assertTrue(phone.screenShown() instanceof MainMenuScreen);
        tap("New Game");
        // Back on the player select screen returns to the main menu just as its Back button does.
        phone.back();
        assertTrue(phone.screenShown() instanceof MainMenuScreen);
        play(NONE, NONE, NONE, NONE);
        // The end screen's Exit closes the app.
        tap("Exit");
        assertTrue(phone.closed());
    }

    @Test
    public void humansRollByDraggingAndMoveTokens() {
        play(HUMAN, HUMAN, NONE, NONE);
        // Sounds are on by default, so the audio player listens to the dice.
        assertTrue(state().diceListeners.stream().anyMatch(listener -> listener instanceof AudioPlayer));
        Token green0 = state().findToken(Token.Color.GREEN, 0);
        roll(6);
        // Every token may leave home on a six, so the game waits for a tap on one.
        assertTrue(phone.framesUntil(30, () -> state().stateMachine.currentState instanceof WaitingMove));
        // Thirty more frames without a tap prove the game does not pick a token itself when more
        // than one can move.
        phone.frames(30);
        assertTrue(green0.location.inHome);
        tapToken(green0);
        assertTrue(phone.framesUntil(30, this::settled));
        assertFalse(green0.location.inHome);
        // A token leaving home lands on region 8 of its own block.
        assertEquals(8, green0.location.regionIndex);
        // A six plays again; a three moves the only movable token by itself and passes the turn.
        assertEquals(0, state().turn);
        // Clears older toasts so only those from the next roll are compared.
        phone.newToasts();
        roll(3);
        assertTrue(phone.framesUntil(30, () -> state().turn == 1 && settled()));
        // 8 plus 3 gives region 11.
        assertEquals(11, green0.location.regionIndex);
        assertEquals(List.of("Red's turn"), phone.newToasts());
    }

    @Test
    public void theDiceFallsAndItsTopFaceIsTheRoll() {
        play(HUMAN, NONE, NONE, AUTO);
        // A world starts with the dice at the centre, clear of the walls.
        World3D world = new World3D(game.components.assets, game);
        Vector3 start = world.getDice().transform.getTranslation(new Vector3());
        assertEquals(0, start.x, 0);
        assertEquals(0, start.y, 0);
        world.dispose();
        assertTrue(phone.framesUntil(30, () -> state().stateMachine.currentState instanceof WaitingRoll));
        // A tap at the screen centre throws the dice during WaitingRoll.
        phone.tap(640, 360);
        // Waits for the roll to be over: the turn passed, a move is awaited, or rolling has
        // stopped with a result other than 1.
        assertTrue(phone.framesUntil(60, () -> state().turn != 0 || state().stateMachine.currentState instanceof WaitingMove
                || !(state().stateMachine.currentState instanceof com.norvofen.ludo.statemachine.Rolling)
                && state().rollResult != 1));
        // The stored result must match the face that World3D reads as on top of the dice body.
        assertEquals(World3D.getTopFace(state().rigidBody), state().rollResult);
    }

    @Test
    public void botsRollAndChooseTheirMoves() {
        play(AUTO, NONE, AUTO, NONE);
        // Up to 6000 frames, forcing a six at each roll, until some bot has brought a token out;
        // bots throw and pick tokens with no taps.
        for (int i = 0; i < 6000 && state().tokens.stream().allMatch(token -> token.location.inHome); i++) {
            if (state().stateMachine.currentState instanceof WaitingRoll) state().presetRoll = 6;
            phone.frames(1);
        }
        assertTrue(state().tokens.stream().anyMatch(token -> !token.location.inHome));
        // Only bots are seated, so the current player is always one of them.
        assertTrue(state().getCurrentPlayer() instanceof BotPlayer);
    }

    @Test
    public void theEndScreenNamesTheFinisherAndItsPlace() {
        play(HUMAN, AUTO, AUTO, NONE);
        // The turn goes round once, then green finishes.
        roll(3);
        assertTrue(phone.framesUntil(60, () -> state().turn == 0 && state().stateMachine.currentState instanceof WaitingRoll));
        finishWithARollOfOne(Token.Color.GREEN);
        assertNotNull(phone.find("Green"));
        assertNotNull(phone.find("is the winner"));
        // Stats are stored as a local JSON file the test reads as text.
        String stats = Gdx.files.local("stats.json").readString();
        // One game started and green's finishing turn counted as one turn in this game.
        assertTrue(stats, stats.contains("gamesStarted: 1") && stats.contains("turnsThisGame: 1"));
        GameScreen gameScreen = game.components.gameScreen;
        tap("Continue");
        // Continue from the end screen returns to the very same game screen object.
        assertSame(gameScreen, phone.screenShown());

        phone.back();
        tap("Main Menu");
        assertTrue(phone.screenShown() instanceof MainMenuScreen);
    }

    @Test
    public void pauseContinuesOrLeavesAndExitSavesTheGame() {
        // Kept so later steps can check that the same screen comes back.
        com.badlogic.gdx.Screen gameScreen = play(HUMAN, AUTO, NONE, NONE);
        phone.back();
        assertTrue(phone.screenShown() instanceof PauseScreen);
        tap("Continue");
        assertSame(gameScreen, phone.screenShown());
        phone.back();
        tap("Main Menu");
        assertTrue(phone.screenShown() instanceof MainMenuScreen);
        // The main menu's Continue resumes the game still held in memory.
        tap("Continue");
        assertSame(gameScreen, phone.screenShown());
        phone.back();
        tap("Exit");
        // Exit from the pause screen writes both state files before the app closes.
        assertTrue(Gdx.files.local("primaryState").exists());
        assertTrue(Gdx.files.local("secondaryState").exists());
        assertTrue(phone.closed());
    }

    @Test
    public void continueRestoresTheSavedGameOrSaysWhyNot() {
        // A first start has no saved game, so Continue only shows a toast.
        tap("Continue");
        assertEquals(List.of("There is no saved game"), phone.newToasts());

        play(HUMAN, HUMAN, NONE, NONE);
        roll(6);
        assertTrue(phone.framesUntil(30, () -> state().stateMachine.currentState instanceof WaitingMove));
        // Token 2 is taken so the restored game shows which token had moved.
        tapToken(state().findToken(Token.Color.GREEN, 2));
        assertTrue(phone.framesUntil(30, this::settled));
        // Saves by hand at this point, so the files hold the board after the move.
        LudoGame.saveState(view());
        phone.back();
        tap("Main Menu");
        // As after a new start: no game in memory, only the saved files.
        game.components.gameScreen.dispose();
        // Disposing and dropping the screen forces the next Continue to rebuild the game from the
        // files.
        game.components.gameScreen = null;
        tap("Continue");
        assertTrue(phone.screenShown() instanceof GameScreen);
        // Token 2's move and green's turn survive the reload.
        assertFalse(state().findToken(Token.Color.GREEN, 2).location.inHome);
        assertEquals(0, state().turn);
        roll(3);
        assertTrue(phone.framesUntil(30, () -> state().turn == 1 && settled()));
        // 8 plus 3 gives region 11 in the restored game as well.
        assertEquals(11, state().findToken(Token.Color.GREEN, 2).location.regionIndex);
        // Red finishes in the restored game and is named the winner.
        finishWithARollOfOne(Token.Color.RED);
        assertNotNull(phone.find("is the winner"));

        // Overwrites the saved primary state with text that cannot be read back.
        Gdx.files.local("primaryState").writeString("damaged", false);
        tap("Main Menu");
        // Dropped again so Continue has to read the damaged file.
        game.components.gameScreen = null;
        // Clears earlier toasts before the one expected from Continue.
        phone.newToasts();
        tap("Continue");
        assertEquals(List.of("The saved game is damaged"), phone.newToasts());
    }
}
