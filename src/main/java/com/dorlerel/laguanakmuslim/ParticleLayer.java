package com.dorlerel.laguanakmuslim;

import c.a.a.l;

import com.badlogic.gdx.utils.t;

/**
 * Actor that draws a particle effect offset from its own position and drifts with device tilt.
 */
public class ParticleLayer extends c.a.a.s.a.b_2
{
    com.badlogic.gdx.graphics.g2d.b_2 particleStage;
    com.badlogic.gdx.graphics.g2d.c_2 emitter;
    com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.g2d.c_2> emitters;
    private c.a.a.s.a.i.c_2 effect;
    t timer;

    l preferences;
    float particleX, particleY, deltaX, deltaY;
    float accelX, accelY;
    float prevAccelX, prevAccelY;
    int particleNum, particleSize, particleSpeed;
    int screenWidth, screenHeight, prevScreenWidth;
    /**
     * prevParticleSize starts at -1 so the first applyPreferences always applies the size.
     */
    int prevParticleNum, prevParticleSize = -1, prevParticleSpeed;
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

    public ParticleLayer(l p)
    {
        preferences = p;

        screenWidth = c.a.a.f_2.b.getWidth();
        screenHeight = c.a.a.f_2.b.getHeight();

        // Base size, spread and speed shrink on screens whose long side is under 1000 px; exactly
        // 1000 or at least 1920 keeps the field defaults.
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

        particleStage = new com.badlogic.gdx.graphics.g2d.b_2();
        particleStage.i(c.a.a.f_2.d.a("ok1.p"), c.a.a.f_2.d.a(""));
        particleStage.z(c.a.a.f_2.b.getWidth(), 0);

        emitters = new com.badlogic.gdx.utils.a_2<com.badlogic.gdx.graphics.g2d.c_2>(particleStage.h());
        // Only the first emitter in the loaded effect is kept and resized; the effect's list is
        // cleared and refilled with that one emitter.
        emitter = emitters.get(0);

        // Spawn area covers 95% of the screen height and the full width.
        emitter.i().i(screenHeight * 0.95f);
        emitter.i().e(screenHeight * 0.95f);
        emitter.j().i(screenWidth);
        emitter.j().e(screenWidth);

        particleStage.h().clear();
        particleStage.h().d(emitter);

        effect = c.a.a.s.a.i.a_2.c(0, 0, 2.0f);
        timer = new t();
        applyPreferences();
    }

    t.a_2 timerCallback = new t.a_2()
    {
        @Override
        public void run()
        {
            prevAccelX = accelX;
            prevAccelY = accelY;

            accelX = c.a.a.f_2.c.b();
            accelY = c.a.a.f_2.c.d();

            deltaX = Math.abs(accelX - prevAccelX);
            deltaY = Math.abs(accelY - prevAccelY);

            updateEmitters();
        }
    };

    /**
     * Rereads particle settings and reapplies only the values that changed since the last call.
     */
    public void applyPreferences()
    {
        prevScreenWidth = screenWidth;
        screenWidth = c.a.a.f_2.b.getWidth();
        screenHeight = c.a.a.f_2.b.getHeight();

        prevParMoveEnabled = parMoveEnabled;
        prevParticleNum = particleNum;
        prevParticleSize = particleSize;
        prevParticleSpeed = particleSpeed;

        // Count, size and speed use levels 0, 1 and 2 with 1 as default; other values leave the
        // emitter as it is.
        particleNum = preferences.b(particleNumKey, 1);
        particleSize = preferences.b(particleSizeKey, 1);
        particleSpeed = preferences.b(particleSpeedKey, 1);
        parMoveEnabled = preferences.a(isParMoveKey, true);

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
            // Enabling starts a repeating callback after 2 s, then every 0.2 s; disabling stops it
            // and returns the layer to the origin.
            if (parMoveEnabled)
            {
                j(c.a.a.s.a.i.a_2.b(c.a.a.s.a.i.a_2.e(2, effect)));
                timer.a();
                timer.c(timerCallback, 2.0f, 0.2f);
                timer.e();
            }
            else
            {
                timer.a();
                timerCallback.a();
                l();
                e0(0);
                f0(0);
            }
        }

        // When the width changes, the spawn area is resized to the new screen.
        if (prevScreenWidth != screenWidth)
        {
            emitter.i().i(screenHeight * 0.95f);
            emitter.i().e(screenHeight * 0.95f);
            emitter.j().i(screenWidth);
            emitter.j().e(screenWidth);

            particleStage.h().clear();
            particleStage.h().d(emitter);
        }
    }

    // Moves the particle layer according to the change in accelerometer readings
    public void updateEmitters()
    {
        if (!parMoveEnabled) return;

        if (deltaX >= 0.3f || deltaY >= 0.3f)
        {
            if (deltaX >= 0.3f && deltaX < 10)
            {
                // Position is absolute from tilt, not relative: accelX 10 shifts the layer by 15%
                // of the screen width.
                effect.n((accelX * (0.15f * screenWidth) / 10.0f));
            }

            if (deltaY >= 0.3f && deltaY < 10)
            {
                effect.o((accelY * (0.15f * screenHeight) / 10.0f));
            }
            effect.j(0.2f);
            effect.d();
        }
    }

    /**
     * After this call the layer cannot be used, because the stage, timer and callback are set to
     * null.
     */
    public void releaseResources()
    {
        particleStage.a();
        particleStage = null;
        timer.a();
        timerCallback.a();
        timer = null;
        timerCallback = null;
    }

    @Override
    public void p(com.badlogic.gdx.graphics.g2d.a_2 batch, float f)
    {
        super.p(batch, f);

        float scaleFactor = c.a.a.f_2.b.d();
        c.a.a.f_2.e.H(16384);

        // Draws the effect at 10% of the width and 35% of the height from the actor's position, so
        // actor movement shifts the particles.
        particleX = (G() + (screenWidth * 0.10f));
        particleY = (I() + (screenHeight * 0.35f));

        particleStage.z(particleX, particleY);
        particleStage.g(batch, scaleFactor);
    }

    public void applyParticleNum(int n)
    {
        particleNum = n;
        if (n == 0)
        {
            // Level 0 gives 120 / 1.3, which truncates to 92 particles; level 2 gives 156.
            emitter.y((int) (baseParticleNum / 1.3f));
        }
        else if (n == 1)
        {
            emitter.y(baseParticleNum);
        }
        else if (n == 2)
        {
            emitter.y((int) (baseParticleNum * 1.3f));
        }

        particleStage.h().clear();
        particleStage.h().d(emitter);
    }

    public void applyParticleSize()
    {
        if (particleSize == 0)
        {
            // Size levels scale both the base size and the spread by a factor of 1.4, up or down.
            emitter.m().j(baseSize / 1.4f);
            emitter.m().k(sizeFactor / 1.4f);
        }
        else if (particleSize == 1)
        {
            emitter.m().j(baseSize);
            emitter.m().k(sizeFactor);
        }
        else if (particleSize == 2)
        {
            emitter.m().j(baseSize * 1.4f);
            emitter.m().k(sizeFactor * 1.4f);
        }
        System.out.println(particleSize + "у" + baseSize);

        particleStage.h().clear();
        particleStage.h().d(emitter);
    }

    public void applyParticleSpeed(int n)
    {
        particleSpeed = n;
        if (n == 0)
        {
            // Speed levels divide or multiply the base speed by 1.5; with a base of 130 they give
            // about 86.7, 130 and 195.
            emitter.l().j(baseSpeed / 1.5f);
        }
        else if (n == 1)
        {
            emitter.l().j(baseSpeed);
        }
        else if (n == 2)
        {
            emitter.l().j(baseSpeed * 1.5f);
        }

        particleStage.h().clear();
        particleStage.h().d(emitter);
    }
}
