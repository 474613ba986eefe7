/*
 * Bottom-sheet base that ties a fragment-scoped ViewModel's stateStream to the lifecycle.
 * Emissions between onStart and onStop call reset(). While the view exists, every emission calls
 * onViewModelLoaded() and then reload(). onStop also calls refreshData() and hides the shared
 * loading dialog.
 */
package com.calvalio.droid.shared.screen

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.calvalio.droid.shared.LayoutBottomSheet
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BasicViewModuleBottomSheet<T : BasicViewModel<*>> constructor(
	layoutId: Int,
	cancellable: Boolean,
	private val viewModelClass: Class<T>
) : LayoutBottomSheet(layoutId, cancellable)
{
	private val loadingManager = LoadingDialogManager
	protected val viewModel: T by lazy { ViewModelProvider(this).get(viewModelClass) }
	private var loadSubscription: Disposable? = null
	protected val disposables = CompositeDisposable()

	abstract fun setUpViews()

	override fun onAttach(context: Context)
	{
		super.onAttach(context)
		// Runs before the view is created.
		setUpViews()
	}

	open fun hideLoading()
	{
		loadingManager.hide()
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
			// No first-emission guard here: every emission calls reload().
			viewModel.reload()
		})
	}

	override fun onDestroyView()
	{
		// Ends the subscription from onViewCreated, so emissions stop calling reload() after the
		// view is gone.
		disposables.clear()
		super.onDestroyView()
	}

	abstract fun onViewModelLoaded()

	private val sparseState = SparseArray<Any>()
}
