package androidx.databinding

import android.view.View
import app.core.common.databinding.HomeBinding
import com.torvano.panchtantra.R

/** Maps the app's one data-binding layout, fragment_home, to HomeBinding. */
class DataBinderMapperImpl : DataBinderMapper() {
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.fragment_home) HomeBinding(component, view) else null

    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>?, layoutId: Int): ViewDataBinding? =
        views?.singleOrNull()?.let { getDataBinder(component, it, layoutId) }

    /** fragment_home is a plain layout: its root carries no "layout/..." tag to look up. */
    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
