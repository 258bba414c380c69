/*
 * Runs a Ludo match on screen. The constructor builds the 3D world and board, sets default rules,
 * creates or restores the primary and secondary game state, hooks remote players to a broadcaster
 * and registers listeners, with a stats logger when exactly one human plays. Each render frame
 * hands the touch events queued by InputHandler to the current state-machine state, moves to the
 * next state, draws the 2D layers and token animations, then steps physics and renders the 3D dice
 * scene. show and hide attach and detach the audio listeners and read or write stats, and a goal
 * callback sets a flag that leads to the EndScreen.
 */
package com.norvofen.ludo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.bullet.Bullet;
import com.norvofen.ludo.AchievementListener;
import com.norvofen.ludo.AudioPlayer;
import com.norvofen.ludo.Board;
import com.norvofen.ludo.GameContext;
import com.norvofen.ludo.GameListeners;
import com.norvofen.ludo.GoalSlots;
import com.norvofen.ludo.InputEvent;
import com.norvofen.ludo.LudoGame;
import com.norvofen.ludo.PrimaryState;
import com.norvofen.ludo.SecondaryState;
import com.norvofen.ludo.StateBroadcaster;
import com.norvofen.ludo.StaticGameState;
import com.norvofen.ludo.StatsLogger;
import com.norvofen.ludo.Token;
import com.norvofen.ludo.TokenData;
import com.norvofen.ludo.World3D;
import com.norvofen.ludo.player.BotPlayer;
import com.norvofen.ludo.player.HumanPlayer;
import com.norvofen.ludo.player.Player;
import com.norvofen.ludo.player.RemotePlayer;
import com.norvofen.ludo.statemachine.MachineState;
import com.norvofen.ludo.statemachine.StateMachine;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class GameScreen implements Screen, GameListeners.GoalListener, GameListeners.TurnListener {
	private final LudoGame game;
	private final AssetManager assets;
	/**
	 * Set by onAllGoaled and cleared by render or show when they open the EndScreen, so the end
	 * screen is opened once per game over.
	 */
	private boolean gameOver = false;
	/**
	 * Stays null unless exactly one human player is in the game, and show and hide check for null
	 * before touching stats.
	 */
	private StatsLogger statsLogger = null;

	private Preferences rules;
	private Preferences prefs;

	private World3D world;
    private InputHandler inputHandler;
	private InputProcessor inputProcessor;
	public GameContext gameContext;

	private Texture boardTexture;
	private ModelBatch modelBatch;
	private SpriteBatch spriteBatch;

	StaticGameState gameState;
	private PrimaryState primaryState;
	private StateMachine stateMachine;
	SecondaryState secondaryState;

	private AudioPlayer audioPlayer;

    public GameScreen(final LudoGame game, PrimaryState primaryState, SecondaryState secondaryState){
    	this.game = game;
		this.assets = game.components.assets;

		// Bullet's native library has to be loaded before World3D builds its dynamics world and
		// rigid bodies on the next lines.
		Bullet.init();

		// input processing
		rules = Gdx.app.getPreferences("rules");
		prefs = Gdx.app.getPreferences("prefs");
		world = new World3D(assets, game);
		new CameraInputController(world.camera);
		inputHandler = new InputHandler();
        inputProcessor = inputHandler;
        // show sets this processor again, so touches reach the game after returning from another
        // screen.
        Gdx.input.setInputProcessor(inputProcessor);
        Gdx.input.setCatchBackKey(true);

		Map<String, Board> boards = Board.createBoards(game);
		Board board = boards.get("color");
		// A missing "board" preference reads as 0, which selects the colour board. A value outside
		// 0 to 2 keeps the colour board picked just above.
		switch(prefs.getInteger("board")){
			case 0: board = boards.get("color"); break;
			case 1: board = boards.get("white"); break;
			case 2: board = boards.get("wood"); break;
		}

		gameContext = new GameContext(assets, board, world);
		boardTexture = board.getBackgroundTexture();

		// default rules
		if (!rules.contains("repeat6")) rules.putBoolean("repeat6", true);
		// Defaults are written only for keys that are absent, so saved rule choices survive. These
		// values are in the rules object handed to restore below.
		if (!rules.contains("repeat1")) rules.putBoolean("repeat1", false);
		if (!rules.contains("launch6")) rules.putBoolean("launch6", true);
		if (!rules.contains("launch1")) rules.putBoolean("launch1", false);

		modelBatch = new ModelBatch();
        Gdx.graphics.setContinuousRendering(true);

        spriteBatch = new SpriteBatch();

		// states
		if (primaryState == null){
			gameState = game.components.state;
			this.primaryState = new PrimaryState(gameContext, gameState);
		}else{
			this.primaryState = primaryState;
			gameState = game.components.state;
			this.primaryState.restore(world.getDice().body, rules);
		}

		// In a networked game, host messages go to primaryState, and every RemotePlayer reports
		// dice updates to one shared StateBroadcaster.
		if (gameState.remote) {
			game.components.host.setMessageListener(this.primaryState);
			StateBroadcaster broadcaster = new StateBroadcaster(this.primaryState, game.components.host);
			for (Player player : gameState.players)
				if (player instanceof RemotePlayer)
					((RemotePlayer) player).diceUpdateCallbacks.add(broadcaster);
		}

		// hook up state machine
		stateMachine = this.primaryState.stateMachine;

		// This follows the same rule as the primary state: null builds a new SecondaryState, and
		// anything else is restored against the new context.
		if (secondaryState == null) {
			this.secondaryState = new SecondaryState(this.primaryState, game, gameContext);
		}else{
			this.secondaryState = secondaryState;
			this.secondaryState.restore(this.primaryState, gameContext, game);
		}

		this.primaryState.addWinnerListener(this);
		this.primaryState.addTurnListener(this);
		// Fired once, after this screen is registered as a turn listener, so listeners start with
		// an initial turn notification.
		this.primaryState.notifyTurnChanged(-1);

		// Players receive the secondary state only after it exists, because both branches above
		// may replace it.
		for (Player player : gameState.players) player.setSecondaryState(this.secondaryState);

		// if only one human player, log stats
		if (gameState.countHumanPlayers() == 1){
			AchievementListener achievements;
			if (game.components.platform.isSignedIn()){
				achievements = game.components.platform.getAchievements();
				System.out.println("Signed in, setting achievements");
			}
			else{
				achievements = null;
				System.out.println("NOT Signed in, achievements null");
			}
			statsLogger = new StatsLogger("stats.json", this.primaryState, achievements);
			this.primaryState.addWinnerListener( statsLogger );
			this.primaryState.addTurnListener( statsLogger );
		}
		Matrix4 transform = new Matrix4();
		// This shifts the shared batch's origin by half the world size, for example (-640, -360)
		// for a 1280 by 720 world.
		transform.setToTranslation(-game.components.worldWidth / 2, -game.components.worldHeight / 2, 0);
		game.spriteBatch.setTransformMatrix(transform);

		// audio
		audioPlayer = new AudioPlayer(assets);
    }

	/**
	 * These listeners are told when a token animation starts and when it finishes in render. show
	 * adds the audio player here and hide removes it.
	 */
	private List<GameListeners.AnimationListener> animationListeners = new LinkedList<>();
	/**
	 * True while the audio listeners are detached; show attaches them only when this is
	 * true, and hide detaches them only when it is false.
	 */
	private boolean listenersDetached = true;
	private void clearAnimationListeners(){
		for(GameListeners.AnimationListener listener : animationListeners) {
		}
	}
	/**
	 * render calls this once per animation, while its state is still PENDING, just before it
	 * becomes RUNNING.
	 */
	private void notifyAnimationStarted(TokenData.TokenAnimation a){
		for (GameListeners.AnimationListener listener : animationListeners){
			listener.onTokenAnimation(a);
		}
	}
	private void notifyAnimationFinished(){
		for (GameListeners.AnimationListener listener : animationListeners){
			listener.onAnimationEnd();
		}
	}

	@Override
	public final void onTurnChanged(PrimaryState ctx, int prevTurn){
		if (ctx.getCurrentPlayer() instanceof HumanPlayer){
			int humans = 0;
			for (Player p : ctx.staticGameState.players)
				if (p instanceof HumanPlayer) humans++;

			if (humans == 1)
				game.components.platform.showToast(game.localize("YourTurn"));
			else if (humans > 1){
				String name = ctx.getCurrentPlayer().unicodeName;
				game.components.platform.showToast(name + game.localize("Turn"));
			}
		}
	}

	/**
	 * Turns raw screen touches into world coordinates and pairs each release with the latest press
	 * into an InputEvent. The event list is filled on touch callbacks and emptied by render
	 * through drainEvents.
	 */
	public final class InputHandler extends InputAdapter{
		private final List<InputEvent> events = new LinkedList<>();
		private Vector2 downPosition = null;
		private Vector2 upPosition = null;

		/**
		 * The copy and clear happen under the same lock touchUp uses, so each event is handed out
		 * exactly once.
		 */
		final List<InputEvent> drainEvents(){
            List<InputEvent> events = new LinkedList<>();
            synchronized (this.events){
				events.addAll(this.events);
				this.events.clear();
				return events;
            }
		}

		@SuppressWarnings("SuspiciousNameCombination")
		@Override
		public final boolean keyUp(int keycode) {
			// The back key opens a PauseScreen and passes along whether the game is networked.
			if (keycode == Input.Keys.BACK) {
				game.setScreen(new PauseScreen(game, assets, game.components.mainMenu, gameState.remote));
				return true;
			}
			return super.keyDown(keycode);
		}

		@SuppressWarnings("SuspiciousNameCombination")
		@Override
		public final boolean touchDown (int x, int y, int pointer, int button) {
			// x is scaled by worldWidth over screenWidth. y is flipped to count from the bottom,
			// then scaled. For example, with screenHeight 1000 and worldHeight 500, a touch at y
			// 100 becomes 900 and then 450.
			x = (int)(x * game.components.worldWidth / (float)game.components.screenWidth);
			y = (int) game.components.screenHeight - y;
            y = (int)(y * game.components.worldHeight / (float)game.components.screenHeight);
			downPosition = new Vector2(x, y);
			return true;
		}

		@SuppressWarnings("SuspiciousNameCombination")
		@Override
        public final boolean touchUp(int x, int y, int pointer, int button){
			x = (int) (x * game.components.worldWidth / (float)game.components.screenWidth);
			y = (int) game.components.screenHeight - y;
            y = (int) (y * game.components.worldHeight / (float)game.components.screenHeight);
            upPosition = new Vector2(x, y);

            synchronized (events){
				// A release with no earlier press makes no event. downPosition is not cleared
				// afterwards, so a later release pairs with the same press.
				if (downPosition != null) {
                    InputEvent e = new InputEvent(downPosition, upPosition);
					events.add(e);
					System.out.println("New input event " + e.toString());
				}
				return true;
            }
        }
	}

    @Override
    public final void render(float delta){
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        // update states
		stateMachine.currentState.onInput(inputHandler.drainEvents());
		stateMachine.currentState.update(primaryState);
		MachineState nextState = stateMachine.stateInstances.get(stateMachine.currentState.nextState());
		if (nextState != stateMachine.currentState) {
			nextState.enter(primaryState);
		}
		stateMachine.currentState = nextState;

        // render board and tokens and stuff
		final float boardWidth = game.components.worldWidth;
		final float boardHeight = game.components.worldHeight;

		world.camera.update();

		game.spriteBatch.setProjectionMatrix(world.camera.combined);
		game.spriteBatch.begin();

		game.spriteBatch.draw(boardTexture, 0, 0, boardWidth, boardHeight);

		List<Player> players = gameState.players;
        // The loop assumes the players list has at least four seats, one per colour. Seats of type
        // NONE get no slots or icon.
        for (int i = 0; i < 4; i++) {
        	if (players.get(i).type == Player.Type.NONE) continue;
            GoalSlots goalSlot = players.get(i).goalSlots;

            SpriteBatch spriteBatch = game.spriteBatch;

            AssetManager assetManager = game.components.assets;
            GameScreen gameScreen = game.components.gameScreen;

            int worldWidth = (int) game.components.worldWidth;
            int worldHeight = (int) game.components.worldHeight;

            int tokenSize = gameScreen.gameContext.board.getScaledTokenSize();
            Texture placeholderTexture = assetManager.get("gotti_placeholder.png" , Texture.class);
            String texturePrefix = "gotti_";
            String colorTexturePath = texturePrefix + goalSlot.color.name().toLowerCase() + ".png";
            Texture colorTexture = assetManager.get(colorTexturePath, Texture.class);

            // This is the player who owns this slot's colour, looked up by colour ordinal, not the
            // player whose turn it is. Its kind picks the icon: monitor for a bot, player for a
            // human or remote player, cancel otherwise.
            Player currentPlayer = secondaryState.primaryState.staticGameState.players.get(goalSlot.color.ordinal());

            String alphaTexturePrefix;
            if (currentPlayer instanceof BotPlayer)
				alphaTexturePrefix = "monitor";
			else if (currentPlayer instanceof HumanPlayer || currentPlayer instanceof RemotePlayer)
				alphaTexturePrefix = "player";
			else
				alphaTexturePrefix = "cancel";
            String alphaTexturePath = alphaTexturePrefix + "_" + goalSlot.color.name().toLowerCase() + ".png";
            Texture alphaTexture = assetManager.get(alphaTexturePath, Texture.class);


            // For example, with a 1280 by 720 world and tokenSize 40, distanceBetweenSlots is 60,
            // offsetX is (1280 - 720) / 4 = 140 and tokenPadding is 20.
            int distanceBetweenSlots = worldHeight / 12;
            int offsetX = (worldWidth - worldHeight) / 4;
            int tokenPadding = (distanceBetweenSlots - tokenSize);

            // shrink the slot spacing when the slots don't fit beside the board
            if (offsetX - tokenPadding/2 - tokenSize - distanceBetweenSlots < 0){
            	distanceBetweenSlots = (int) (distanceBetweenSlots - tokenPadding * 0.8);
            	tokenPadding = (int) (0.2 * tokenPadding);
            }

            int startX, startY;

            // GREEN and RED sit left of the board and the other two colours sit right of it. GREEN
            // and the last colour start at worldHeight / 8, while RED and BLUE start near
            // worldHeight. In the example, GREEN starts at x 30 and y 90.
            if (goalSlot.color == Token.Color.GREEN) {
				startX = offsetX - tokenPadding/2 - tokenSize - distanceBetweenSlots;
				startY = worldHeight / 8;
			}
			else if (goalSlot.color == Token.Color.RED) {
				startX = offsetX - tokenPadding/2 - tokenSize - distanceBetweenSlots;
				startY = worldHeight - worldHeight / 8 - tokenSize;
			}
			else if (goalSlot.color == Token.Color.BLUE){
				startX = worldWidth - offsetX - tokenPadding/2 - tokenSize - distanceBetweenSlots;
				startY = worldHeight - worldHeight / 8 - tokenSize;
			}
			else{
				startX = worldWidth - offsetX - tokenPadding/2 - tokenSize - distanceBetweenSlots;
				startY = worldHeight / 8;
			}

            // A finished token counts only once its animation is cleared, so a slot fills when the
            // token arrives, not when the move is decided.
            int numWon = 0;
            for (Token token : secondaryState.primaryState.tokens){
				TokenData td = secondaryState.getTokenData(token);
				if (token.color == goalSlot.color && token.isFinished() && td.animation == null) numWon++;
            }

            // Four placeholder slots are drawn, and the first numWon of them get the colour
            // texture on top.
            for (int j = 0; j < 4; j++) {
                spriteBatch.draw(placeholderTexture,startX + (j * distanceBetweenSlots), startY, tokenSize, tokenSize);
                if (numWon > j) {
                    spriteBatch.draw(colorTexture, startX + (j * distanceBetweenSlots), startY, tokenSize, tokenSize);
				}
            }

			// current player is scaled up on its icon

			int alphaStartX = 0, alphaStartY = 0;
			int turn = secondaryState.primaryState.turn;
			// turn indexes Token.Color.values(), so turn numbers must follow the colour
			// declaration order.
			Token.Color currentColor = Token.Color.values()[turn];

            int iconScale = 1;
			// The player whose turn it is gets a doubled icon. Each branch below shifts it by
			// tokenSize (tokenSize * 2 / 2), so the edges facing its own screen corner stay where
			// the normal icon's were. GREEN keeps left and bottom, RED keeps left and top, BLUE
			// keeps right and top, and the last colour keeps right and bottom.
			if (goalSlot.color == currentColor) iconScale *= 2;

			if (goalSlot.color == Token.Color.GREEN) {
				// startX, startY + distanceBetweenSlots
				alphaStartX += startX;
				alphaStartY += startY + distanceBetweenSlots;
				spriteBatch.draw(alphaTexture, alphaStartX,  alphaStartY, tokenSize * iconScale, tokenSize * iconScale);
            }
			else if (goalSlot.color == Token.Color.RED) {
				// startX, startY - distanceBetweenSlots
				if (goalSlot.color == currentColor) alphaStartY -= tokenSize * iconScale / 2;
				alphaStartX += startX;
				alphaStartY += startY - distanceBetweenSlots;
				spriteBatch.draw(alphaTexture, alphaStartX, alphaStartY, tokenSize * iconScale, tokenSize * iconScale);
            }
			else if (goalSlot.color == Token.Color.BLUE) {
				// startX + distanceBetweenSlots * 3 , startY - distanceBetweenSlots
				if (goalSlot.color == currentColor) {
					alphaStartY -= tokenSize * iconScale / 2;
					alphaStartX -= tokenSize * iconScale / 2;
				}
				alphaStartX += startX + distanceBetweenSlots * 3;
				alphaStartY += startY - distanceBetweenSlots;
				spriteBatch.draw(alphaTexture, alphaStartX, alphaStartY, tokenSize * iconScale, tokenSize * iconScale);
            }
			else {
				// startX + distanceBetweenSlots * 3 , startY + distanceBetweenSlots
                if (goalSlot.color == currentColor) alphaStartX -= tokenSize * iconScale / 2;
				alphaStartX += startX + distanceBetweenSlots * 3;
                alphaStartY += startY + distanceBetweenSlots;
				spriteBatch.draw(alphaTexture, alphaStartX, alphaStartY, tokenSize * iconScale, tokenSize * iconScale);
            }

        }

		// The board is a square the height of the world, centred horizontally at x = worldWidth/2
		// - worldHeight/2. This is the same origin resize gives the board.
		game.spriteBatch.draw(gameContext.board.getBoardTexture(), boardWidth/2 - boardHeight/2, 0, boardHeight, boardHeight);

        // tokens
        for (TokenData drawable : secondaryState.tokenDatas){
			// This grows by the frame time every frame for every token, whether or not it moves.
			drawable.staleness += delta;

			TokenData.Highlight highlight = drawable.refreshHighlight();
			TokenData.TokenAnimation anim = drawable.animation;

			if (highlight != null){
				// The highlight pulse grows during the first half of its duration. At the halfway
				// point every growth step changes sign once, and finished blocks a second flip.
				// elapsed counts frames, not seconds. Once it passes the duration, the sprite
				// returns to its stored bounds.
				if (highlight.elapsed >= highlight.duration/ 2 && !highlight.finished) {
					highlight.growX = -highlight.growX;
					highlight.growY = -highlight.growY;
					highlight.growWidth = -highlight.growWidth;
					highlight.growHeight = -highlight.growHeight;
					highlight.finished = true;
				}
				highlight.elapsed++;

				if (!(highlight.elapsed > highlight.duration)) {
					// Change the bounds by one highlight step
					highlight.sprite.setBounds(
							highlight.sprite.getX() + highlight.growX,
							highlight.sprite.getY() + highlight.growY,
							highlight.sprite.getWidth() + highlight.growWidth,
							highlight.sprite.getHeight() + highlight.growHeight
					);
				} else{
					highlight.sprite.setBounds(highlight.bounds.x, highlight.bounds.y, highlight.bounds.width, highlight.bounds.height);
				}
			}

            if (anim != null){
                // don't animate until the preceding animation is done
                if (anim.precedent == null || anim.precedent.animation == null
                        || anim.precedent.animation.isComplete() && anim.precedent.animation.advancesLeft == 0){

                    if (anim.state == LudoGame.AnimationState.PENDING){
                    	notifyAnimationStarted(anim);
                    }

                    // Each frame moves now by (end - start) * delta / time, so one leg takes time
                    // seconds. For example, 100 units over 0.5 s at 1/60 s frames is about 3.33
                    // units per frame.
                    anim.state = LudoGame.AnimationState.RUNNING;
                    anim.delta = new Vector2(anim.end);
                    anim.delta.sub(anim.start);
                    anim.delta.scl(delta / anim.time);
                    anim.now = anim.now.add(anim.delta);

                    // Snapping to end removes overshoot from the last step. DONE is set only when
                    // no further legs remain.
                    if (anim.isComplete()){
                        anim.now = new Vector2(anim.end);
                        if (anim.advancesLeft == 0) anim.state = LudoGame.AnimationState.DONE;
                    }
                }
            }

            // When more legs remain, advanceAnimation sets up the next one using the board and
            // prefs. Otherwise the animation is cleared, which later lets the goal slot count the
            // token.
            if (anim != null && anim.isComplete()){
                notifyAnimationFinished();

                if (anim.advancesLeft > 0)
                    drawable.advanceAnimation(gameContext.board, prefs);
                else {
					clearAnimationListeners();
                    drawable.animation = null;
                }

                // Game over is acted on only after a token animation completes, so the final move
                // plays before the EndScreen. won is true only for local games where active
                // players exceed 1 plus the winner count; for example, 4 active players and 1
                // winner gives 4 > 2.
                if (gameOver) {
					gameOver = false;
					boolean won =	!gameState.remote &&
									gameState.countActivePlayers()
									> 1 +
									secondaryState.winners.size();

					game.setScreen(new EndScreen(game, secondaryState.winners, won, gameState.players));
				}
            }

			// A finished token that has stopped moving is made fully transparent, because the goal
			// slots now show it.
			if (drawable.token.isFinished() && drawable.animation == null) drawable.getSprite().setAlpha(0);
            gameContext.board.drawToken(drawable, game.spriteBatch, (int) game.components.worldHeight);
        }
        game.spriteBatch.end();



		// This second pass uses the screen's own batch, which is not given the translated
		// transform set on the shared batch. It draws each active seat's goal-slot overlay.
		spriteBatch.begin();

        for (int i = 0; i < 4; i++) {
			if (players.get(i).type == Player.Type.NONE) continue;
            players.get(i).goalSlots.draw(players.get(i), spriteBatch, this.secondaryState, gameContext.board.getBackgroundColor());
        }

		spriteBatch.end();

		// 3D scene last
		// Dice roll
		world.dynamicsWorld.stepSimulation(delta, 5, 1f/60f);
        modelBatch.begin(world.camera);
        modelBatch.render(world.gameObjects, world.environment);
        modelBatch.end();
    }

    @Override
    public final void resize(int width, int height){
    	// World height stays fixed and world width follows the aspect ratio. For example, 1920 by
    	// 1080 with worldHeight 720 gives worldWidth 1280 and a board origin x of 280.
    	game.components.screenWidth = width;
    	game.components.screenHeight = height;
    	game.components.aspectRatio = (float)game.components.screenWidth / (float)game.components.screenHeight;
    	game.components.worldWidth = game.components.aspectRatio * game.components.worldHeight;
    	gameContext.board.setOrigin(new Vector2(game.components.worldWidth/2 - game.components.worldHeight/2, 0));
    }

    @Override
	public final void show(){
    	System.out.println("Show event");
    	Gdx.input.setInputProcessor(inputProcessor);
    	world.gameObjects.get(0).body.activate();

    	// re-add audioplayer
		if (listenersDetached && prefs.getBoolean("audio", false)){
			listenersDetached = false;
			animationListeners.add(audioPlayer);
			primaryState.addDiceListener(audioPlayer);
			primaryState.addTokenListener(audioPlayer);
			primaryState.addTurnListener(audioPlayer);
		}

		if (statsLogger != null)
    		statsLogger.readStats();

    	// This handles a game over that was flagged while the screen was not rendering its
    	// animations.
    	if (gameOver) {
			gameOver = false;
			boolean won =	!gameState.remote &&
					gameState.countActivePlayers()
					>
					1 + secondaryState.winners.size();
			game.setScreen(new EndScreen(game, secondaryState.winners, won, gameState.players));
		}
	}

    @Override
    public final void pause(){
        Gdx.app.log("GameScreen", "pause() event");
        // Only local games are saved on pause; networked games skip saving.
        if (!gameState.remote)
			LudoGame.saveState(secondaryState);
    }

    @Override
    public final void resume(){
        Gdx.app.log("GameScreen", "resume() event");
    }

    @Override
    public final void hide(){
        System.out.println("GameScreen hide event");

		// unregister some handles
		if (!listenersDetached) {
			listenersDetached = true;

			if (animationListeners.contains(audioPlayer)) animationListeners.remove(audioPlayer);
			if (primaryState.diceListeners.contains(audioPlayer)) primaryState.diceListeners.remove(audioPlayer);
			if (primaryState.tokenListeners.contains(audioPlayer)) primaryState.tokenListeners.remove(audioPlayer);
			if (primaryState.turnListeners.contains(audioPlayer)) primaryState.turnListeners.remove(audioPlayer);
		}

		if (statsLogger != null) {
			System.out.println("StatsLogger : writeStats()");
			// The whole stats object is written as pretty-printed JSON, replacing the file's
			// contents rather than appending.
			statsLogger.statsFile.writeString(statsLogger.json.prettyPrint(statsLogger.stats), false);
		}
    }

    @Override
    public final void onAllGoaled(Token.Color color){
		gameOver = true;
    }

    @Override
    public final void dispose(){
    	Gdx.app.log("GameScreen", "dispose() event");
    	gameContext.world.dispose();
    	modelBatch.dispose();
    	spriteBatch.dispose();
    }
}
