package unnamed;

import android.view.View;

import app.core.ui.view.state.PanelController;

/**
 * Generic OnClickListener router.
 */
public final class ClickRouter implements View.OnClickListener {
    // Selects which action of the target is performed on click.
    public final int kind;
    public final Object target;

    /**
     * Every kind casts target to ControlPanel.
     */
    public ClickRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                app.core.ui.view.panel.sheet.SheetAnimator bottomSheet = ((app.core.ui.view.panel.ControlPanel) target).sheetAnimator;
                // This local shadows the target field. An open sheet animates to 0 and a closed
                // one to 1, so each click toggles it.
                float target = bottomSheet.open ? 0.0f : 1.0f;
                bottomSheet.animateTo(target);
                break;
            }
            case 1: {
                app.core.ui.view.panel.ControlPanel captioner = (app.core.ui.view.panel.ControlPanel) target;
                boolean isExpanded = captioner.expanded;
                PanelController viewModel = captioner.controller;
                if (isExpanded) {
                    viewModel.collapse();
                } else {
                    viewModel.expand();
                }
                break;
            }
            case 2: {
                app.core.ui.view.panel.ControlPanel captioner2 = (app.core.ui.view.panel.ControlPanel) target;
                // Forwards to the stored listener with primaryButton as the source, not the
                // clicked view v.
                captioner2.primaryListener.onClick(captioner2.primaryButton);
                break;
            }
            case 3: {
                app.core.ui.view.panel.ControlPanel captioner3 = (app.core.ui.view.panel.ControlPanel) target;
                captioner3.secondaryListener.onClick(captioner3.secondaryButton);
                break;
            }
            default:
                // Any kind outside 0 to 3 fails here: throw null raises a NullPointerException.
                throw null;
        }
    }
}
