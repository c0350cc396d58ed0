/*
 * Base fragment that inflates a subclass layout and runs one-time setup, initView then initData,
 * the first time the view is both resumed and visible. The initialized flag ties that setup to the
 * view and not to the fragment instance. viewCache holds subclass view lookups for the same view
 * lifetime.
 */
package app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import java.util.HashMap

abstract class BaseFragment : Fragment() {

	/**
	 * JvmField exposes the field to Java subclasses as a plain field, with no getter or setter.
	 */
	@JvmField
	var initialized = false

	/**
	 * The base class never creates this map. It stays null until a subclass fills it, and it is
	 * cleared when the view is destroyed.
	 */
	@JvmField
	var viewCache: HashMap<Int, View?>? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(getLayoutId(), container, false)
	}

	@LayoutRes
	abstract fun getLayoutId(): Int

	override fun onDestroyView() {
		super.onDestroyView()
		// Reset so a recreated view, such as on return from the back stack, runs initialize()
		// again on its next resume.
		initialized = false
		clearViewCache()
	}

	override fun onResume() {
		super.onResume()
		// Views and data are set up once, on the first visible resume after the view was created
		if (!initialized && !isHidden) {
			initialize()
			initialized = true
		}
	}

	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)
		// A fragment added hidden is shown without a new resume, so it is set up here instead.
		if (!initialized && !hidden && isResumed) {
			initialize()
			initialized = true
		}
	}

	open fun initialize() {
		// Views are set up before data so initData() can fill them.
		initView()
		initData()
	}

	abstract fun initData()

	abstract fun initView()

	open fun clearViewCache() {
		viewCache?.clear()
	}
}
