/*
 * Checks that the launcher intent resolves to the calculator activity, with its application,
 * display class, empty expression and keypad in place. It then draws the whole window into a
 * bitmap and writes it out as a PNG, and native graphics mode makes that drawing produce real
 * pixels.
 */
package com.zalvetor;

import android.graphics.Bitmap;
import android.view.View;

import com.hodorcalculator.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app starts from the launcher intent. Also the README's start command: it saves a
 * picture of the first screen to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends CalcTestBase {
    @Test
    public void launcherStartsTheCalculator() throws Exception {
        launch();
        assertTrue(activity instanceof KingCalcActivity);
        assertTrue(activity.getApplication() instanceof ZalveTor);
        assertTrue(activity.display instanceof HodorDisplayEditor);
        assertEquals(0, CalcActivity.expression.size());
        assertTrue(activity.findViewById(R.id.buttonsTable).isShown());

        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(picture));
        // The target directory must already exist, since FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
