/*
 * Dialog-fragment base that builds its dialog from the inherited builder and ties a
 * fragment-scoped ViewModel's stateStream to the lifecycle. onCreateDialog gets the builder, lets
 * the subclass configure it through configureBuilder and creates the dialog. Emissions between
 * onStart and onStop call reset(). While the view exists, emissions call onViewModelLoaded(), and
 * reload() runs only on the first one in the fragment's lifetime.
 */
package com.calvalio.droid.shared.screen

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.calvalio.droid.shared.dialog.StyledDialogFragment
import com.calvalio.droid.shared.view_model.BasicViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BasicViewModuleDialog<T : BasicViewModel<*>> constructor(
	layoutId: Int,
	private val viewModelClass: Class<T>
) : StyledDialogFragment(layoutId)
{
	private var initialized: Boolean = false
	private val loadingManager = LoadingDialogManager
	private var loadSubscription: Disposable? = null
	private val viewModelLazy = lazy { ViewModelProvider(this).get(viewModelClass) }
	protected val viewModel: T by viewModelLazy
	protected val disposables = CompositeDisposable()

	abstract fun setUpViews()

	open fun hideLoading()
	{
		loadingManager.hide()
	}

	override fun onAttach(context: Context)
	{
		super.onAttach(context)
		// Runs before onCreateDialog and before any view exists.
		setUpViews()
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
	{
		val builder = createDialogBuilder(savedInstanceState)
		configureBuilder(builder)
		return builder.create()
	}

	/**
	 * Subclasses add their title, buttons and similar settings here; the builder comes from
	 * createDialogBuilder.
	 */
	abstract fun configureBuilder(builder: AlertDialog.Builder)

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
		// Runs after the onStart subscription is disposed, so any emission it causes does not call
		// reset().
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
				// Never reset, so reopening the view does not reload again.
				initialized = true
			}
		})
	}

	abstract fun onViewModelLoaded()

	private val sparseState = SparseArray<Any>()
}
