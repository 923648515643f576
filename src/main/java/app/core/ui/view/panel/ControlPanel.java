package app.core.ui.view.panel;

import android.content.Context;
import android.view.View;

import app.core.ui.view.panel.sheet.SheetAnimator;
import app.core.ui.view.state.PanelController;

/**
 * A control panel: a sheet that opens and closes, content that expands and collapses, and a
 * primary and a secondary button whose clicks go to the listeners held here.
 */
public class ControlPanel extends View {
    public SheetAnimator sheetAnimator;
    public boolean expanded;
    public PanelController controller;
    public View.OnClickListener primaryListener;
    public View primaryButton;
    public View.OnClickListener secondaryListener;
    public View secondaryButton;

    public ControlPanel(Context context) {
        super(context);
    }
}
