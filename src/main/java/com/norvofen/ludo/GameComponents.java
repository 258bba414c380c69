package com.norvofen.ludo;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.norvofen.ludo.screens.MainMenuScreen;
import com.norvofen.ludo.screens.GameScreen;
import com.norvofen.ludo.screens.PlayerSelectScreen;

import java.util.Random;

/**
 * Shared mutable holder. World3D reads state and the world size from here, so these must be
 * filled first.
 */
public final class GameComponents
{
    // basic components
    public AssetManager assets;

    // screens
    public MainMenuScreen mainMenu;
    public GameScreen gameScreen;
    public PlayerSelectScreen playerSelectScreen;

    // game state
    public StaticGameState state;

    // misc
    public Preferences prefs;
	public Preferences rulesPrefs;
	public Preferences achievementPrefs;
	public Preferences playersPrefs;
    public float screenWidth, screenHeight;
    public float worldWidth, worldHeight, aspectRatio;
    public float offsetX, offsetY;
    public float scale;
    public Random random;

    // hooks to outside code
    public PlatformServices platform;
	public GameContext2 host;
}
