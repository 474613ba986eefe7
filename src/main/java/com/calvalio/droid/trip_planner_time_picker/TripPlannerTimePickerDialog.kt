/*
 * Shows a dialog for choosing a trip planner time. It reads a numeric id from its arguments and
 * asks the view model to load with it, then rebinds on each picker value the view model emits.
 * bindPicker stores the picker, preselects the first live option in the spinner and shows that
 * option's date and time in its time zone. Spinner changes and the OK button forward a stored time
 * to the view model. The date and time dialogs edit one shared calendar and send the combined
 * instant through setDate.
 */
package com.calvalio.droid.trip_planner_time_picker

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import com.calvalio.CAL.R
import com.calvalio.droid.shared.model.cpp.trip_planner_time_picker.PickerOption
import com.calvalio.droid.shared.model.cpp.trip_planner_time_picker.TripPlannerTimePicker
import com.calvalio.droid.shared.screen.BasicViewModuleDialog
import app.ui.binding.PickerViewBinding
import extensions.setOnSafeClickListener
import tripplanner.timepicker.viewmodel.TripPlannerTimePickerViewModel
import java.util.Calendar

class TripPlannerTimePickerDialog : BasicViewModuleDialog<TripPlannerTimePickerViewModel>(
    layoutId = R.layout.trip_planner_time_picker_screen,
    viewModelClass = TripPlannerTimePickerViewModel::class.java
) {
    companion object {
        /**
         * Stores the id under the fixed key that setUpViews requires; a dialog built any other way
         * throws there.
         */
        fun newInstance(tripPlannerTimePickerId: Long): TripPlannerTimePickerDialog {
            return TripPlannerTimePickerDialog().apply {
                arguments = Bundle().apply {
                    putLong(
                        "com.calvalio.droid.trip_planner_time_picker.TripPlannerTimePicker.viper_context",
                        tripPlannerTimePickerId
                    )
                }
            }
        }
    }

    /**
     * Holds the shown date and time. Both picker dialogs change only their own fields in place, so
     * picking a date keeps the earlier time, and picking a time keeps the date.
     */
    private val calendar = Calendar.getInstance()
    private lateinit var binding: PickerViewBinding
    /**
     * Null until the first emission; until then the OK button and spinner listener do nothing.
     */
    private var picker: TripPlannerTimePicker? = null

    private fun bindPicker(picker: TripPlannerTimePicker) {
        this.picker = picker
        dialog?.setTitle(picker.title)

        // Preselect the first live option
        val selected: PickerOption? = picker.pickerOptions.firstOrNull { it.isLive }
        // If no option is live, the calendar keeps its previous zone and time, which on first bind
        // is the device's current time.
        selected?.let { pickerOption: PickerOption ->
            calendar.timeZone = pickerOption.timeZone
            // A null timestamp still switches the zone, so the same instant is shown as wall-clock
            // time in the option's zone.
            pickerOption.timestamp?.let { calendar.timeInMillis = it }
            // Changing the spinner selection can fire onItemSelected, which forwards that option's
            // overrideTime to the view model.
            binding.pickerType.setSelection(picker.pickerOptions.indexOf(pickerOption))
        }
        binding.root.context?.also {
            // Both formatters take the calendar's zone so the text matches the option's zone
            // rather than the device default.
            binding.pickerDate.text = DateFormat.getLongDateFormat(it).apply {
                timeZone = this@TripPlannerTimePickerDialog.calendar.timeZone
            }.format(calendar.time)
            binding.pickerTime.text = DateFormat.getTimeFormat(it).apply {
                timeZone = this@TripPlannerTimePickerDialog.calendar.timeZone
            }.format(calendar.time)
        }
    }

    override fun setUpViews() {
        if (arguments == null || !requireArguments().containsKey("com.calvalio.droid.trip_planner_time_picker.TripPlannerTimePicker.viper_context")) {
            throw RuntimeException("Unknown initialization of TripPlannerTimePickerScreen")
        }
        // Only starts loading; the picker arrives later through the subscription made in
        // onViewModelLoaded.
        viewModel.performActionAsync(requireArguments().getLong("com.calvalio.droid.trip_planner_time_picker.TripPlannerTimePicker.viper_context"))
    }

    override fun configureBuilder(builder: AlertDialog.Builder) {
        // Sends the picker's selectedTime; if no picker is bound yet or it has no selectedTime,
        // nothing is sent.
        builder.setPositiveButton(R.string.ok) { _, _ ->
            picker?.selectedTime?.let {
                viewModel.updateSelection(it)
            }
        }
        // Cancel sends nothing, but dates and times already chosen in the pickers were sent
        // through setDate when set.
        builder.setNegativeButton(R.string.cancel) { _, _ -> }
    }

    override fun onViewModelLoaded() {
        // Each emission rebinds, which resets the calendar from the first live option.
        disposables.add(viewModel.observeTimePicker().subscribe(::bindPicker))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // bindPicker and every listener below read binding, and a lateinit property read before
        // assignment throws, so it is set first.
        binding = PickerViewBinding.bind(view)
        super.onViewCreated(view, savedInstanceState)
        binding.pickerType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                picker?.also {
                    // Only options with an overrideTime change the selection; choosing any other
                    // option leaves the view model as it is.
                    picker?.pickerOptions?.get(position)?.overrideTime?.let {
                        viewModel.updateSelection(it)
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                picker?.also {
                    // With nothing selected, the first option's overrideTime is used instead.
                    picker?.pickerOptions?.get(0)?.overrideTime?.let {
                        viewModel.updateSelection(it)
                    }
                }
            }
        }
        binding.pickerDate.setOnSafeClickListener {
            val context: Context = binding.root.context
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            // The listener's month is zero-based like Calendar.MONTH, so it is copied as is; March
            // arrives as 2.
            val dateListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                viewModel.setDate(calendar.time)
            }

            DatePickerDialog(context, R.style.TimeDialogStyle, dateListener, year, month, day).show()
        }

        binding.pickerTime.setOnSafeClickListener {
            val context: Context = binding.root.context
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            val timeListener = TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                calendar[Calendar.HOUR_OF_DAY] = hour
                calendar[Calendar.MINUTE] = minute
                // Seconds are cleared so the sent time falls on the chosen minute.
                calendar[Calendar.SECOND] = 0
                viewModel.setDate(calendar.time)
            }

            // 12- or 24-hour entry follows the device's time format setting.
            TimePickerDialog(
                context,
                R.style.TimeDialogStyle,
                timeListener,
                hour,
                minute,
                DateFormat.is24HourFormat(context)
            ).show()
        }
    }
}
