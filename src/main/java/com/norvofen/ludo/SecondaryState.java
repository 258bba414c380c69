/*
 * Keeps presentation data for each token (animation, highlight, staleness and age) and updates it
 * by listening to the PrimaryState events. Token data lives in a map keyed by colour, with lists
 * indexed by token id. The same objects also sit in a flat list kept sorted by
 * StalenessComparator. Dice events switch gravity on the world and die body, and turn changes
 * recolour the die. Only the map and winners are serialized, and restore must rebuild the
 * transient links after PrimaryState.restore has created fresh listener lists.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.Vector3;
import com.norvofen.ludo.player.Player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SecondaryState implements GameListeners.DiceListener, GameListeners.GoalListener,
        GameListeners.TokenListener, GameListeners.TurnListener, GameListeners.WaitMoveListener, Serializable {
    public transient GameContext gameContext;
    public transient PrimaryState primaryState;
    /**
     * The same TokenData objects as in tokenDataMap, flattened and re-sorted after each change
     * that affects order.
     */
    public transient List<TokenData> tokenDatas;
    public transient LudoGame game;
    /**
     * Colours in the order onAllGoaled reports them.
     */
    public List<Token.Color> winners;
    private transient int lastIndex = -1;
    private transient StalenessComparator comparator;
    private transient Preferences preferences;
    private Map<Token.Color, List<TokenData>> tokenDataMap;
    private transient StaticGameState staticGameState;

    public SecondaryState(PrimaryState primaryState, LudoGame game, GameContext context) {
        this.primaryState = primaryState;
        this.gameContext = context;
        this.game = game;
        // Registers for all five event kinds, which needs PrimaryState's listener lists to exist;
        // this holds for a freshly constructed state.
        primaryState.addTokenListener(this);
        primaryState.addTurnListener(this);
        primaryState.addWaitMoveListener(this);
        primaryState.addWinnerListener(this);
        primaryState.addDiceListener(this);

        this.preferences = game.components.rulesPrefs;
        comparator = new StalenessComparator();
        tokenDatas = new LinkedList<TokenData>();
        tokenDataMap = new HashMap<Token.Color, List<TokenData>>();
        winners = new LinkedList<Token.Color>();
        for (Token token : primaryState.tokens) {
            if (!tokenDataMap.containsKey(token.color)) {
                tokenDataMap.put(token.color, new ArrayList<TokenData>(4));
            }
            TokenData tokenData = new TokenData(token);
            // ArrayList.add at an index throws unless the ids of each colour arrive in order 0, 1,
            // 2, 3, as Token.createTokens produces them.
            tokenDataMap.get(token.color).add(token.id, tokenData);
            tokenDatas.add(tokenData);
        }

        staticGameState = primaryState.staticGameState;
    }

    private void sortTokenDatas() {
        Collections.sort(tokenDatas, comparator);
    }

    @Override
    public final void onDiceRoll() {
        // Gravity is switched on for both the dynamics world and the die body so the thrown die
        // falls; onDiceStop sets both to zero again.
        World3D world = gameContext.world;
        world.dynamicsWorld.setGravity(world.gravity);
        gameContext.world.getDice().body.setGravity(gameContext.world.gravity);
    }

    @Override
    public final void onWaitMove(PrimaryState state) {
        // Gives each token of the active player that canMove allows a fresh highlight with padding
        // 1.5 and fade rate 1, then sorts again so these tokens move toward the end of the flat
        // list. Tokens that cannot move keep whatever highlight they had.
        final int turn = state.turn;
        final int rollResult = state.rollResult;
        Player activePlayer = state.staticGameState.players.get(turn);
        for (Token token : state.tokens) {
            if (token.color != activePlayer.color) {
                continue;
            }
            if (!token.canMove(rollResult, state.staticGameState.preferences)) {
                continue;
            }
            TokenData tokenData = getTokenData(token);
            tokenData.highlight = new TokenData.Highlight(tokenData.getSprite(), 1.5f, 1f);
        }
        sortTokenDatas();
    }

    @Override
    public final void onTurnChanged(PrimaryState state, int prevTurn) {
        World3D world = gameContext.world;
        final int turn = state.turn;
        // The second material of the first world object gets a diffuse colour chosen by turn
        // index; any index other than 0, 1 or 2 gets the last colour.
        Material diceMaterial = world.gameObjects.get(0).materials.get(1);
        if (turn == 0) {
            diceMaterial.set(ColorAttribute.createDiffuse(0.29411766f, 0.68235296f, 0.3137255f, 1.0f));
        } else if (turn == 1) {
            diceMaterial.set(ColorAttribute.createDiffuse(0.95686275f, 0.2627451f, 0.21176471f, 1.0f));
        } else if (turn == 2) {
            diceMaterial.set(ColorAttribute.createDiffuse(0.1254902f, 0.58431375f, 0.9529412f, 1.0f));
        } else {
            diceMaterial.set(ColorAttribute.createDiffuse(1.0f, 0.76862746f, 0.0f, 1.0f));
        }

        // After recolouring, the die becomes fully opaque again: its blending attribute, with
        // opacity 1, is set on each of its materials.
        final World3D.GameObject gameObject = world.getDice();
        gameObject.blending.opacity = 1;
        for (Material material : gameObject.materials) {
            material.set(gameObject.blending);
        }

    }

    /**
     * Rebinds the transient fields after deserialization, registers as a listener again and
     * rebuilds the flat list from the map. Each TokenData is relinked to its token through its
     * saved colour and id. This must run after PrimaryState.restore, which creates the lists
     * registered into here. Preferences come from the restored static state here, while the
     * constructor reads game.components.rulesPrefs.
     */
    public final void restore(PrimaryState primaryState, GameContext context, LudoGame game) {
        this.primaryState = primaryState;
        this.gameContext = context;
        this.staticGameState = primaryState.staticGameState;
        this.preferences = primaryState.staticGameState.preferences;
        this.game = game;
        primaryState.addTokenListener(this);
        primaryState.addTurnListener(this);
        primaryState.addWaitMoveListener(this);
        primaryState.addWinnerListener(this);
        primaryState.addDiceListener(this);
        tokenDatas = new LinkedList<TokenData>();
        comparator = new StalenessComparator();
        Iterator<List<TokenData>> it = tokenDataMap.values().iterator();
        while (it.hasNext()) {
            List<TokenData> datas = it.next();
            for (TokenData data : datas) {
                data.token = primaryState.findToken(data.tokenColor, data.tokenId);
                tokenDatas.add(data);
            }
        }
        sortTokenDatas();
    }

    @Override
    public final void onAllGoaled(Token.Color color) {
        winners.add(color);
    }

    @Override
    public final void onTokenStep(Token token) {
        // onTokenCut resets age to 0, so age counts steps since the token was last cut.
        final TokenData data = getTokenData(token);
        data.age++;
    }

    @Override
    public final void onDicePlacing() {

    }

    @Override
    public final void onDiceCentering() {

    }

    @Override
    public final void onTokenMoved(Token token, Location fromLocation) {
        TokenData data = getTokenData(token);
        data.prevLocation = fromLocation;

        // Every highlight is cleared once a move is made. refreshHighlight may first swap an
        // expired highlight for a new one, but its result is non-null whenever a highlight exists,
        // so the field ends up null.
        for (Token token1 : primaryState.tokens) {
            if (getTokenData(token1).refreshHighlight() != null) {
                getTokenData(token1).highlight = null;
            }
        }

        TokenData.TokenAnimation tokenAnimation = new TokenData.TokenAnimation();

        // The animation takes one board step per pip of the roll, except when leaving home, which
        // takes exactly one step. Example: a roll of 4 on the track gives 4 steps, and a roll of 6
        // from home gives 1.
        tokenAnimation.advancesLeft = primaryState.rollResult;
        if (fromLocation.inHome) {
            tokenAnimation.advancesLeft = 1;
        }
        tokenAnimation.precedent = null;
        tokenAnimation.location = fromLocation.copy();
        data.animation = tokenAnimation;

        // advanceAnimation uses up the first step at once, so afterwards advancesLeft is one less
        // than the step count set above.
        data.advanceAnimation(gameContext.board, game.components.prefs);
        data.staleness = 0;

        final int i = primaryState.turn;
        for (TokenData data1 : tokenDataMap.get(Token.Color.values()[i])) {

        }
        sortTokenDatas();
    }

    @Override
    public final void onTokenCut(Token assaulted, Location cutLocation, Token assaulter) {
        // A cut token gets a one-step animation from the cut location. When an assaulter is given,
        // its TokenData becomes the precedent, which makes advanceAnimation aim at the cut token's
        // current location instead of the next step.
        TokenData assaultedData = getTokenData(assaulted);

        TokenData.TokenAnimation tokenAnimation = new TokenData.TokenAnimation();
        tokenAnimation.advancesLeft = 1;
        tokenAnimation.location = cutLocation.copy();
        tokenAnimation.precedent = assaulter == null ? null : getTokenData(assaulter);
        assaultedData.animation = tokenAnimation;
        assaultedData.advanceAnimation(gameContext.board, game.components.prefs);
        assaultedData.age = 0;
    }

    /**
     * Looks up the list by colour, then takes the id as the list index; fails when the colour has
     * no list or the id is out of range.
     */
    public final TokenData getTokenData(Token token) {
        List<TokenData> datas = tokenDataMap.get(token.color);
        return datas.get(token.id);
    }

    @Override
    public final void onDiceWaitRoll() {
        // Waiting for a roll is handled like a stop, so gravity is off while the die waits.
        onDiceStop();
    }

    @Override
    public final void onDiceStop() {
        // With zero gravity on both the world and the die body, the die is not pulled down outside
        // a roll.
        gameContext.world.dynamicsWorld.setGravity(new Vector3(0, 0, 0));
        primaryState.rigidBody.setGravity(new Vector3(0, 0, 0));
    }

    // Animated and highlighted tokens sort last; the rest by staleness.
    public final class StalenessComparator implements Comparator {
        @Override
        public final int compare(Object o1, Object o2) {
            TokenData data1 = (TokenData) o1;
            TokenData data2 = (TokenData) o2;
            if (data2.animation == null && (!data2.hasHighlight() || data1.hasHighlight())) {
                if (data1.animation == null && (data2.hasHighlight() || !data1.hasHighlight())) {
                    return (int) (-data1.staleness + data2.staleness);
                }
                return 1;
            }
            return -1;
        }
    }
}
