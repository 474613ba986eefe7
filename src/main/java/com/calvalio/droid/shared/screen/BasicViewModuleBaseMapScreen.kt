/*
 * Base for map screens: it gets a fragment-scoped ViewModel of the given class on first use and
 * ties its stateStream to the lifecycle. One subscription runs from onStart to onStop and calls
 * reset() on each emission. The other runs from onViewCreated to onDestroyView, calls
 * onViewModelLoaded() each time and calls reload() once. onStop also calls refreshData() and hides
 * the shared loading dialog.
 */
package com.calvalio.droid.shared.screen

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BasicViewModuleBaseMapScreen<T : BasicViewModel<*>> constructor(
	layoutId: Int,
	secondaryId: Int,
	private val viewModelClass: Class<T>
) : BaseMapScreen(layoutId, secondaryId)
{
	private var initialized: Boolean = false
	private val loadingManager = LoadingDialogManager
	private var loadSubscription: Disposable? = null
	private val viewModelLazy = lazy { ViewModelProvider(this).get(viewModelClass) }
	protected val viewModel: T by viewModelLazy
	protected val disposables = CompositeDisposable()
	protected var resumed = false
	protected var ready = true

	/**
	 * Side effect: any call marks the screen as resumed.
	 */
	override fun isFullScreen(): Boolean
	{
		resumed = true
		return super.isFullScreen()
	}

	fun showLoading()
	{
		// Skipped while detached, because requireContext() would throw.
		if (context != null)
		{
			showLoadingDialog(requireContext(), this)
		}
	}

	open fun showLoadingDialog(context: Context, fragment: Fragment)
	{
		loadingManager.show(context, fragment)
	}

	open fun hideLoading()
	{
		loadingManager.hide()
	}

	override fun onAttach(context: Context)
	{
		super.onAttach(context)
		// Runs before any view exists.
		setUpViews()
	}

	abstract fun setUpViews()

	override fun onDestroyView()
	{
		disposables.clear()
		super.onDestroyView()
	}

	override fun onStart()
	{
		super.onStart()
		loadSubscription = viewModel.stateStream.subscribe {
			viewModel.reset()
		}
	}

	override fun onStop()
	{
		loadSubscription?.dispose()
		viewModel.refreshData()
		hideLoading()
		super.onStop()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		disposables.add(viewModel.stateStream.subscribe {
			onViewModelLoaded()
			// Reload only on the first emission
			if (!initialized)
			{
				viewModel.reload()
				initialized = true
			}
		})
	}

	abstract fun onViewModelLoaded()

	private val sparseState = SparseArray<Any>()
}
