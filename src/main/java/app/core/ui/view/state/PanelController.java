package app.core.ui.view.state;

import android.view.View;

import app.core.ui.view.panel.ControlPanel;

/** Expands and collapses a panel: its expanded state and whether its content shows. */
public class PanelController {
    public final ControlPanel panel;
    public final View content;

    public PanelController(ControlPanel panel, View content) {
        this.panel = panel;
        this.content = content;
    }

    public void expand() {
        panel.expanded = true;
        content.setVisibility(View.VISIBLE);
    }

    public void collapse() {
        panel.expanded = false;
        content.setVisibility(View.GONE);
    }
}
