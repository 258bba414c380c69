/*
 * Builds a Bullet physics scene for the dice: one dynamic dice body inside six static walls around
 * a box of state.worldDimensions, plus the camera and lights used to draw it. After the
 * constructor sets up the physics pipeline, createGameObjects adds the dice first and the walls
 * after, and getDice and dispose depend on that order. GameObject binds a ModelInstance to a rigid
 * body through a motion state that shares the instance's transform. Static helpers convert between
 * a body's orientation and a face number, and DiceAnimation and PauseAnimation are tweens that the
 * caller advances with frame deltas.
 */
package com.norvofen.ludo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.bullet.collision.btBoxShape;
import com.badlogic.gdx.physics.bullet.collision.btBroadphaseInterface;
import com.badlogic.gdx.physics.bullet.collision.btCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.collision.btCollisionDispatcher;
import com.badlogic.gdx.physics.bullet.collision.btCollisionShape;
import com.badlogic.gdx.physics.bullet.collision.btDbvtBroadphase;
import com.badlogic.gdx.physics.bullet.collision.btDefaultCollisionConfiguration;
import com.badlogic.gdx.physics.bullet.dynamics.btConstraintSolver;
import com.badlogic.gdx.physics.bullet.dynamics.btDiscreteDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btDynamicsWorld;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody;
import com.badlogic.gdx.physics.bullet.dynamics.btRigidBody.btRigidBodyConstructionInfo;
import com.badlogic.gdx.physics.bullet.dynamics.btSequentialImpulseConstraintSolver;
import com.badlogic.gdx.physics.bullet.linearmath.btMotionState;
import com.badlogic.gdx.utils.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class World3D implements Disposable
{
	public static final class GameObject extends ModelInstance implements Disposable
	{
		BlendingAttribute blending = new BlendingAttribute(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA);
		public final btRigidBody body;
        public final DiceMotionState motionState;
		private final btRigidBodyConstructionInfo info;

		/**
		 * btBoxShape takes size as half extents, so callers pass half the full box size. A mass of
		 * 0 makes a static body with zero inertia, and a positive mass gets inertia computed from
		 * the box.
		 */
		public static GameObject create(ModelInstance model, Vector3 size, float mass)
		{
			btCollisionShape shape = new btBoxShape(size);
			Vector3 inertia = new Vector3();
			if (mass > 0f)
				shape.calculateLocalInertia(mass, inertia);
			else
				inertia.set(0, 0, 0);
			// The motion state is left null here, and the constructor attaches one after the body
			// exists.
			btRigidBodyConstructionInfo info = new btRigidBodyConstructionInfo(mass, null, shape, inertia);
			return new GameObject(model, info);
		}

		private GameObject(ModelInstance model, btRigidBodyConstructionInfo info)
		{
			super(model);
            blending.opacity = 1.0f;

            for (Material material : materials)
            {
                material.set(blending);
            }

            motionState = new DiceMotionState();
            // This is the same Matrix4 object, not a copy. Bullet reads the starting pose from the
            // instance's transform and writes each simulated pose straight back into it, so
            // rendering needs no sync step.
            motionState.transform = this.transform;
			// Kept because dispose frees it, and the collision shape can only be reached through
			// it.
			this.info = info;
			body = new btRigidBody(info);
			body.setMotionState(motionState);
		}

		/**
		 * Frees the native body, motion state, box shape and construction info; the Model behind
		 * this instance is left to World3D.dispose.
		 */
		@Override
		public void dispose()
		{
			body.dispose();
			motionState.dispose();
			info.getCollisionShape().dispose();
			info.dispose();
		}
	}

	/**
	 * Every GameObject uses this class, walls included. transform must be assigned before the
	 * state is attached to a body, because both methods dereference it.
	 */
	private static final class DiceMotionState extends btMotionState {
        Matrix4 transform;
        @Override
        public void getWorldTransform (Matrix4 worldTrans) {
            worldTrans.set(transform);
        }
        @Override
        public void setWorldTransform (Matrix4 worldTrans) {
            this.transform.set(worldTrans);
        }
    }



    // scene vars
	public List<GameObject> gameObjects;
	public Camera camera;
	public Environment environment;

    private final LudoGame game;
    private StaticGameState state;
    private float elapsedTime;

    // bullet physics vars
    private btCollisionConfiguration collisionConfig;
    private btCollisionDispatcher dispatcher;
    private btBroadphaseInterface broadphase;
    private btConstraintSolver constraintSolver;
	public btDynamicsWorld dynamicsWorld;
	/**
	 * Refers to the same Vector3 as state.worldGravity.
	 */
	public Vector3 gravity;

	// dice vars
	private float diceMass;

    /**
     * Reads world size, gravity and world extent from game.components, so those must be set before
     * construction. Bullet is created before createGameObjects because that method adds bodies to
     * dynamicsWorld.
     */
    public World3D(AssetManager assets, LudoGame game)
    {
        this.game = game;
		this.state = game.components.state;

        // h is both the board height along y and the enclosure depth along z: the dice starts at z
        // = h/2, and the back wall's inner face sits at z = h.
        float w = state.worldDimensions.x;
		float h = state.worldDimensions.y;
        System.out.println("world dims = " + state.worldDimensions.toString());
		// create scene
		this.gameObjects = new ArrayList<GameObject>();


        // initialize bullet physics
		this.collisionConfig = new btDefaultCollisionConfiguration();
		this.dispatcher = new btCollisionDispatcher(collisionConfig);
		this.broadphase = new btDbvtBroadphase();
		this.constraintSolver = new btSequentialImpulseConstraintSolver();
		// The world is built from the four pieces created just above, so dispose frees the world
		// before them.
		this.dynamicsWorld = new btDiscreteDynamicsWorld(dispatcher, broadphase, constraintSolver, collisionConfig);

		this.gravity = state.worldGravity;
		dynamicsWorld.setGravity(gravity);

        // set up dice mass
		this.diceMass = 1f;
		this.createGameObjects(w, h, assets);

		// create camera
		float fov = 15f;
		float offset = 0f;

		camera = new PerspectiveCamera(fov, game.components.worldWidth, game.components.worldHeight);
		camera = new OrthographicCamera(game.components.worldWidth, game.components.worldHeight);
		// d is the distance at which a 15 degree vertical field of view spans worldHeight. For
		// example, worldHeight 480 gives 240 / tan(7.5°) ≈ 1823, and the camera sits that far up
		// the z axis looking back at the origin, within the near 1 to far 10000 range.
		double d = (game.components.worldHeight/2)/Math.tan(Math.toRadians(fov)/2.f);
		camera.position.set(offset,offset,(float)d);
		camera.lookAt(0,0,0);
		camera.near = 1;
		camera.far = 10000;
		environment = new Environment();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
		environment.add(new DirectionalLight().set(0.8f, 0.8f, 0.8f, 0f, 0f, -1));
		elapsedTime = 0.f;
    }

    /**
     * Builds a new Model on every call; World3D owns it and frees it in dispose. Diffuse alpha 0
     * under alpha blending makes these wall boxes draw invisible while their bodies still collide.
     */
    private static ModelInstance createBoxModel(Vector3 dims)
	{
		ModelBuilder modelBuilder = new ModelBuilder();
		modelBuilder.begin();
		Material material = new Material(ColorAttribute.createDiffuse(1f, 1f, 1f, 0f));
		modelBuilder.node().id = "mdl";
		MeshPartBuilder meshBuilder = modelBuilder.part("box",
				GL30.GL_TRIANGLES, Usage.Position | Usage.Normal, material);
		meshBuilder.box(dims.x, dims.y, dims.z);
		Model model = modelBuilder.end();
		ModelInstance mi = new ModelInstance(model);
		mi.materials.get(0).set(new BlendingAttribute(GL30.GL_SRC_ALPHA, GL30.GL_ONE_MINUS_SRC_ALPHA));
		return mi;
	}

	/**
	 * Maps each local body axis into world space and takes its dot product with world +z. The axis
	 * most aligned with +z picks the face pair and its sign picks the face: +x→3, −x→4, +y→5,
	 * −y→2, +z→1, −z→6, so opposite faces sum to 7. Ties go to the earlier axis because of >=. An
	 * identity orientation gives dp3 = 1 and face 1, and each rotation from getFaceRotation maps
	 * back to the face it was built for.
	 */
	public static int getTopFace(btRigidBody body)
    {
		Quaternion rot = body.getOrientation();
		Matrix4 rotMat = new Matrix4(rot);
		Vector3 ax1 = new Vector3(1, 0, 0);
		Vector3 ax2 = new Vector3(0, 1, 0);
		Vector3 ax3 = new Vector3(0, 0, 1);
		ax1.mul(rotMat);
		ax2.mul(rotMat);
		ax3.mul(rotMat);
		float dp1 = ax1.dot(0, 0, 1);
		float dp2 = ax2.dot(0, 0, 1);
		float dp3 = ax3.dot(0, 0, 1);
		if (Math.abs(dp1) >= Math.abs(dp2) && Math.abs(dp1) >= Math.abs(dp3))
		{
			if (dp1 > 0)
				return 3;
			else
				return 4;
		}
		else if (Math.abs(dp2) >= Math.abs(dp1) && Math.abs(dp2) >= Math.abs(dp3))
		{
			if (dp2 > 0)
				return 5;
			else
				return 2;
		}
		else
		{
			if (dp3 > 0)
				return 1;
			else
				return 6;
		}
	}

	/**
	 * Builds a pose raised along z by the scale factor read from the body's world transform and
	 * turned so the given face is up. The translation is applied before the rotation, so rotating
	 * does not move that offset; x and y stay 0 and no scale is included.
	 */
	public static Matrix4 getDiceTransform(int face, btRigidBody body)
	{
		Matrix4 rm = new Matrix4();
		rm.setToTranslation(0, 0, body.getWorldTransform().getScaleZ());
        Quaternion q = getFaceRotation(face);
		rm.rotate(q);
		return rm;
	}

	/**
	 * Gives the rotation that brings the given face to +z, matching getTopFace. Any face outside 1
	 * to 6 falls through to the identity, the same as face 1.
	 */
	public static Quaternion getFaceRotation(int face)
    {
        Matrix4 m = new Matrix4();
        m.idt();
        if (face == 1) {
            // nothing
        } else if (face == 2) {
            m.rotate(new Vector3(1, 0, 0), 270);
        } else if (face == 3) {
            m.rotate(new Vector3(0, 1, 0), 270);
        } else if (face == 4) {
            m.rotate(new Vector3(0, 1, 0), 90);
        } else if (face == 5) {
            m.rotate(new Vector3(1, 0, 0), 90);
        } else if (face == 6) {
            m.rotate(new Vector3(1, 0, 0), 180);
        }
        return m.getRotation(new Quaternion());
    }

	private void createGameObjects(float w, float h, AssetManager assets)
    {
        float wholeWidth = game.components.worldWidth;
		float wholeHeight = game.components.worldHeight;

        System.out.println("Creating objects");
        System.out.println("w = " + w + " h = " + h);
        System.out.println("wholeWidth = " + wholeWidth + " wholeHeight = " + wholeHeight);

        // dice
        ModelInstance instance = new ModelInstance(assets.get("models/dice.g3dj", Model.class));
		// Mesh.scale changes the vertex data of the asset manager's shared model, which outlives
		// this world. The flag on game keeps a later World3D from scaling it again to 64 times.
		if (! game.diceModelScaled)
        {
            for (Mesh m: instance.model.meshes)
            {
                m.scale(8, 8, 8);
            }
            game.diceModelScaled = true;
        }
		// Half extents of 8 give a 16-unit collision cube.
		GameObject dice = GameObject.create(instance, new Vector3(8,8,8), diceMass);
		dice.transform.setToTranslationAndScaling(0, 0, h/2, 8, 8, 8);
		// Moves the body to the instance's transform, so physics starts from this pose: centred
		// over the origin at half the depth, at rest.
		dice.body.proceedToTransform(dice.transform);
		dice.body.setLinearVelocity(new Vector3(0, 0, 0));

		// surfaces
        elapsedTime = 16.f;
        float borderObjectThickness = 25.f;
        ModelInstance model;

        // floor box
        Vector3 borderObjectDimensions = new Vector3(50 + w, 50 + h, borderObjectThickness);
        Vector3 position = (new Vector3(0, 0,-borderObjectThickness/2));
        model = createBoxModel(borderObjectDimensions);
        model.transform.setToTranslation(position);
        // scl halves borderObjectDimensions in place, so it must come after createBoxModel has
        // used the full size.
        GameObject floorBox = GameObject.create(model, borderObjectDimensions.scl(0.5f), 0);

        // top box
        borderObjectDimensions = new Vector3(50 + w, borderObjectThickness, 50 + h);
        position = new Vector3(0, h/2 + borderObjectThickness/2, h/2);
        model = createBoxModel(borderObjectDimensions);
        model.transform.setToTranslation(position);
        GameObject topBox = GameObject.create(model, borderObjectDimensions.scl(0.5f), 0);

        // right box
        borderObjectDimensions = new Vector3(borderObjectThickness, 50 + h, 50 + h);
        position = new Vector3(w/2 + borderObjectThickness/2, 0, h/2);
        model = createBoxModel(borderObjectDimensions);
        model.transform.setToTranslation(position);
        GameObject rightBox = GameObject.create(model, borderObjectDimensions.scl(0.5f), 0);

        // bottom box
        borderObjectDimensions = new Vector3(50 + w, borderObjectThickness, 50 + h);
        position = new Vector3(0, -borderObjectThickness/2 - h/2, h/2);
        model = createBoxModel(borderObjectDimensions);
        model.transform.setToTranslation(position);
        GameObject bottomBox = GameObject.create(model, borderObjectDimensions.scl(0.5f), 0);

        // left box
        borderObjectDimensions = new Vector3(borderObjectThickness, 50 + h, 50 + h);
        position = new Vector3(-borderObjectThickness/2 - w/2, 0, h/2);
        model = createBoxModel(borderObjectDimensions);
        model.transform.setToTranslation(position);
        GameObject leftBox = GameObject.create(model, borderObjectDimensions.scl(0.5f), 0);

        // back (up) box
        borderObjectDimensions = new Vector3(50 + w, 50 + h, borderObjectThickness);
        position = new Vector3(0, 0,borderObjectThickness/2 + h);
        model = createBoxModel(borderObjectDimensions);
        model.transform.setToTranslation(position);
        GameObject backBox = GameObject.create(model, borderObjectDimensions.scl(0.5f), 0);

		// hooking up objects
		this.gameObjects.add(dice);
		this.dynamicsWorld.addRigidBody(dice.body);

        gameObjects.add(floorBox);
        dynamicsWorld.addRigidBody(floorBox.body);

        gameObjects.add(topBox);
        dynamicsWorld.addRigidBody(topBox.body);

        gameObjects.add(rightBox);
        dynamicsWorld.addRigidBody(rightBox.body);

        gameObjects.add(bottomBox);
        dynamicsWorld.addRigidBody(bottomBox.body);

        gameObjects.add(leftBox);
        dynamicsWorld.addRigidBody(leftBox.body);

        gameObjects.add(backBox);
        dynamicsWorld.addRigidBody(backBox.body);
    }

	public final GameObject getDice()
    {
		return gameObjects.get(0);
	}

    /**
     * Frees the physics world before the pieces it was built from, then every object's body and
     * shape, then the wall models.
     */
    @Override
	public final void dispose()
	{
        Gdx.app.log("World3D", "dispose() start");
		dynamicsWorld.dispose();
        Gdx.app.log("World3D", "dispose() dynamicsWorld");
        collisionConfig.dispose();
        Gdx.app.log("World3D", "dispose() collisionConfig");
        dispatcher.dispose();
        Gdx.app.log("World3D", "dispose() dispatcher");
        broadphase.dispose();
        Gdx.app.log("World3D", "dispose() broadphase");
        constraintSolver.dispose();
        Gdx.app.log("World3D", "dispose() constraintSolver");
		for (GameObject go: gameObjects) {
			go.dispose();
		}
		// The walls' models are built here; the dice's model belongs to the asset manager.
		for (GameObject go: gameObjects.subList(1, gameObjects.size())) {
			go.model.dispose();
		}
        Gdx.app.log("World3D", "dispose() gameObjects");
	}

	/**
	 * Moves a matrix from its current pose to a target pose over a fixed 0.25 seconds, slerping
	 * rotation and lerping translation. The start matrix passed in is animated in place. Its
	 * rotation and translation are copied first, so overwriting it does not disturb the
	 * interpolation.
	 */
	public static class DiceAnimation implements Serializable
    {
        public Matrix4 start, end;
        Quaternion startQuat;
        Quaternion endQuat;
        Vector3 startTrans;
        Vector3 endTrans;
        float time, timeNow;
        public DiceAnimation(Matrix4 start, Matrix4 end)
        {
            this.start = start;
            this.end = end;
            this.time = 0.25f;

			this.startTrans = start.getTranslation(new Vector3());
			this.endTrans = end.getTranslation(new Vector3());

            startQuat = start.getRotation(new Quaternion());
            endQuat = end.getRotation(new Quaternion());

            timeNow = 0.f;
        }
        /**
         * Intermediate frames are rebuilt from translation and rotation only, so any scale is
         * dropped until the final frame copies end whole. With deltas of 0.1, the fraction goes
         * 0.4, then 0.8; at the third step timeNow 0.3 reaches 0.25 and start becomes end, so an
         * overshoot past 1 is never applied.
         */
        public final void advance(float delta)
        {
            timeNow += delta;
            Quaternion interpQuat = new Quaternion(startQuat);
			Vector3 interpTrans = new Vector3(startTrans);
			interpQuat.slerp(endQuat, timeNow / time);
			interpTrans.lerp(endTrans, timeNow / time);
            if (timeNow >= time)
            {
                start.set(end);
            }
            else
            {
                start.idt();
                start.setToTranslation(interpTrans);
                start.rotate(interpQuat);
            }
        }
        public final boolean isFinished()
        {
            return (timeNow >= time);
        }
    }

    /**
     * A timer that only accumulates frame time; with a time of 0 or less it reports finished
     * before any advance.
     */
    public static class PauseAnimation implements Serializable
	{
        float totalTime;
        float nowTime;
        public PauseAnimation(float time)
        {
            this.totalTime = time;
            this.nowTime = 0.f;
        }
        public final void advance(float delta)
        {
            this.nowTime += delta;
        }
        public final boolean isFinished()
        {
            return (nowTime >= totalTime);
        }
    }
}
