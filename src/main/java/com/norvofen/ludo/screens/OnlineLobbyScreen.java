/*
 * Shows the online lobby, which switches between a sign-in panel and a set of online actions
 * inside one pane. Sign-in state is asked from the platform layer, which also gets this screen at
 * construction. Three full-screen tables share one Stage: the main content, a loading overlay, and
 * a corner table holding the sign-out button. showLoading and hideLoading lock and unlock the
 * lobby around long operations. show() picks the view to display and delivers any pending
 * invitation.
 */
package com.norvofen.ludo.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.norvofen.ludo.LudoGame;

public final class OnlineLobbyScreen implements Screen {
    final LudoGame game;
    private BitmapFont titleFont;
    private BitmapFont captionFont;
    private Texture background;
    private Texture fadeTexture;
    private Button signOutButton;
    private Stage stage;
    private Table rootTable;
    private Table loadingTable;
    private Table signOutTable;
    private Table signInPanel;
    private Table onlineActionsTable;
    private Table authPane;
/**
 * Declared volatile, so a write from any thread is seen by the BACK-key handler that reads it.
 */
private volatile boolean loading = false;
    public OnlineLobbyScreen(final LudoGame game) {
        this.game = game;

        // The background texture is fetched from this shared manager, so this screen does not
        // dispose it.
        final AssetManager assets = game.components.assets;

        titleFont = MainMenuScreen.titleFont;
        BitmapFont loadingFont = MainMenuScreen.lightTitleFont;
        captionFont = MainMenuScreen.captionFont;

        background = assets.get("bg_texture_1.png", Texture.class);

        // Hands this screen to the platform layer.
        game.components.platform.setLobbyScreen(this);

        LabelStyle titleLabelStyle = new LabelStyle(titleFont, titleFont.getColor());

        LabelStyle captionLabelStyle = new LabelStyle(captionFont, captionFont.getColor());

        LabelStyle loadingLabelStyle = new LabelStyle(loadingFont, loadingFont.getColor());

        // Given to the platform's sign-in and run by it after a successful sign-in, to switch to
        // the online actions.
        final Runnable signInCallback = new Runnable() {
            @Override
            public void run() {
                showSignedIn();
            }
        };

        TextButtonStyle redTextButtonStyle = ButtonFactory.createRedButton(assets);
        Button backButton = new TextButton(game.localize("Back"), redTextButtonStyle);
        backButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent arg0, Actor arg1) {
                // Returns to the single main menu instance kept in game.components rather than
                // building a new one.
                game.setScreen(game.components.mainMenu);
            }
        });
        Button quickPlay = ButtonFactory.createTwoStateButton(assets, "dice.png", "button_red.png", "button_red_pressed.png", game.localize("QuickPlay"), 32);
        quickPlay.addListener(new ChangeListener(){
            public void changed(ChangeEvent arg0, Actor arg1) {
                game.components.platform.startQuickGame();
            };
        });

        Button inviteFriends = ButtonFactory.createTwoStateButton(assets, "search.png", "button_yellow.png", "button_yellow_pressed.png", game.localize("Invite"), 8);
        inviteFriends.addListener(new ChangeListener(){
            public void changed(ChangeEvent arg0, Actor arg1) {
                game.components.platform.showSelectPlayers();
            };
        });
        Button invitations = ButtonFactory.createTwoStateButton(assets, "mail.png", "button_red.png", "button_red_pressed.png", game.localize("Invitations"), 24);
        invitations.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeEvent arg0, Actor arg1) {
                game.components.platform.showInvitationInbox();
            };
        });
        // Uses one image for the up state and another for the pressed state.
        Button signInButton = new Button(new TextureRegionDrawable(new TextureRegion(assets.get("google_signin.png", Texture.class))),
                new TextureRegionDrawable(new TextureRegion(assets.get("google_signin_pressed.png", Texture.class))));


        signInButton.addListener(new ChangeListener(){
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // When the user is already signed in, the actions are shown at once without a new
                // sign-in.
                if (game.components.platform.isSignedIn()) {
                    showSignedIn();
                } else {

                    // When not signed in, the callback, which switches to the signed-in view, is
                    // handed to the platform's sign-in, which runs it once signed in.
                    game.components.platform.signIn(signInCallback);
                }
            }
        });
        signOutButton = ButtonFactory.createLabeledButton(assets, "exit.png", "alternateBg.png", game.localize("SignOut"), 4);
        signOutButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent arg0, Actor arg1) {
                // signOut is only called when the user is signed in, but the signed-out view is
                // shown either way.
                if (game.components.platform.isSignedIn()) {
                    game.components.platform.signOut();
                }
                showSignedOut();
            }
        });


        Label titleLabel = new Label(game.localize("PlayOnline"), titleLabelStyle);

        stage = new Stage() {

            @Override
            public boolean keyUp(int keycode) {
                // BACK is always consumed. It leaves for the main menu only while no loading
                // overlay is up.
                if ( keycode == Keys.BACK ) {
                    if ( !loading ) {
                        game.setScreen(game.components.mainMenu);
                    }
                    return true;
                }

                return super.keyUp(keycode);
            }
        };
        Gdx.input.setInputProcessor(stage);

        rootTable = new Table();
        rootTable.setFillParent(true);

        loadingTable = new Table();
        loadingTable.setFillParent(true);

        signOutTable = new Table();
        signOutTable.setFillParent(true);

        // Adding order sets drawing order: the loading overlay covers the main content, and the
        // sign-out table sits above both.
        stage.addActor(rootTable);
        stage.addActor(loadingTable);
        stage.addActor(signOutTable);

        // A 1×1 pixmap becomes a texture that is stretched across the overlay as its background.
        // The pixmap can be disposed once the texture has been made from it.
        Pixmap fadePixmap = new Pixmap(1,1,Format.RGBA8888);
        fadePixmap.drawPixel(0, 0, 223);
        fadeTexture = new Texture(fadePixmap);
        fadePixmap.dispose();
        loadingTable.setBackground(new TextureRegionDrawable(new TextureRegion(fadeTexture)));
        loadingTable.add(new Label(game.localize("PleaseWait"), loadingLabelStyle));
        // Hidden until showLoading is called.
        loadingTable.setVisible(false);

        // signInPanel and onlineActionsTable take turns as the content of authPane, and
        // showSignedIn and showSignedOut swap them.
        signInPanel = new Table();
        signInPanel.add(new Label(game.localize("PleaseSignIn"), captionLabelStyle)).pad(20);
        signInPanel.row();
        signInPanel.add(signInButton);

        onlineActionsTable = new Table();
        onlineActionsTable.add(quickPlay).pad(10);
        onlineActionsTable.add(invitations).pad(10);
        onlineActionsTable.row();
        onlineActionsTable.add(inviteFriends).pad(10);
        onlineActionsTable.add(backButton).pad(10);

        authPane = new Table();
        authPane.add(signInPanel);
// Background
        rootTable.setBackground(new TextureRegionDrawable(new TextureRegion(background)));

// Title Label
        rootTable.add(titleLabel).center().top().pad(20);

        rootTable.row();

        // expand lets the pane take the space left under the title.
        rootTable.add(authPane).expand();
        rootTable.center();

        signOutTable.add(signOutButton).pad(20);
        // Anchors the sign-out button to the top-right corner.
        signOutTable.top().right();

    }
    public void showLoading () {
    	loadingTable.setVisible(true);
    	// Blocks touches on the lobby while the overlay shows, and the loading flag blocks BACK
    	// the same way. hideLoading reverses each step; the sign-out button comes back only while
    	// signed in.
    	rootTable.setTouchable(Touchable.disabled);
    	signOutButton.setVisible(false);
    	loading = true;
    }
    public void hideLoading () {
    	loadingTable.setVisible(false);
    	rootTable.setTouchable(Touchable.enabled);
    	signOutButton.setVisible(game.components.platform.isSignedIn());
    	loading = false;
    }
    /**
     * Also shows the sign-out button, which hideLoading later keeps visible only while the
     * platform still reports a signed-in user.
     */
    public void showSignedIn() {
        authPane.removeActor(signInPanel);
        authPane.addActor(onlineActionsTable);
        signOutButton.setVisible(true);
    }
    /**
     * Hides the sign-out button, since there is nothing to sign out of.
     */
    public void showSignedOut() {
        authPane.removeActor(onlineActionsTable);
        authPane.addActor(signInPanel);
        signOutButton.setVisible(false);
        
    }

    @Override
    public void dispose() {
        stage.dispose();
        // The fade texture was created here, so it is disposed here. The background belongs to the
        // AssetManager.
        fadeTexture.dispose();
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {

        // Screen will be cleared to this color.
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        // Clears the screen.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();

    }

    @Override
    public void resize(int width, int height) {
        stage.setViewport(new ExtendViewport(1280f, 720f));
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {

        // While a sign-in is still connecting, the signed-in view is shown early.
        if (!game.components.platform.isSignedIn() && !game.components.platform.isConnecting()) {
            showSignedOut();
        } else {
        	showSignedIn();
        }
        Gdx.input.setInputProcessor(stage);

        // The invitation id is handed to the stored callback, then the flag is cleared, so each
        // pending invitation is delivered once.
        if ( game.invitationPending ) {
            game.invitationCallback.onInvitationAccepted(game.invitationId);
            game.invitationPending = false;
        }

    }


}
