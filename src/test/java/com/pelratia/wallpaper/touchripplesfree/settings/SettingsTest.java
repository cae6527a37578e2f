/*
 * Opens the settings activity under Robolectric and checks each of its four rows. A picked image
 * is passed on to trimming, and choosing a default picture deletes the saved one and is picked up
 * by a running wallpaper. Both store rows open the right page on OK and nothing on Cancel. The
 * click helper calls a row's listener directly, requires it to report the click as handled, and
 * returns the latest alert dialog.
 */
package com.pelratia.wallpaper.touchripplesfree.settings;

import static com.pelratia.wallpaper.touchripplesfree.WallpaperHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.google.ads.AdView;
import com.pelratia.wallpaper.touchripplesfree.R;
import com.pelratia.wallpaper.touchripplesfree.WallpaperHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Settings settings;

    @Before
    public void open() {
        settings = Robolectric.buildActivity(Settings.class).setup().get();
    }

    private AlertDialog click(String key) {
        Preference row = settings.findPreference(key);
        assertTrue(row.getOnPreferenceClickListener().onPreferenceClick(row));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void assertStoreDialog(String key, String page) {
        click(key).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs what is already queued on the main looper, so the started activity is read
        // only after the click's work has run.
        idle(0);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(page), store.getData());

        AlertDialog dialog = click(key);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        // Cancel must close the dialog without starting anything.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void screenOpensWithItsFourRowsAndTheAdLayout() {
        PreferenceScreen rows = settings.getPreferenceScreen();
        assertEquals(4, rows.getPreferenceCount());
        String[] keys = {"select_picture", "default_picture", "check_version", "full_version"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], rows.getPreference(i).getKey());
        }
        // Besides the rows, the content must hold the ad view under R.id.adView.
        assertTrue(settings.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void selectPictureAsksForAnImageAndHandsThePickToTrimming() {
        click("select_picture");
        ShadowActivity shadow = shadowOf(settings);
        // The first request is a chooser with request code 1 that wraps the GET_CONTENT image
        // request as EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        Intent request = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        // Robolectric's display is 320x470.
        assertEquals(512, request.getIntExtra("width_req", 0));
        assertEquals(512, request.getIntExtra("height_req", 0));

        // A cancelled pick starts nothing. A picked URI is passed as the data of a request with
        // code 2 to Trimming.
        shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult trimming = shadow.getNextStartedActivityForResult();
        assertEquals(2, trimming.requestCode);
        assertEquals(Trimming.class.getName(), trimming.intent.getComponent().getClassName());
        assertEquals(picked, trimming.intent.getData());
    }

    @Test
    public void defaultPictureDeletesTheSavedPictureAndTheWallpaperShowsTheChoice() throws Exception {
        // A running wallpaper host lets the test check the upload that follows the choice.
        new WallpaperHost(1080, 1920);
        try (OutputStream out = settings.openFileOutput("selected_wallpaper.png", Context.MODE_PRIVATE)) {
            out.write(1);
        }
        // A saved file and a revision_picture key are both present, and the choice must remove
        // both.
        settings.preferences.edit().putLong("revision_picture", 3).commit();
        AlertDialog list = click("default_picture");
        assertEquals(4, list.getListView().getCount());
        // Position 2 shows "Picture 3", yet the stored default_picture is later expected to be 2,
        // so the list position is what gets stored.
        assertEquals("Picture 3", list.getListView().getItemAtPosition(2));

        // The click shows a progress dialog while the work runs on another thread. The loop polls
        // up to 500 times at 10 ms, about 5 s, and pumps the looper each time so the dismiss can
        // run.
        shadowOf(list).clickOnItem(2);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        for (int wait = 0; progress.isShowing() && wait < 500; wait++) {
            Thread.sleep(10);
            idle(0);
        }
        assertFalse(progress.isShowing());
        assertFalse(settings.getFileStreamPath("selected_wallpaper.png").exists());
        assertEquals(2, settings.preferences.getInt("default_picture", 0));
        assertFalse(settings.preferences.contains("revision_picture"));
        idle(200);
        // After the change the wallpaper uploads the colour that matches the new choice, 0xdd8833.
        WallpaperHost.assertColour(0xdd8833, (int) WallpaperHost.lastUpload().args[4]);
    }

    @Test
    public void choosingThePictureInUseWithNoSavedPictureDoesNothing() {
        // default_picture is already 1 and no file is saved, so choosing position 1 again must
        // show no new dialog and leave the preference unchanged.
        settings.preferences.edit().putInt("default_picture", 1).commit();
        AlertDialog list = click("default_picture");
        shadowOf(list).clickOnItem(1);
        assertSame(list, ShadowDialog.getLatestDialog());
        assertEquals(1, settings.preferences.getInt("default_picture", 0));
    }

    @Test
    public void checkVersionOpensThisAppsStorePageOrCloses() {
        // This edition's page id is the running package name.
        assertStoreDialog("check_version", "market://details?id=com.pelratia.wallpaper.touchripplesfree");
    }

    @Test
    public void fullVersionOpensTheFullEditionsStorePageOrCloses() {
        assertStoreDialog("full_version", "market://details?id=com.pelratia.wallpaper.touchripples");
    }
}
