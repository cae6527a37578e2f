/*
 * Provides the resources that every wallpaper engine shares: an EGL manager for the default
 * display, private preferences, a main-thread handler and a RippleScene holding the picture. Each
 * onCreateEngine call returns a new RippleWallpaperEngine that reads these fields. Changes to the
 * picture or colour-depth keys reload the image once, at service level.
 */
package com.pelratia.wallpaper.touchripplesfree;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;

import com.pelratia.wallpaper.touchripplesfree.ripples.RippleScene;
import com.velvelio.android.graphics.EGLError;
import com.velvelio.android.graphics.EglManager;

import javax.microedition.khronos.egl.EGL10;

public class TouchRipplesWallpaperService extends WallpaperService implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Incremented and decremented by engines as they are shown and hidden.
     */
    int visibleEngines;
    Handler handler;
    RippleScene pictureManager;
    SharedPreferences preferences;
    EglManager eglManager;

    @Override
    public void onCreate() {
        super.onCreate();
        this.eglManager = new EglManager();
        try {
            this.eglManager.initialize(EGL10.EGL_DEFAULT_DISPLAY);
        } catch (EGLError error) {
            throw new RuntimeException(error.getError().name(), error);
        }
        // The onCreate steps run in order: the listener is registered, then the version check
        // runs, and that check may clear every key.
        this.preferences = getSharedPreferences("com.pelratia.wallpaper.touchripplesfree", MODE_PRIVATE);
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        try {
            SharedPreferences.Editor editor = this.preferences.edit();
            int appVersion = this.preferences.getInt("application_version", 0);
            // A missing stored version reads as 0, so it also triggers the cleanup below.
            if (appVersion < 27) {
                // Remove the picture file kept by older versions.
                deleteFile("selected_wallpaper.png");
                // Clear all preferences.
                editor.clear();
            }
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The version is written only when it differs, and commit saves the edits
            // synchronously.
            if (appVersion != info.versionCode) {
                editor.putInt("application_version", info.versionCode);
            }
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The handler is bound to the thread running onCreate, and every engine runnable is posted
        // to it.
        this.handler = new Handler();
        this.pictureManager = new RippleScene(this);
        this.pictureManager.init();
        this.visibleEngines = 0;
    }

    @Override
    public Engine onCreateEngine() {
        return new RippleWallpaperEngine(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.preferences.unregisterOnSharedPreferenceChangeListener(this);
        this.pictureManager.destroy();
        this.eglManager.terminate();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if ("revision_picture".equals(key)) {
            this.pictureManager.loadImage();
        } else if ("default_picture".equals(key)) {
            this.pictureManager.loadImage();
        } else if ("color_depth".equals(key)) {
            this.pictureManager.loadImage();
        }
    }

}
