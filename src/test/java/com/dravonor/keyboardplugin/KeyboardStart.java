/*
 * Renders the keyboard in two states and stacks them into one PNG: the view as first shown, and
 * below it the view after a click on R.id.hi. Before drawing, it idles a second and waits until
 * the openers list and MyInputMethodServiceCP.huashuList are both non-empty, so the frames show
 * loaded content rather than empty panels. NATIVE graphics mode makes view.draw paint real pixels,
 * and the fixed qualifiers keep the screen size the same from run to run.
 */
package com.dravonor.keyboardplugin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (see README.md): the keyboard beside an EditText, its openers loaded from the stubs
 * server, drawn to target/keyboard.png: the default panel above the openers panel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class KeyboardStart {

    @Test
    public void start() throws Exception {
        Keyboard keyboard = new Keyboard(true);
        Keyboard.idleFor(1000);
        ListView openers = keyboard.find(R.id.conListView);
        Keyboard.await(() -> openers.getCount() > 0);
        Keyboard.await(() -> MyInputMethodServiceCP.huashuList.size() > 0);
        Bitmap defaultPanel = draw(keyboard.view);
        keyboard.click(R.id.hi);
        Bitmap openersPanel = draw(keyboard.view);
        // The picture takes the first frame's width and twice its height, and the second frame is
        // drawn starting at that height; a first frame of 800 by 600 gives an 800 by 1200 picture.
        // A second frame of another size is cropped or leaves blank space rather than resizing the
        // picture.
        Bitmap picture = Bitmap.createBitmap(defaultPanel.getWidth(), defaultPanel.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawBitmap(defaultPanel, 0, 0, null);
        canvas.drawBitmap(openersPanel, 0, defaultPanel.getHeight(), null);
        try (FileOutputStream out = new FileOutputStream("target/keyboard.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("keyboard drawn to target/keyboard.png; " + openers.getCount() + " openers loaded");
        keyboard.stop();
    }

    /**
     * Draws the view at its current laid-out size, so the view must already be laid out; a zero
     * width or height makes Bitmap.createBitmap throw.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
