/*
 * Holds an asset manager, a board and a 3D world, all set once in the constructor.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.assets.AssetManager;

public final class GameContext
{
	private AssetManager assets;
	public Board board;
	public World3D world;

    public GameContext(AssetManager assets, Board board, World3D world)
    {
		this.assets = assets;
		this.board = board;
		this.world = world;
    }

}
