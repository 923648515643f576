package app.core.ui.view.panel.sheet;

import android.view.View;

/** Slides a sheet up from the bottom of its place: fraction 1 is open, 0 closed. */
public class SheetAnimator {
    public final View sheet;
    public boolean open;

    public SheetAnimator(View sheet) {
        this.sheet = sheet;
    }

    public void animateTo(float fraction) {
        open = fraction > 0f;
        sheet.animate().translationY((1f - fraction) * sheet.getHeight()).start();
    }
}
