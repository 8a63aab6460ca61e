/*
 * Checks that CircularSquareLinearLayout places its children evenly on a circle. Four 20-pixel
 * views in a layout measured exactly at 200 by 200 must keep their width, and their centres must
 * sit a quarter turn apart.
 */
package au.com.garsaro.inventory.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircularSquareLinearLayoutTest {

    @Test
    public void laysChildrenOutEvenlyOnACircle() {
        CircularSquareLinearLayout layout = new CircularSquareLinearLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 4; i++) {
            // These layout params give each child its 20 by 20 size.
            layout.addView(new View(layout.getContext()), new ViewGroup.LayoutParams(20, 20));
        }
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // The layout pass must run before any child bounds can be read.
        layout.layout(0, 0, 200, 200);

        // Centred on (100, 100) at radius 90, a quarter turn apart: right, bottom, left, top,
        // so each child touches the edge from inside.
        int[][] centres = {{190, 100}, {100, 190}, {10, 100}, {100, 10}};
        for (int i = 0; i < 4; i++) {
            View child = layout.getChildAt(i);
            assertEquals(20, child.getWidth());
            // The delta of 1 allows for the integer rounding of a child's position and its halved
            // centre.
            assertEquals(centres[i][0], (child.getLeft() + child.getRight()) / 2, 1);
            assertEquals(centres[i][1], (child.getTop() + child.getBottom()) / 2, 1);
        }
    }
}
