package com.norvofen.ludo;

import com.badlogic.gdx.assets.AssetManager;

public final class GameContext
{
	private AssetManager assets;
	public Board controller;
	public World3D world;

    /**
     * The physics argument is stored as world.
     */
    public GameContext(AssetManager assets, Board controller, World3D physics)
    {
		this.assets = assets;
		this.controller = controller;
		this.world = physics;
    }

}
