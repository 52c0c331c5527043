/*
 * Draws a particle effect as a scene2d actor whose position can follow device tilt. The
 * constructor loads the effect, keeps only its first emitter, fits the spawn area to the screen
 * and calls applyPreferences. applyPreferences re-applies count, size, speed and tilt-following,
 * each only when its stored value changed. With tilt-following on, a Timer task samples the
 * accelerometer every 0.2 s and moveWithTilt retargets a MoveToAction. draw places the effect at
 * the actor's position plus a fixed offset relative to the screen.
 */
package com.dorlerel.laguanakmuslim;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;

public class ParticleLayer extends Actor
{
    ParticleEffect particleEffect;
    ParticleEmitter emitter;
    Array<ParticleEmitter> emitters;
    private MoveToAction effect;
    Timer timer;

    Preferences preferences;
    float particleX, particleY, deltaX, deltaY;
    float accelX, accelY;
    float prevAccelX, prevAccelY;
    /**
     * Count, size and speed start at -1, which the first applyPreferences copies to their prev
     * fields, so that call always applies all three.
     */
    int particleNum = -1, particleSize = -1, particleSpeed = -1;
    int screenWidth, screenHeight, prevScreenWidth;
    int prevParticleNum, prevParticleSize, prevParticleSpeed;
    boolean parMoveEnabled;
    boolean prevParMoveEnabled;

    int baseParticleNum = 120;
    float baseSize = 50f;
    float baseSpeed = 170;
    float sizeFactor = 18f;

    public static String particleNumKey = "particleNumS";
    public static String particleSizeKey = "particleSizeS";
    public static String particleSpeedKey = "particleSpeedS";
    public static String isParMoveKey = "isParMoveS";

    public ParticleLayer(Preferences prefs)
    {
        preferences = prefs;

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        // The longer screen side picks the base size, size factor and speed. Between 1000 and 1920
        // exclusive it gives 50, 20 and 130; under 1000 it gives 40, 12 and 90 in portrait or 30,
        // 10 and 90 in landscape; 1920 or more, or exactly 1000, keeps the field defaults 50, 18
        // and 170.
        if (screenWidth < screenHeight)
        {
            if (screenHeight < 1920 && screenHeight > 1000)
            {
                baseSize = 50f;
                sizeFactor = 20.0f;
                baseSpeed = 130f;
            }
            else if (screenHeight < 1000)
            {
                baseSize = 40f;
                sizeFactor = 12.0f;
                baseSpeed = 90f;
            }
            System.out.println("\u93b5\u0446\ue511\u6d5c\ufffd");
        }
        else
        {
            if (screenWidth < 1920 && screenWidth > 1000)
            {
                baseSize = 50f;
                sizeFactor = 20.0f;
                baseSpeed = 130f;
            }
            else if (screenWidth < 1000)
            {
                baseSize = 30f;
                sizeFactor = 10.0f;
                baseSpeed = 90f;
            }
        }

        particleEffect = new ParticleEffect();
        particleEffect.load(Gdx.files.internal("ok1.p"), Gdx.files.internal(""));
        particleEffect.setPosition(Gdx.graphics.getWidth(), 0);

        // The emitter array is copied before the effect's own array is cleared, so the first
        // emitter survives and becomes the effect's only emitter.
        emitters = new Array<ParticleEmitter>(particleEffect.getEmitters());
        emitter = emitters.get(0);

        // Particles spawn across the full screen width, in a band 95% of the screen height tall.
        emitter.getSpawnHeight().setHigh(screenHeight * 0.95f);
        emitter.getSpawnHeight().setLow(screenHeight * 0.95f);
        emitter.getSpawnWidth().setHigh(screenWidth);
        emitter.getSpawnWidth().setLow(screenWidth);

        particleEffect.getEmitters().clear();
        particleEffect.getEmitters().add(emitter);

        // Only the target of this move changes later, set by moveWithTilt.
        effect = Actions.moveTo(0, 0, 2.0f);
        timer = new Timer();
        applyPreferences();
    }

    /**
     * As a field initializer this runs before the constructor body, so the applyPreferences call
     * there can schedule it. Each run stores one accelerometer sample and its change from the
     * previous one, then calls moveWithTilt.
     */
    Timer.Task timerCallback = new Timer.Task()
    {
        @Override
        public void run()
        {
            prevAccelX = accelX;
            prevAccelY = accelY;

            accelX = Gdx.input.getAccelerometerX();
            accelY = Gdx.input.getAccelerometerY();

            deltaX = Math.abs(accelX - prevAccelX);
            deltaY = Math.abs(accelY - prevAccelY);

            moveWithTilt();
        }
    };

    /**
     * Re-reads the screen size and settings and keeps the old values, so each setting is applied
     * only when it changed. Missing keys mean level 1 for count, size and speed, with
     * tilt-following on.
     */
    public void applyPreferences()
    {
        prevScreenWidth = screenWidth;
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        prevParMoveEnabled = parMoveEnabled;
        prevParticleNum = particleNum;
        prevParticleSize = particleSize;
        prevParticleSpeed = particleSpeed;

        particleNum = preferences.getInteger(particleNumKey, 1);
        particleSize = preferences.getInteger(particleSizeKey, 1);
        particleSpeed = preferences.getInteger(particleSpeedKey, 1);
        parMoveEnabled = preferences.getBoolean(isParMoveKey, true);

        if (particleNum != prevParticleNum)
        {
            applyParticleNum(particleNum);
        }

        if (particleSize != prevParticleSize)
        {
            applyParticleSize();
        }

        if (particleSpeed != prevParticleSpeed)
        {
            applyParticleSpeed(particleSpeed);
        }

        if (parMoveEnabled != prevParMoveEnabled)
        {
            if (parMoveEnabled)
            {
                // Turning tilt-following on clears and restarts the timer, with the first sample
                // after 2 s and then one every 0.2 s. Turning it off stops sampling, drops the
                // move actions and returns the layer to the origin.
                addAction(Actions.forever(Actions.repeat(2, effect)));
                timer.clear();
                timer.scheduleTask(timerCallback, 2.0f, 0.2f);
                timer.start();
            }
            else
            {
                timer.clear();
                timerCallback.cancel();
                clearActions();
                setX(0);
                setY(0);
            }
        }

        // A new screen width, as after rotation, refits the spawn area to the new size.
        if (prevScreenWidth != screenWidth)
        {
            emitter.getSpawnHeight().setHigh(screenHeight * 0.95f);
            emitter.getSpawnHeight().setLow(screenHeight * 0.95f);
            emitter.getSpawnWidth().setHigh(screenWidth);
            emitter.getSpawnWidth().setLow(screenWidth);

            particleEffect.getEmitters().clear();
            particleEffect.getEmitters().add(emitter);
        }
    }

    // Moves the particle layer according to the change in accelerometer readings
    public void moveWithTilt()
    {
        if (!parMoveEnabled) return;

        if (deltaX >= 0.3f || deltaY >= 0.3f)
        {
            // The target is 15% of the screen size per 10 units of acceleration, with no base
            // offset: width 1080 and accelX 4 give x = 64.8. The 0.2 s move matches the timer
            // period.
            if (deltaX >= 0.3f && deltaX < 10)
            {
                effect.setX((accelX * (0.15f * screenWidth) / 10.0f));
            }

            if (deltaY >= 0.3f && deltaY < 10)
            {
                effect.setY((accelY * (0.15f * screenHeight) / 10.0f));
            }
            effect.setDuration(0.2f);
            effect.restart();
        }
    }

    /**
     * After this call the layer cannot be used, because the effect, timer and callback are set to
     * null.
     */
    public void releaseResources()
    {
        particleEffect.dispose();
        particleEffect = null;
        timer.clear();
        timerCallback.cancel();
        timer = null;
        timerCallback = null;
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);

        float deltaTime = Gdx.graphics.getDeltaTime();
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The effect sits 10% of the width to the right of and 35% of the height above the actor's
        // position, so it shifts when tilt moves the actor.
        particleX = (getX() + (screenWidth * 0.10f));
        particleY = (getY() + (screenHeight * 0.35f));

        particleEffect.setPosition(particleX, particleY);
        particleEffect.draw(batch, deltaTime);
    }

    /**
     * Level 0, 1 or 2 sets the particle cap to 120 divided by 1.3, 120 as is, or 120 times 1.3,
     * which gives 92, 120 or 156 after truncation; any other value leaves the cap unchanged.
     */
    public void applyParticleNum(int n)
    {
        particleNum = n;
        if (n == 0)
        {
            emitter.setMaxParticleCount((int) (baseParticleNum / 1.3f));
        }
        else if (n == 1)
        {
            emitter.setMaxParticleCount(baseParticleNum);
        }
        else if (n == 2)
        {
            emitter.setMaxParticleCount((int) (baseParticleNum * 1.3f));
        }

        particleEffect.getEmitters().clear();
        particleEffect.getEmitters().add(emitter);
    }

    /**
     * Reads the level from the field rather than from a parameter. Level 0 divides both x scale
     * bounds by 1.4 and level 2 multiplies them by 1.4: with base 50 and factor 20, level 0 gives
     * 35.7 and 14.3.
     */
    public void applyParticleSize()
    {
        if (particleSize == 0)
        {
            emitter.getXScale().setHighMin(baseSize / 1.4f);
            emitter.getXScale().setHighMax(sizeFactor / 1.4f);
        }
        else if (particleSize == 1)
        {
            emitter.getXScale().setHighMin(baseSize);
            emitter.getXScale().setHighMax(sizeFactor);
        }
        else if (particleSize == 2)
        {
            emitter.getXScale().setHighMin(baseSize * 1.4f);
            emitter.getXScale().setHighMax(sizeFactor * 1.4f);
        }
        System.out.println(particleSize + "у" + baseSize);

        particleEffect.getEmitters().clear();
        particleEffect.getEmitters().add(emitter);
    }

    /**
     * Sets only the high minimum velocity: with base speed 130, levels 0, 1 and 2 give 86.7, 130
     * and 195.
     */
    public void applyParticleSpeed(int n)
    {
        particleSpeed = n;
        if (n == 0)
        {
            emitter.getVelocity().setHighMin(baseSpeed / 1.5f);
        }
        else if (n == 1)
        {
            emitter.getVelocity().setHighMin(baseSpeed);
        }
        else if (n == 2)
        {
            emitter.getVelocity().setHighMin(baseSpeed * 1.5f);
        }

        particleEffect.getEmitters().clear();
        particleEffect.getEmitters().add(emitter);
    }
}
