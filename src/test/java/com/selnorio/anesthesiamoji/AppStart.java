/*
 * Starts the emoji browser and the keyboard service under Robolectric, binds the keyboard to a new
 * EditText through startInput as the system would, and writes a PNG of each screen.
 */
package com.selnorio.anesthesiamoji;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.selnorio.anesthesiamoji.keyboard.InputBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part, starting the emoji browser and the keyboard bound to an
 * editor, and draws each screen into target/screens. Run with mvn -q test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        save(mainActivity.getWindow().getDecorView(), "main.png");

        // setupService creates the service and runs its onCreate. onCreateInputMethodInterface
        // then gives the InputMethod that the system would call to bind the service to an editor.
        InputBoard inputBoard = Robolectric.setupService(InputBoard.class);
        EditText editText = new EditText(mainActivity);
        EditorInfo editorInfo = new EditorInfo();
        ((InputMethod) inputBoard.onCreateInputMethodInterface()).startInput(editText.onCreateInputConnection(editorInfo), editorInfo);
        save(inputBoard.onCreateInputView(), "keyboard.png");
    }

    /**
     * Lays the view out at the screen's width and draws it into target/screens/name.
     */
    static File save(View view, String name) throws Exception {
        int width = view.getResources().getDisplayMetrics().widthPixels, height = view.getResources().getDisplayMetrics().heightPixels;
        // The width is fixed to the screen's width, and the height may grow up to the screen's
        // height, so the view takes the height its content asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The bitmap takes the laid-out size, so a view measured at zero height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates the folder the first
        // time it is used.
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints, for example, "keyboard screen: " followed by the absolute path of keyboard.png.
        System.out.println(name.replace(".png", "") + " screen: " + file.getAbsolutePath());
        return file;
    }
}
