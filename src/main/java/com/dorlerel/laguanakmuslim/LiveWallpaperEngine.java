/*
 * Shows a wallpaper image as the background of a libGDX stage, can pan it with device tilt, and
 * can put a ParticleLayer over it. create and resize read the saved flags and rebuild the image
 * through reloadTexture and layoutBackground, then refreshStage adds or drops the particle layer.
 * Panning runs as a Handler loop: layoutBackground posts the first message, and each message
 * samples the accelerometer and calls onSensorTick. onSensorTick retargets the shared MoveToAction
 * and posts the next message until isBgMove is false.
 */
package com.dorlerel.laguanakmuslim;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

@SuppressLint("HandlerLeak")
public class LiveWallpaperEngine extends ApplicationAdapter
{
    Stage stage;
    private Image background;
    private MoveToAction effect;

    Preferences preferences;

    /**
     * offsetX and offsetY are the resting position that tilt targets are added to; scaledOther and
     * scaledSize are the image width and height set by layoutBackground.
     */
    float offsetX, offsetY, scaledSize, scaledOther;
    float accelX, accelY;
    float prevAccelX, prevAccelY;
    float deltaX, deltaY;

    int bgIndex, screenWidth, screenHeight, prevScreenWidth;
    boolean isBgMove, prevIsBgMove, isHaveParticles, prevIsHaveParticles;

    ParticleLayer particleLayer;
    Texture texture;
    TextureRegion textureRegion;

    public static String bgIndexKey = "bgIndexS";
    public static String isBgMoveKey = "isBgMoveS";
    public static String isHaveParKey = "isHaveParS";

    /**
     * The no-argument Handler posts to the looper of the thread that builds this engine; each
     * message stores one accelerometer sample and its change from the previous one.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            prevAccelX = accelX;
            prevAccelY = accelY;

            accelX = Gdx.input.getAccelerometerX();
            accelY = Gdx.input.getAccelerometerY();

            deltaX = Math.abs(accelX - prevAccelX);
            deltaY = Math.abs(accelY - prevAccelY);

            onSensorTick();
        }
    };

    @Override
    public void dispose()
    {
        super.dispose();

        if (stage != null)
        {
            stage.dispose();
            stage = null;
        }

        if (background != null)
        {
            background = null;
            textureRegion = null;
            texture.dispose();
            texture = null;
        }

        if (particleLayer != null)
        {
            particleLayer.clearActions();
            particleLayer.releaseResources();
            particleLayer = null;
        }

        // With isBgMove false, the next queued poll ends in onSensorTick without posting another,
        // which stops the loop.
        isBgMove = false;
        System.out.println("LWPdispose");
    }

    @Override
    public void resume()
    {
        System.out.println("LWPresume");
    }

    @Override
    public void create()
    {
        System.out.println("LWPcreate");

        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();

        preferences = Gdx.app.getPreferences("");
        loadPreferences();

        // Screen size and flags must be read before reloadTexture, which lays the image out from
        // them, and the stage must exist before refreshStage adds actors to it.
        stage = new Stage();
        reloadTexture();
        stage.addActor(background);

        refreshStage();
    }

    @Override
    public void resize(int width, int height)
    {
        System.out.println("resize0");

        // Saved before it is overwritten so the width check below can see a change, as on
        // rotation.
        prevScreenWidth = screenWidth;
        screenWidth = width;
        screenHeight = height;
        loadPreferences();

        // Clearing the stage also drops the particle layer, which refreshStage then adds back or
        // releases.
        reloadTexture();
        stage.clear();
        stage.addActor(background);
        refreshStage();

        if (screenWidth != prevScreenWidth)
        {
            reloadTexture();
            stage.dispose();
            stage = null;

            stage = new Stage();
            stage.addActor(background);
            refreshStage();
        }

        if (isBgMove != prevIsBgMove)
        {
            layoutBackground();
        }

        // A toggled particle flag goes through refreshStage; otherwise a live layer re-reads its
        // settings and applies only those that changed.
        if (prevIsHaveParticles != isHaveParticles)
        {
            refreshStage();
        }
        else if (isHaveParticles)
        {
            if (particleLayer != null)
            {
                particleLayer.applyPreferences();
            }
        }
    }

    @Override
    public void render()
    {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.act();
        stage.draw();
    }

    // Pans the background according to the change in accelerometer readings, then schedules the next poll
    public void onSensorTick()
    {
        if (!isBgMove)
        {
            return;
        }

        // Changes under 0.3 on both axes count as noise: nothing moves, and the next poll is 200
        // ms away.
        if (deltaX >= 0.3f || deltaY >= 0.3f)
        {
            // In portrait, X tilt moves the image sideways by up to 10% of the width per 10 units,
            // so width 1080 and accelX 5 give offsetX + 54; in landscape it moves the image
            // vertically by 7% of the height. Readings of 10 or more and jumps over 8.5 are
            // skipped.
            if (deltaX >= 0.3f && accelX < 10 && deltaX <= 8.5)
            {
                if (screenWidth < screenHeight)
                {
                    effect.setX(offsetX + (accelX * (0.10f * screenWidth) / 10.0f));
                }
                else
                {
                    effect.setY(offsetY + (accelX * (0.07f * screenHeight) / 10.0f));
                }
            }

            // Y tilt swaps the axes: it moves the image vertically by 8% of the height in portrait
            // and sideways by 12% of the width in landscape.
            if (deltaY >= 0.3f && accelY < 10 && deltaY <= 8.5)
            {
                if (screenWidth < screenHeight)
                {
                    effect.setY(offsetY + (accelY * (0.08f * screenHeight) / 10.0f));
                }
                else
                {
                    effect.setX(offsetX + (accelY * (0.12f * screenWidth) / 10.0f));
                }
            }

            // Bigger jumps get longer moves, and the next poll waits the same time in milliseconds
            // so it comes after the move ends; deltaX 3 gives 0.3 s and 300 ms.
            if (deltaX <= 1.5 && deltaY <= 1.5)
            {
                effect.setDuration(0.2f);
                effect.restart();
                handler.sendEmptyMessageDelayed(0, 200);
            }
            else if ((deltaX > 1.5 && deltaX <= 5.0) || (deltaY > 1.5 && deltaY <= 5.0))
            {
                effect.setDuration(0.3f);
                effect.restart();
                handler.sendEmptyMessageDelayed(0, 300);
            }
            else if ((deltaX > 5.0 && deltaX <= 8.5) || (deltaY > 1.5 && deltaY <= 8.5))
            {
                effect.setDuration(0.4f);
                effect.restart();
                handler.sendEmptyMessageDelayed(0, 400);
            }
            else
            {
                effect.setDuration(0.2f);
                effect.restart();
                handler.sendEmptyMessageDelayed(0, 200);
            }
        }
        else
        {
            handler.sendEmptyMessageDelayed(0, 200);
        }
    }

    /**
     * Disposes the old texture, builds a fresh Image from PlaySholawat.wallpaperName and lays it
     * out. The old Image stays on the stage, so callers must clear or replace the stage and add
     * the new one.
     */
    public void reloadTexture()
    {
        if (background != null)
        {
            background = null;
            textureRegion = null;
            texture.dispose();
            texture = null;
        }

        texture = new Texture(Gdx.files.internal(PlaySholawat.wallpaperName));
        textureRegion = new TextureRegion(texture);
        background = new Image(textureRegion);

        layoutBackground();
    }

    /**
     * With particles on, the layer is created if absent, refreshed and appended so it draws over
     * the background; with them off, the stage is reset to the background alone and the layer is
     * released.
     */
    public void refreshStage()
    {
        if (isHaveParticles)
        {
            if (particleLayer == null)
            {
                particleLayer = new ParticleLayer(preferences);
            }
            particleLayer.applyPreferences();
            stage.addActor(particleLayer);
        }
        else
        {
            stage.clear();
            stage.addActor(background);

            if (particleLayer != null)
            {
                particleLayer.releaseResources();
                particleLayer = null;
            }
        }
    }

    public void loadPreferences()
    {
        // The previous values are kept so resize can detect which settings changed.
        prevIsBgMove = isBgMove;
        prevIsHaveParticles = isHaveParticles;
        // Missing keys give a still background with particles on.
        isBgMove = preferences.getBoolean(isBgMoveKey, false);
        bgIndex = preferences.getInteger(bgIndexKey, 0);
        isHaveParticles = preferences.getBoolean(isHaveParKey, true);
    }

    // Sizes and positions the background; when moving is enabled it is enlarged so it can pan
    public void layoutBackground()
    {
        if (screenWidth >= screenHeight)
        {
            if (isBgMove)
            {
                // Panning enlarges the image to 127% of the long screen side, keeps the texture's
                // aspect ratio and centres it with negative offsets so it has room to slide.
                scaledSize = screenWidth * 1.27f;
                scaledOther = scaledSize * ((float) textureRegion.getRegionWidth() / textureRegion.getRegionHeight());
                offsetX = -(scaledOther - screenHeight) / 2f;
                offsetY = -(scaledSize - screenWidth) / 2f;
            }
            else
            {
                scaledSize = screenWidth;
                scaledOther = screenHeight;
                offsetX = 0;
                offsetY = 0;
            }
            background.setOrigin(scaledSize / 2.0f, scaledSize / 2.0f);
            background.setRotation(90);
        }
        else
        {
            if (isBgMove)
            {
                // Example: a 1080x1920 screen and a 1080x1920 texture give height 2438.4, width
                // 1371.6, offsetX -145.8 and offsetY -259.2.
                scaledSize = screenHeight * 1.27f;
                scaledOther = scaledSize * ((float) textureRegion.getRegionWidth() / textureRegion.getRegionHeight());
                offsetX = -(scaledOther - screenWidth) / 2f;
                offsetY = -(scaledSize - screenHeight) / 2f;
            }
            else
            {
                scaledSize = screenHeight;
                scaledOther = screenWidth;
                offsetX = 0;
                offsetY = 0;
            }
        }

        background.setPosition(offsetX, offsetY);
        background.setSize(scaledOther, scaledSize);

        // Old actions and queued polls are removed first so only one pan loop runs; the first poll
        // comes after 1500 ms, once the 1.2 s move to the resting offsets has ended.
        if (isBgMove)
        {
            background.clearActions();
            handler.removeMessages(0);
            effect = Actions.moveTo(offsetX, offsetY, 1.2f);
            background.addAction(Actions.forever(Actions.repeat(1, effect)));
            handler.sendEmptyMessageDelayed(0, 1500);
        }
        else
        {
            background.clearActions();
        }
    }

    @Override
    public void pause()
    {
        super.pause();
        System.out.println("LWPpause");
    }
}
