/*
 * Renders a capsule sprite that moves inside a Box2D world bounded by the screen, driven by device
 * tilt and touch gestures. create() must run before anything else: it builds the sprite batch and
 * gesture input, the background, a zero-gravity world, four static walls, the eleven-frame capsule
 * with its circular body, and the camera. Each render() applies tilt force unless a drag is in
 * progress and steps the world. It then applies pending text, background and flip-animation
 * changes flagged by the setters or gestures, and draws the sprite at the body's position and
 * angle. Physics works in meters: pixels are divided by RATIO on the way in and multiplied back
 * for drawing.
 */
package pl.quanenex.kapsel;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class KapselView implements ApplicationListener {
    public static final String DIR_BIG = "big";
    public static final String DIR_MEDIUM = "medium";
    public static final String DIR_SMALL = "small";

    /**
     * Degrees per radian (180/π), used to turn Box2D angles into sprite degrees and pinch degrees
     * back into radians.
     */
    public static final float RAD_TO_DEG = 57.29578f;
    /**
     * Pixels per physics meter, so a 720-pixel width spans 18 meters.
     */
    public static final float RATIO = 40;
    /**
     * Extra pixels added to the top and bottom wall lengths and used to place the top and right
     * walls; see createWallsAroundTheScreen.
     */
    private static final float sWallThickness = 400;
    /**
     * Screen width the frame images are sized for; kapselScale is the widget width divided by
     * this.
     */
    private static final float KAPSEL_DESIGN_SCREEN_WIDTH = 720;
    /**
     * Frames of the flip animation; the last index holds the text texture when a pixmap is
     * supplied.
     */
    private static final int KAPSEL_FRAMES_NUMBER = 11;
    private String kapselBitmapDirectory = DIR_MEDIUM;
    /**
     * Index of the shown frame. A flip run carries it one step past either end (to 11 or -1)
     * before stopping, which is why turnAround() tests <= 0 and == KAPSEL_FRAMES_NUMBER.
     */
    private int currentKapselFrame = 0;
    private OnApplicationListener mApplicationListener;
    private SpriteBatch batch;
    private Sprite mKapselSprite;
    private Sprite[] kapselFrames;
    private Body mKapselBody;
    private World mWorld;
    private CircleShape mKapselShape;
    private Texture backgroundTexture;
    private String backgroundTextureFileName;
    private OrthographicCamera camera;
    private int widgetWidth;
    private int widgetHeight;
    private float kapselScale;
    private float kapselRadius;
    private Vector2 kapselOriginVector;
    private Pixmap mKapselPixmapWithText;
    private boolean changeText;
    private boolean bgChanged;
    /**
     * isPanning suspends tilt force in render(), isRotating blocks panning during a pinch, and
     * turnAround advances the flip animation one frame per render.
     */
    public boolean isPanning, isFlinging, isRotating, turnAround;
    /**
     * +1 steps forward through the frames and -1 steps back; set by turnAround() and tap().
     */
    private int animationSign;

    public KapselView(int width, int height, Pixmap texture) {
        mKapselPixmapWithText = texture;
        setDimentions(width, height);
    }

    private void setDimentions(final int width, final int height) {
        widgetWidth = width;
        widgetHeight = height;
        // For example a 1080-pixel width gives 1.5, so every frame is drawn at 1.5 times its image
        // size and tilt force uses the cubed form.
        kapselScale = widgetWidth / KAPSEL_DESIGN_SCREEN_WIDTH;
    }

    public void setApplicationListener(OnApplicationListener listener) {
        mApplicationListener = listener;
    }

    @Override
    public void create() {
        initMainScreenComponent();
        setBackground();
        createWorld();
        createWallsAroundTheScreen();
        createKapsel();
        setCamera();
        if (mApplicationListener != null) {
            mApplicationListener.onApplicationCreated();
        }
    }

    /**
     * Only records the path; the texture is loaded on the next render() call, where the GL context
     * is current.
     */
    public void setBackgroundFile(String fileName) {
        backgroundTextureFileName = fileName;
        bgChanged = true;
    }

    /**
     * Starts the flip on the next render(). At frame 0 or below it plays forward, after a forward
     * run (frame 11) it plays back, and between those it keeps the previous direction.
     */
    public void turnAround() {
        turnAround = true;
        if (currentKapselFrame <= 0) {
            animationSign = 1;
        } else if (currentKapselFrame == KAPSEL_FRAMES_NUMBER) {
            animationSign = -1;
        }
    }

    /**
     * render() turns the stored pixmap into the last frame's texture on its next call.
     */
    public void setTextureWithText(final Pixmap texture) {
        mKapselPixmapWithText = texture;
        changeText = true;
    }

    private void initMainScreenComponent() {
        batch = new SpriteBatch();
        // Touch gestures go to KapselGestureListener, which stops, drags, flings, flips and
        // rotates the capsule body.
        Gdx.input.setInputProcessor(new GestureDetector(new KapselGestureListener()));
    }

    /**
     * Called from create() and again from render() when bgChanged is set; a failed load is printed
     * and leaves the previous texture in place, a successful one disposes it.
     */
    private void setBackground() {
        try {
            if (backgroundTextureFileName != null) {
                final FileHandle bgFile = Gdx.files.absolute(backgroundTextureFileName);
                if (bgFile != null) {
                    final Texture previous = backgroundTexture;
                    backgroundTexture = new Texture(bgFile);
                    if (previous != null) {
                        previous.dispose();
                    }
                }
            } else {
                // With no file set, a bundled default image is loaded.
                backgroundTexture = new Texture(Gdx.files.internal("deflaut_bck.jpg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createWorld() {
        // Zero gravity means the capsule moves only from tilt force, flings and direct
        // repositioning; true lets resting bodies sleep.
        mWorld = new World(new Vector2(0, 0), true);
    }

    /**
     * Each wall is 10 meters thick with its inner face on a screen edge. For 720x1280 the bottom
     * wall is 28 m wide and centered at (9, -5), so its top face is at y = 0. The top wall's
     * center is (1280 + 200) / 40 = 37, so its bottom face is at 32, the screen top. The right
     * wall's center is 23, so its left face is at 18.
     */
    private void createWallsAroundTheScreen() {
        createWall((widgetWidth + sWallThickness) / RATIO, 10, widgetWidth / RATIO / 2, -5);
        createWall((widgetWidth + sWallThickness) / RATIO, 10, widgetWidth / RATIO / 2, (widgetHeight + sWallThickness / 2) / RATIO);
        createWall(10, widgetHeight / RATIO, -5, widgetHeight / RATIO / 2);
        createWall(10, widgetHeight / RATIO, (widgetWidth + sWallThickness / 2) / RATIO, widgetHeight / RATIO / 2);
    }

    /**
     * width and height are full sizes in meters and the position is the center, since setAsBox
     * takes half-extents. The shape is disposed once the fixture has been created from it.
     */
    private Body createWall(final float width, final float height, final float xPosition, final float yPosition) {
        final PolygonShape mPolygonShape = new PolygonShape();
        mPolygonShape.setAsBox(width / 2, height / 2);
        final BodyDef mBodyDef = new BodyDef();
        mBodyDef.position.set(xPosition, yPosition);

        mBodyDef.type = BodyDef.BodyType.StaticBody;
        final Body mBody = mWorld.createBody(mBodyDef);
        final FixtureDef mFixtureDef = new FixtureDef();
        mFixtureDef.density = 0.0f;
        mFixtureDef.friction = 0.5f;
        mFixtureDef.restitution = 0.3f;
        mFixtureDef.shape = mPolygonShape;
        mBody.createFixture(mFixtureDef);
        mPolygonShape.dispose();
        return mBody;
    }

    private void createKapsel() {
        kapselFrames = new Sprite[KAPSEL_FRAMES_NUMBER];
        for (int i = 0; i < KAPSEL_FRAMES_NUMBER; i++) {
            Texture tmpTexture;
            // The last frame shows the caller's pixmap when there is one; otherwise it comes from
            // an image file like the others.
            if (i == KAPSEL_FRAMES_NUMBER - 1 && mKapselPixmapWithText != null) {
                tmpTexture = new Texture(mKapselPixmapWithText);
            } else {
                // The suffix is zero-padded to two digits: i = 3 gives kapsel2_00003.png and i =
                // 10 gives kapsel2_00010.png.
                String fileNameSuffix = "" + i;
                if (i < KAPSEL_FRAMES_NUMBER - 1) {
                    fileNameSuffix = "0".concat(fileNameSuffix);
                }
                // Images are read from the big directory and resized by kapselScale below.
                tmpTexture = new Texture(Gdx.files.internal("kapsel/big/kapsel2_000" + fileNameSuffix + ".png"));
            }
            kapselFrames[i] = new Sprite(new TextureRegion(tmpTexture));

            final float w = kapselFrames[i].getWidth();
            final float h = kapselFrames[i].getHeight();
            kapselFrames[i].setSize(kapselScale * w, kapselScale * h);
            if (i == 0) {
                mKapselSprite = kapselFrames[currentKapselFrame];
                // The origin is the center of a circle whose diameter is the sprite width and
                // which touches the sprite's top edge; the body circle and rotation are tied to
                // this point. For example, a 200x300 sprite gives origin (100, 200) and a radius
                // of 2.5 m.
                kapselOriginVector = new Vector2(mKapselSprite.getWidth() / 2, mKapselSprite.getHeight() - mKapselSprite.getWidth() / 2);
                kapselRadius = mKapselSprite.getWidth() / RATIO / 2;
            }
            // Every frame uses the origin computed from frame 0.
            kapselFrames[i].setOrigin(kapselOriginVector.x, kapselOriginVector.y);
        }

        mKapselShape = new CircleShape();
        mKapselShape.setRadius(kapselRadius);
        final BodyDef mKapselBodyDef = new BodyDef();
        // The body starts at the screen center, in meters.
        mKapselBodyDef.position.set((widgetWidth / 2) / RATIO, (widgetHeight / 2) / RATIO);
        mKapselBodyDef.type = BodyDef.BodyType.DynamicBody;
        mKapselBody = mWorld.createBody(mKapselBodyDef);
        final FixtureDef kapselFixtureDef = new FixtureDef();
        kapselFixtureDef.density = 0.02f;
        kapselFixtureDef.friction = .7f;
        kapselFixtureDef.restitution = 0.5f;
        kapselFixtureDef.shape = mKapselShape;
        mKapselBody.createFixture(kapselFixtureDef);
    }

    private void setCamera() {
        camera = new OrthographicCamera();
        camera.setToOrtho(false, widgetWidth, widgetHeight);
    }

    @Override
    public void dispose() {
        batch.dispose();
        for (final Sprite sprite : kapselFrames) {
            sprite.getTexture().dispose();
        }
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
        }
        mKapselShape.dispose();
        mWorld.dispose();
    }

    @Override
    public void render() {
        // Tilt force is skipped while the user drags the capsule, so tilt does not act on it
        // during the drag.
        if (!isPanning) {
            checkAccelerometer();
        }
        // Advances physics by the frame time with 3 velocity and 3 position iterations.
        mWorld.step(Gdx.app.getGraphics().getDeltaTime(), 3, 3);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (changeText) {
            // Swaps in a fresh texture made from the latest pixmap and disposes the one it replaces.
            final Texture previous = kapselFrames[KAPSEL_FRAMES_NUMBER - 1].getTexture();
            kapselFrames[KAPSEL_FRAMES_NUMBER - 1].setTexture(new Texture(mKapselPixmapWithText));
            previous.dispose();
            changeText = false;
        }
        if (turnAround) {

            // Example: from frame 0 with sign +1, the sprite shows frames 1 to 10 over ten
            // renders. The eleventh render reaches 11, leaves the sprite on frame 10 and ends the
            // run.
            currentKapselFrame += animationSign;
            if (currentKapselFrame >= 0 && currentKapselFrame < KAPSEL_FRAMES_NUMBER) {
                mKapselSprite = kapselFrames[currentKapselFrame];
            } else {
                turnAround = false;
            }
        }
        // The camera is y-up with its origin at the bottom left, matching the pixel coordinates
        // used below.
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // A pending file change is applied even when no background texture has loaded yet.
        if (bgChanged) {
            setBackground();
            bgChanged = false;
        }
        if (backgroundTexture != null) {
            batch.draw(backgroundTexture, 0, 0, widgetWidth, widgetHeight);
        }

        // The body center in pixels minus the origin gives the sprite's bottom-left corner, so the
        // circle center lines up with the body.
        float x = mKapselBody.getTransform().getPosition().x * RATIO - kapselOriginVector.x;
        float y = mKapselBody.getTransform().getPosition().y * RATIO - kapselOriginVector.y;
        float rotation = mKapselBody.getTransform().getRotation();
        mKapselSprite.setPosition(x, y);
        mKapselSprite.setRotation(rotation * RAD_TO_DEG);
        mKapselSprite.draw(batch);
        batch.end();
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        // Rebuilds the last frame's texture from the stored pixmap, and does nothing before
        // create() has built the frames.
        if (mKapselPixmapWithText != null && kapselFrames != null) {
            kapselFrames[KAPSEL_FRAMES_NUMBER - 1].setTexture(new Texture(mKapselPixmapWithText));
        }
    }

    /**
     * Converts gestures into direct changes to the capsule body. Gesture y counts down from the
     * top, so each hit test flips it with widgetHeight - y against the sprite's y-up bounding
     * rectangle.
     */
    private class KapselGestureListener implements GestureDetector.GestureListener {
        /**
         * These carry the pinch angle between pinch events; touchDown resets both.
         */
        private float diff;
        private float last_angle;

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            boolean result = false;
            isRotating = false;
            isPanning = false;
            isFlinging = false;

            last_angle = 0;
            diff = 0;
            Rectangle rect = mKapselSprite.getBoundingRectangle();
            // A touch on the capsule stops it and claims the gesture; a touch elsewhere returns
            // false.
            if (rect.contains(x, widgetHeight - y)) {
                mKapselBody.setLinearVelocity(0, 0);
                mKapselBody.setAngularVelocity(0);
                result = true;
            }

            return result;
        }

        @Override
        public boolean tap(float x, float y, int count, int button) {
            boolean result = true;
            isRotating = false;
            isPanning = false;
            isFlinging = false;
            Rectangle rect = mKapselSprite.getBoundingRectangle();
            if (rect.contains(x, widgetHeight - y)) {
                // Same direction rule as turnAround().
                turnAround = true;
                if (currentKapselFrame <= 0) {
                    animationSign = 1;
                } else if (currentKapselFrame == KAPSEL_FRAMES_NUMBER) {
                    animationSign = -1;
                }
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public boolean longPress(float x, float y) {
            return false;
        }

        @Override
        public boolean fling(float velocityX, float velocityY, int button) {
            isPanning = false;
            isRotating = false;
            // Fling speed is in pixels per second with y down, so it is scaled to meters and y is
            // negated. There is no hit test, so a fling anywhere on screen moves the capsule.
            mKapselBody.setLinearVelocity(velocityX / RATIO, -velocityY / RATIO);
            return true;
        }

        @Override
        public boolean pan(float x, float y, float deltaX, float deltaY) {
            boolean result = false;
            // No dragging during a pinch. A drag point off the capsule's bounding rectangle moves
            // nothing and clears isPanning.
            if (!isRotating) {
                Rectangle rect = mKapselSprite.getBoundingRectangle();
                if (rect.contains(x, widgetHeight - y)) {
                    isPanning = true;
                    float actualX = mKapselBody.getTransform().getPosition().x;
                    float actualY = mKapselBody.getTransform().getPosition().y;
                    float actualRotation = mKapselBody.getTransform().getRotation();
                    // Moves the body directly and keeps its angle; deltaY is negated for the y-up
                    // world.
                    mKapselBody.setTransform(actualX + deltaX / RATIO, actualY - deltaY / RATIO, actualRotation);
                    result = true;
                } else {
                    isPanning = false;
                }
            }
            return result;
        }

        @Override
        public boolean panStop(float x, float y, int pointer, int button) {
            return false;
        }

        @Override
        public boolean zoom(float initialDistance, float distance) {
            return false;
        }

        @Override
        public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
            boolean result = true;
            Rectangle rect = mKapselSprite.getBoundingRectangle();
            // Rotation applies when either finger began on the capsule.
            if (rect.contains(initialPointer1.x, widgetHeight - initialPointer1.y) || rect.contains(initialPointer2.x, widgetHeight - initialPointer2.y)) {
                isRotating = true;
                float new_angle = angleBetweenLines(initialPointer1, initialPointer2, pointer1, pointer2);
                // last_angle and diff are reset on touchDown, so the first pinch event of a gesture
                // turns the capsule by 0.
                if (last_angle != 0) {
                    // For example, last 30 and new 25 give diff 5, which lowers the body angle by
                    // 5 degrees.
                    diff = last_angle - new_angle;
                }
                last_angle = new_angle;
                // Undoes the atan2 wrap-around when the line crosses ±180 degrees in either direction.
                if (diff < -90) {
                    // For example, last 179 and new -179 give diff 358, which is corrected to -2.
                    diff += 360;
                } else if (diff > 90) {
                    diff -= 360;
                }
                float actualX = mKapselBody.getTransform().getPosition().x;
                float actualY = mKapselBody.getTransform().getPosition().y;
                float actualRotation = mKapselBody.getAngle();
                float newRotation = actualRotation - diff / RAD_TO_DEG;

                mKapselBody.setTransform(actualX, actualY, newRotation);
            } else {
                result = false;
            }
            return result;
        }

        //Return the counterclockwise angle between two lines defined by 4 points
        private float angleBetweenLines(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
            // Each angle is the atan2 direction of the line from the second pointer to the first,
            // in radians.
            float angle1 = (float) Math.atan2(initialPointer1.y - initialPointer2.y, initialPointer1.x - initialPointer2.x);
            float angle2 = (float) Math.atan2(pointer1.y - pointer2.y, pointer1.x - pointer2.x);

            // Initial angle minus current angle, in degrees, so the result lies between -360 and
            // 360.
            return findAngleDelta((float) Math.toDegrees(angle1), (float) Math.toDegrees(angle2));
        }

        float findAngleDelta(float angle1, float angle2) {
            return angle1 - angle2;
        }
    }

    public interface OnApplicationListener {
        void onApplicationCreated();
    }

    /**
     * The force on each axis opposes the sensor reading.
     */
    private void checkAccelerometer() {
        float accelX = Gdx.input.getAccelerometerX();
        float accelY = Gdx.input.getAccelerometerY();
        if (kapselScale >= 1.0f) {
            // Cubing keeps the sign, weakens readings below 1 and strengthens larger ones: a
            // reading of 2 pushes with 8, and a reading of 0.5 with 0.125.
            mKapselBody.applyForceToCenter(new Vector2((float) Math.pow(-accelX, 3), (float) Math.pow(-accelY, 3)), true);
        } else {
            mKapselBody.applyForceToCenter(new Vector2(-accelX, -accelY), true);
        }
    }
}
