/*
 * Runs LiveWallpaperEngine on libGDX's headless backend. Dynamic proxies stand in for Gdx.app,
 * Gdx.gl and Gdx.files. A MockGraphics reports 1080 x 1920 with a fixed 0.5 s delta, and a
 * MockInput reads its accelerometer X from a field. Preferences live in a fresh temp file reached
 * through the proxied Application, so a test writes values that the engine reads on create and
 * resize. The tests cover background sizing and tilt panning, particle levels taken from
 * preferences, removing and re-adding the particle layer, and the wallpaper service's manifest
 * entry.
 */
package com.dorlerel.laguanakmuslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ComponentName;
import android.content.pm.ServiceInfo;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessNativesLoader;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.TimeUnit;

/** Drives the wallpaper's libGDX listener on the headless backend: 1080 x 1920 portrait. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperEngineTest {

    /**
     * Shared by setUp's Application proxy and the test, which writes keys the engine picks up on
     * its next create or resize.
     */
    private Preferences preferences;
    /**
     * Read by MockInput on each call, so the test changes the tilt just by assigning this field.
     */
    private float accelX;

    /** Returns the default value of a method's return type, or the given value. */
    private static Object answer(Class<?> type, Object value) {
        // A proxy must not return null for a primitive return type, because unboxing it throws
        // NullPointerException. A given value passes through, as does any reference or void
        // return. boolean gets false, float 0f, long 0L, and any other primitive gets an Integer
        // 0.
        if (value != null || !type.isPrimitive() || type == void.class) return value;
        if (type == boolean.class) return false;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        return 0;
    }

    @Before
    public void setUp() throws Exception {
        HeadlessNativesLoader.load();
        // createTempFile only reserves a unique name; deleting the file lets HeadlessPreferences
        // start with no stored file.
        File prefsFile = File.createTempFile("wallpaper", ".prefs");
        prefsFile.delete();
        preferences = new HeadlessPreferences(new FileHandle(prefsFile));
        // Every Application call returns its type's default except getPreferences, which returns
        // the shared preferences whatever name is asked for.
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Application.class}, (proxy, method, args) -> answer(method.getReturnType(),
                        method.getName().equals("getPreferences") ? preferences : null));
        // GL that compiles and links every shader and draws nothing.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GL20.class}, (proxy, method, args) -> {
                    // Shader and program status queries for compile or link status write 1 into
                    // the result buffer, so shader setup sees success. Other queries leave the
                    // buffer untouched.
                    if ((method.getName().equals("glGetShaderiv") || method.getName().equals("glGetProgramiv"))
                            && ((int) args[1] == GL20.GL_COMPILE_STATUS || (int) args[1] == GL20.GL_LINK_STATUS)) {
                        ((IntBuffer) args[2]).put(0, 1);
                    }
                    // glCreate calls return handle 1 so created objects look valid. String returns
                    // are empty, and everything else gets its type's default.
                    return answer(method.getReturnType(), method.getName().startsWith("glCreate") ? 1
                            : method.getReturnType() == String.class ? "" : null);
                });
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return 1080; }
            @Override public int getHeight() { return 1920; }
            @Override public float getDeltaTime() { return 0.5f; }
        };
        Gdx.input = new MockInput() {
            @Override public float getAccelerometerX() { return accelX; }
        };
        // The app's assets as internal files.
        HeadlessFiles files = new HeadlessFiles();
        // Only internal paths are redirected, to src/main/assets relative to the working
        // directory. Every other Files method is passed through to a real HeadlessFiles.
        Gdx.files = (Files) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Files.class},
                (proxy, method, args) -> method.getName().equals("internal")
                        ? new FileHandle(new File("src/main/assets", (String) args[0])) : method.invoke(files, args));
        // A static field, so this background image name is in place before each test builds its
        // engine.
        PlaySholawat.wallpaperName = "wl1.jpg";
    }

    @Test
    public void backgroundFillsTheScreenThenPansWithTiltAndParticlesFollowTheirPreference() {
        // Size, count and speed are stored at level 0 before create, so the engine applies them
        // from the start.
        preferences.putInteger(ParticleLayer.particleSizeKey, 0);
        preferences.putInteger(ParticleLayer.particleNumKey, 0);
        preferences.putInteger(ParticleLayer.particleSpeedKey, 0);
        LiveWallpaperEngine engine = new LiveWallpaperEngine();
        engine.create();
        engine.resize(1080, 1920);
        engine.render();
        // Stage index 0 is the background and index 1 the particle layer. Without background
        // movement the background matches the screen exactly.
        Actor background = engine.stage.getActors().get(0);
        assertEquals(0f, background.getX(), 0.01f);
        assertEquals(1080f, background.getWidth(), 0.01f);
        assertEquals(1920f, background.getHeight(), 0.01f);
        // the stored size, count and speed levels 0 are applied from the start
        ParticleLayer particles = (ParticleLayer) engine.stage.getActors().get(1);
        // At level 0 the expected values are baseSize / 1.4, 92 particles, and baseSpeed / 1.5.
        assertEquals(particles.baseSize / 1.4f, particles.emitter.getXScale().getHighMin(), 0.01f);
        assertEquals(92, particles.emitter.getMaxParticleCount());
        assertEquals(particles.baseSpeed / 1.5f, particles.emitter.getVelocity().getHighMin(), 0.01f);

        preferences.putBoolean(LiveWallpaperEngine.isBgMoveKey, true);
        engine.resize(1080, 1920);
        background = engine.stage.getActors().get(0);
        // With movement on, the background is 1.27 times the screen height and keeps the texture's
        // aspect ratio, centred horizontally. For a 9:16 texture: height 1920 x 1.27 = 2438.4,
        // width 2438.4 x 9 / 16 = 1371.6, and x = -(1371.6 - 1080) / 2 = -145.8.
        float tall = 1920 * 1.27f;
        float wide = tall * engine.textureRegion.getRegionWidth() / engine.textureRegion.getRegionHeight();
        assertEquals(tall, background.getHeight(), 0.01f);
        assertEquals(wide, background.getWidth(), 0.01f);
        float centred = -(wide - 1080) / 2f;
        assertEquals(centred, background.getX(), 0.01f);

        accelX = 5;
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 10; i++) engine.render(); // the stage acts at most 1/30 s a frame
        // Ten frames each capped at 1/30 s give the stage 1/3 s of acting, over which a tilt of 5
        // is expected to move the background 54 px right of centre.
        assertEquals(centred + 54f, background.getX(), 0.01f);

        // Turning particles off and resizing leaves only the background and nulls the engine's
        // particleLayer field. Turning them back on puts a ParticleLayer at the end of the stage
        // again.
        preferences.putBoolean(LiveWallpaperEngine.isHaveParKey, false);
        engine.resize(1080, 1920);
        assertEquals(1, engine.stage.getActors().size);
        assertNull(engine.particleLayer);

        preferences.putBoolean(LiveWallpaperEngine.isHaveParKey, true);
        engine.resize(1080, 1920);
        assertTrue(engine.stage.getActors().peek() instanceof ParticleLayer);
        engine.dispose();
    }

    @Test
    public void serviceIsRegisteredAsALiveWallpaper() throws Exception {
        // Looks the service up in the manifest Robolectric loads. Android binds a wallpaper
        // service only when it is protected by BIND_WALLPAPER.
        ServiceInfo info = RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), LiveWallService.class), 0);
        assertEquals(Manifest.permission.BIND_WALLPAPER, info.permission);
    }
}
