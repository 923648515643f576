/*
 * A binding for fragment_home with nothing to bind. Every override either does nothing or returns
 * false, so the binding only ties the root view to itself.
 */
package app.core.common.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/** The binding of fragment_home, written by hand: the layout binds no variables. */
class HomeBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    init {
        // Tags the root so that ViewDataBinding can find this binding from the view later.
        setRootTag(root)
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false
}
