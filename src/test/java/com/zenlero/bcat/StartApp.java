/*
 * Starts the app the way a launcher would and reports what ends up on screen. It starts the
 * service, launches the activity named by the package's launch intent, and switches to whatever
 * activity follow() returns. It then pumps the main looper for about two seconds before printing
 * the activity class, its texts and those of each dialog still showing. Under native graphics it
 * also draws the activity and those dialogs into one PNG.
 */
package com.zenlero.bcat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static com.zenlero.bcat.AppHarness.*;

/**
 * Not a test: starts the app from its launcher intent, as the README's start command does, and
 * prints the screen it shows. With native graphics (-Drobolectric.graphicsMode=NATIVE) it also
 * saves the screen as target/start-app.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        startService();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class is loaded by the name in the launch intent's component, so no
        // launcher class is written here; the cast to Class<Activity> is unchecked.
        Activity shown = launch((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
        // Half a second of scheduled work lets the first activity start a successor; when follow()
        // gives null, the launched activity stays the one reported.
        later(500);
        Activity next = follow();
        if (next != null) {
            shown = next;
        }
        // 100 rounds of idling with 20 ms real sleeps give background threads about two seconds to
        // post their results to the main looper before the screen is read.
        for (int i = 0; i < 100; i++) {
            idle();
            Thread.sleep(20);
        }
        System.out.println("Activity: " + shown.getClass().getName());
        System.out.println("Texts: " + texts(shown.getWindow().getDecorView()));
        // Dialogs draw in their own windows, so their texts are not in the activity's decor view
        // and are listed separately; dismissed ones are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        // Drawing and saving happen only when the system property names native graphics mode.
        if (GraphicsMode.Mode.NATIVE.name().equals(System.getProperty("robolectric.graphicsMode"))) {
            View decor = shown.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; a zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    View view = dialog.getWindow().getDecorView();
                    canvas.save();
                    // Each dialog is centred over the activity: a 1080-wide decor and an 880-wide
                    // dialog give an x offset of (1080 - 880) / 2 = 100 px. Save and restore undo
                    // the shift before the next dialog.
                    canvas.translate((decor.getWidth() - view.getWidth()) / 2f, (decor.getHeight() - view.getHeight()) / 2f);
                    view.draw(canvas);
                    canvas.restore();
                }
            }
            // The target directory must already exist, or the stream cannot be opened.
            try (FileOutputStream out = new FileOutputStream("target/start-app.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-app.png");
        }
    }
}
