/*
 * Checks what ClickRouter does to a ControlPanel for each click kind, and that an unknown kind
 * throws. Kinds 0 to 3 are each clicked twice, in that order, and the panel state after every
 * click is recorded; only the first four records are compared.
 */
package unnamed

import android.os.Looper
import android.view.View
import app.core.ui.view.panel.ControlPanel
import app.core.ui.view.panel.sheet.SheetAnimator
import app.core.ui.view.state.PanelController
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ClickRouterTest {
    val context = RuntimeEnvironment.getApplication()
    val panel = ControlPanel(context)

    @Test
    fun eachKindActsOnItsPart() {
        // It is laid out 100 high, so a closed sheet's translationY of 100 equals its height.
        val sheet = View(context).apply { layout(0, 0, 100, 100) }
        val content = View(context)
        val sources = mutableListOf<View>()
        panel.sheetAnimator = SheetAnimator(sheet)
        panel.controller = PanelController(panel, content)
        panel.primaryButton = View(context)
        panel.primaryListener = View.OnClickListener { sources.add(it) }
        panel.secondaryButton = View(context)
        panel.secondaryListener = View.OnClickListener { sources.add(it) }
        val states = (0..3).flatMap { kind -> (1..2).map {
            ClickRouter(kind, panel).onClick(content)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            listOf(panel.sheetAnimator.open, sheet.translationY, panel.expanded, content.visibility)
        } }
        // states[0] and states[1] are kind 0's two clicks, which open and then close the sheet;
        // states[2] and states[3] are kind 1's, which expand, then collapse and hide the content.
        assertEquals(listOf(true, 0f, false, View.VISIBLE), states[0])
        assertEquals(listOf(false, 100f, false, View.VISIBLE), states[1])
        assertEquals(listOf(false, 100f, true, View.VISIBLE), states[2])
        assertEquals(listOf(false, 100f, false, View.GONE), states[3])
        // The listeners record their source view: two clicks come from the primary button, then
        // two from the secondary.
        assertEquals(listOf(panel.primaryButton, panel.primaryButton, panel.secondaryButton, panel.secondaryButton), sources)
    }

    @Test(expected = NullPointerException::class)
    fun anUnknownKindThrows() = ClickRouter(4, panel).onClick(panel)
}
