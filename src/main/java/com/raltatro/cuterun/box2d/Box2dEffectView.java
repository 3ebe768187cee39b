/*
 * Simulates coins and diamonds as Box2D circles in a walled world 9 m wide and draws them as
 * filled circles on a transparent background. addStar and addDiamond put requests into a
 * concurrent queue. Each render on the GL thread then calls update, which builds the world on
 * first use, moves queued stars into the live list while fewer than MaxBallCounter are alive,
 * steps the physics, and removes stars whose lifetime has run out, firing the matching
 * OnBallDestroy callback. The live list is touched only from update and render.
 */
package com.raltatro.cuterun.box2d;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.EdgeShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.raltatro.cuterun.box2d.Beans.Box2dConstant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 星星掉落效果：星星从左边或右边抛出，落地弹跳，到时间后消失并回调(星星加金币，钻石加钻石)
 */
public class Box2dEffectView implements ApplicationListener {
    /**
     * resize maps the view width to 9 m and scales the height by the view's aspect ratio, so a
     * 1080x1920 view shows a region 9 m wide and 16 m high.
     */
    private static final float WIDTH = 9f;//世界宽度(米)，高度按屏幕比例
    private static final float RADIUS = 0.3f;

    private World world;
    private ShapeRenderer shapeRenderer;
    private OnBallDestroy onBallDestroy;
    //UI线程加入，GL线程取出；同时存在的超过MaxBallCounter时在队列里等待
    private Queue<Star> waitStars = new ConcurrentLinkedQueue<>();
    /**
     * Live stars, used only on the GL thread; a star is in this list exactly while its body exists
     * in the world.
     */
    private List<Star> stars = new ArrayList<>();

    static class Star {
        boolean isLeft;
        boolean isDiamond;
        /**
         * Picks the lifetime in update: true uses MaxBallLifer, false uses MaxBallLiferSP.
         */
        boolean flag;
        float life;//已存在的时间
        /**
         * Null until throwStar creates the body.
         */
        Body body;

        Star(boolean isLeft, boolean isDiamond, boolean flag) {
            this.isLeft = isLeft;
            this.isDiamond = isDiamond;
            this.flag = flag;
        }
    }

    public void setOnBallDestroy(OnBallDestroy onBallDestroy) {
        this.onBallDestroy = onBallDestroy;
    }

    public void addStar(boolean isLeft, boolean flag) {
        waitStars.add(new Star(isLeft, false, flag));
    }

    public void addDiamond(boolean isLeft, boolean flag) {
        waitStars.add(new Star(isLeft, true, flag));
    }

    /**
     * 物理世界的一帧(不用GL)：抛出等待的星星、模拟、让到时间的星星消失
     */
    public void update(float delta) {
        if (world == null) {
            // Built lazily on the first frame, with a gravity of -10 m/s² and sleeping bodies
            // allowed.
            world = new World(new Vector2(0, -10), true);
            //地面和左右两面墙
            addWall(0, 0, WIDTH, 0);
            // The side walls reach 100 m, far above the highest point of a throw, which is about 9
            // m: a 4 m start plus 10²/(2·10) = 5 m.
            addWall(0, 0, 0, 100);
            addWall(WIDTH, 0, WIDTH, 100);
        }
        // Draining stops at the cap, so extra requests wait in order in the queue; when the live
        // count equals MaxBallCounter, nothing is thrown until a star expires.
        while (stars.size() < Box2dConstant.MaxBallCounter && !waitStars.isEmpty()) {
            throwStar(waitStars.poll());
        }
        // Uses 6 velocity and 2 position iterations; delta is the raw frame time, so a long frame
        // becomes one large step.
        world.step(delta, 6, 2);
        Iterator<Star> iterator = stars.iterator();
        while (iterator.hasNext()) {
            Star star = iterator.next();
            star.life += delta;
            //flag为false的是每5次点击的那颗(消耗5步)，存在时间MaxBallLiferSP，其余MaxBallLifer
            if (star.life >= (star.flag ? Box2dConstant.MaxBallLifer : Box2dConstant.MaxBallLiferSP)) {
                // The body is destroyed only after world.step has returned, because Box2D does not
                // allow bodies to be destroyed during a step. Removal goes through the iterator so
                // the list is not modified while being iterated.
                world.destroyBody(star.body);
                iterator.remove();
                // Callbacks run on the GL thread, and onBallDestroy must be set before any star
                // expires.
                if (star.isDiamond) {
                    onBallDestroy.onDiamondDestroy();
                } else {
                    onBallDestroy.onBallDestroy();
                }
            }
        }
    }

    private void addWall(float x1, float y1, float x2, float y2) {
        Body body = world.createBody(new BodyDef());
        EdgeShape shape = new EdgeShape();
        shape.set(x1, y1, x2, y2);
        // Density 0 on the default static body keeps the wall fixed; the fixture keeps its own
        // copy of the shape, so the shape can be disposed right after.
        body.createFixture(shape, 0);
        shape.dispose();
    }

    private void throwStar(Star star) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // The spawn point sits one radius in from the chosen wall and 4 m up: x is 0.3 on the left
        // or 8.7 on the right.
        bodyDef.position.set(star.isLeft ? RADIUS : WIDTH - RADIUS, 4);
        star.body = world.createBody(bodyDef);
        CircleShape shape = new CircleShape();
        shape.setRadius(RADIUS);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 1;
        // A restitution of 0.6 keeps 60% of the impact speed on each bounce, so stars settle after
        // a few hops.
        fixtureDef.restitution = 0.6f;
        star.body.createFixture(fixtureDef);
        shape.dispose();
        //向上并向中间抛出
        star.body.setLinearVelocity(star.isLeft ? 3 : -3, 10);
        stars.add(star);
    }

    @Override
    public void create() {
        shapeRenderer = new ShapeRenderer();
    }

    @Override
    public void resize(int width, int height) {
        // Rebuilds the world-to-screen mapping on each size change; without it, the circles would
        // be drawn in pixel units at sub-pixel size.
        shapeRenderer.getProjectionMatrix().setToOrtho2D(0, 0, WIDTH, WIDTH * height / width);
        shapeRenderer.updateMatrices();
    }

    @Override
    public void render() {
        // Physics advances inside render, so stars move and expire only while the GL view is
        // producing frames.
        update(Gdx.graphics.getDeltaTime());
        //透明背景
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        for (Star star : stars) {
            // Diamonds are drawn in cyan and coins in gold, each as a 16-segment circle at the
            // body's centre.
            shapeRenderer.setColor(star.isDiamond ? Color.CYAN : Color.GOLD);
            Vector2 position = star.body.getPosition();
            shapeRenderer.circle(position.x, position.y, RADIUS, 16);
        }
        shapeRenderer.end();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        shapeRenderer.dispose();
        // world is still null if no frame was ever rendered.
        if (world != null) {
            world.dispose();
        }
    }

    public interface OnBallDestroy {
        void onBallDestroy();

        void onDiamondDestroy();
    }
}
