/*
 * Fragment base with the same ViewModel lifecycle as the map-screen base: reset() on emissions
 * between onStart and onStop, and onViewModelLoaded() on every emission while the view exists.
 * reload() is called only on the first emission in the fragment's lifetime. The view-scoped
 * subscriptions are kept in disposables2, and sparseState is open to subclasses.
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

abstract class BasicViewModuleBaseScreen<T : BasicViewModel<*>> constructor(
	layoutId: Int,
	secondaryId: Int,
	private val viewModelClass: Class<T>
) : BaseFragment(layoutId, secondaryId)
{
	private var initialized: Boolean = false
	private val loadingManager = LoadingDialogManager
	private var loadSubscription: Disposable? = null
	protected var resumed = false
	/**
	 * ViewModelProvider(this) scopes the ViewModel to this fragment, so it outlives configuration
	 * changes.
	 */
	private val viewModelLazy = lazy { ViewModelProvider(this).get(viewModelClass) }
	protected val viewModel: T by viewModelLazy
	protected val disposables2 = CompositeDisposable()
	protected var ready = true

	override fun isFullScreen(): Boolean
	{
		resumed = true
		return super.isFullScreen()
	}

	fun showLoading()
	{
		// A null context means the fragment is detached, so no dialog is scheduled.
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
		setUpViews()
	}

	abstract fun setUpViews()

	override fun onDestroyView()
	{
		// clear() disposes the subscriptions but lets the container be reused when onViewCreated
		// runs again.
		disposables2.clear()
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
		// Disposed here because onStart subscribes again each time.
		loadSubscription?.dispose()
		viewModel.refreshData()
		hideLoading()
		super.onStop()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		disposables2.add(viewModel.stateStream.subscribe {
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

	protected val sparseState = SparseArray<Any>()
}
