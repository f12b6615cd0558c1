/*
 * Draws the button onto a counting canvas to check what it paints in each state. The number of
 * circles in the last frame tells rings from particles, and fillPaint carries the state colour.
 * Frames are spaced by advancing the main looper, so the animation follows the elapsed fake time.
 */
package com.velrivia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MundoButtonTest {
    /** Draws frames 34 ms apart and gives the circles of the last one. */
    static int circles(MundoButton button, int frames) {
        // A one-element array, so the anonymous canvas can change the count.
        int[] count = new int[1];
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                count[0]++;
            }
        };
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(34));
            // Reset before each frame, so only the last frame's circles are returned.
            count[0] = 0;
            button.onDraw(canvas);
        }
        return count[0];
    }

    @Test
    public void squareWithRingsWhenIdleAndParticlesWhenActiveColouredByState() {
        MundoButton button = new MundoButton(RuntimeEnvironment.getApplication());
        // The width is EXACTLY 300 and the height at most 200, yet the button measures 200 by 200,
        // so it stays square at the smaller side.
        button.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        assertEquals(200, button.getMeasuredWidth());
        assertEquals(200, button.getMeasuredHeight());
        button.layout(0, 0, 200, 200);
        int idle = RuntimeEnvironment.getApplication().getColor(android.R.color.holo_blue_light);
        int active = RuntimeEnvironment.getApplication().getColor(android.R.color.holo_orange_dark);

        // Three rings of three blobs, and the disc.
        assertEquals(10, circles(button, 1));
        assertEquals(idle, button.fillPaint.getColor());

        button.setActive(true);
        assertEquals(active, button.fillPaint.getColor());
        // Fading in, the particles wait until fadeLevel passes 0.72.
        assertEquals(10, circles(button, 6));
        // Faded in: the disc and the 34 particles, no rings.
        assertEquals(35, circles(button, 30));

        button.setActive(false);
        assertEquals(idle, button.fillPaint.getColor());
    }
}
