/*
 * Routes a view click to one of four ControlPanel actions chosen by kind: toggling the sheet,
 * collapsing or expanding the panel, or forwarding to its primary or secondary listener. The
 * target must be a ControlPanel whenever kind is 0 to 3.
 */
package unnamed;

import android.view.View;

import app.core.ui.view.panel.ControlPanel;
import app.core.ui.view.panel.sheet.SheetAnimator;
import app.core.ui.view.state.PanelController;

/**
 * Generic OnClickListener router.
 */
public final class ClickRouter implements View.OnClickListener {
    // Selects which action of the target is performed on click.
    public final int kind;
    /**
     * Held as Object and cast only when a click arrives, so a wrong type fails with
     * ClassCastException at click time, not at construction.
     */
    public final Object target;

    public ClickRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                SheetAnimator sheetAnimator = ((ControlPanel) target).sheetAnimator;
                // An open sheet animates to 0 and a closed one to 1, so each click toggles it.
                float fraction = sheetAnimator.open ? 0.0f : 1.0f;
                sheetAnimator.animateTo(fraction);
                break;
            }
            case 1: {
                ControlPanel panel = (ControlPanel) target;
                boolean isExpanded = panel.expanded;
                PanelController controller = panel.controller;
                // Expanded panels collapse and collapsed ones expand, so repeated clicks
                // alternate.
                if (isExpanded) {
                    controller.collapse();
                } else {
                    controller.expand();
                }
                break;
            }
            case 2: {
                ControlPanel panel = (ControlPanel) target;
                // Passes the panel's own button instead of v, so the listener receives that button
                // whichever view was clicked.
                panel.primaryListener.onClick(panel.primaryButton);
                break;
            }
            case 3: {
                ControlPanel panel = (ControlPanel) target;
                panel.secondaryListener.onClick(panel.secondaryButton);
                break;
            }
            default:
                // Any other kind throws a NullPointerException, since throwing null does that.
                throw null;
        }
    }
}
