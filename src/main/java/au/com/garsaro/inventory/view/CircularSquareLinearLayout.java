package au.com.garsaro.inventory.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CircularSquareLinearLayout extends ViewGroup {
    public CircularSquareLinearLayout(Context context) {
        super(context);
    }

    public CircularSquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places the children so they are along the circumference of a
        // circle with a radius determined by the dimensions of the parent,
        // less half the child's size so that each child stays inside the parent.
        // e.g., if the parent dimensions are 1000x2000 then the radius will be 500
        // and a 100x100 child is centred 450 from the middle.

        // Assumes the parent is 'wrap_content' or 'match_parent' and when it is 'match_parent'
        // then the parent is either a square or rectangle with the smaller dimension
        // along which the children will be drawn.

        int parentWidth = getWidth();
        int parentHeight = getHeight();
        int centerX = parentWidth / 2;
        int centerY = parentHeight / 2;
        int numberOfChildren = getChildCount();
        int radiusX = Math.min(centerX, centerY);
        int radiusY = Math.min(centerX, centerY);
        for (int i = 0; i < numberOfChildren; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int theWidth = child.getMeasuredWidth();
                int theHeight = child.getMeasuredHeight();
                int newWidth = Math.min(theWidth, theHeight);
                double theta = ((2 * Math.PI) / numberOfChildren) * i;
                int left = centerX - newWidth/2 + (int)((radiusX - newWidth/2)*Math.cos(theta));
                int top = centerY - newWidth/2 + (int)((radiusY - newWidth/2)*Math.sin(theta));
                int right = left + newWidth;
                int bottom = top + newWidth;
                child.layout(left, top, right, bottom);
            }

        }
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures the children by making them as large as possible.
        // Assumes the children are circles or sensibly a square.
        int childState = 0;
        int numberOfChildren = getChildCount();
        int maxWidthChild = 0;
        for (int i = 0; i < numberOfChildren; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child,widthMeasureSpec,heightMeasureSpec);
                int theWidth = child.getMeasuredWidth();
                int theHeight = child.getMeasuredHeight();
                maxWidthChild = Math.max(maxWidthChild, Math.min(theWidth, theHeight));
                childState = combineMeasuredStates(childState, child.getMeasuredState());
            }
        }
        // Reserve twice the size of the largest child.
        // TODO: set the size so that it is reasonable.
        int automaticSizeDiameter = maxWidthChild * 2;
        int measuredWidth = resolveSizeAndState(automaticSizeDiameter, widthMeasureSpec, childState);
        int measuredHeight = resolveSizeAndState(automaticSizeDiameter, heightMeasureSpec, childState);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
