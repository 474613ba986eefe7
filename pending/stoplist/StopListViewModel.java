package stoplist;

import androidx.lifecycle.ViewModel;

import com.calvalio.droid.shared.model.cpp.schedule.DestinationStop;
import com.calvalio.droid.stop_dialog.service.SetDestinationStopBusinessService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Holds the native set-destination context of StopListDialog and hands the dialog's actions to
 * SetDestinationStopBusinessService.
 */
public class StopListViewModel extends ViewModel {
    private final SetDestinationStopBusinessService service = new SetDestinationStopBusinessService();
    private long cppContext;

    public void loadDestinationStops(long cppContext) {
        this.cppContext = cppContext;
    }

    // Each subscription fetches the destination view model for the context loaded last.
    public Observable<DestinationStop> getDestinationStops() {
        return service.observeDestination(cppContext).observeOn(AndroidSchedulers.mainThread());
    }

    public void notifyViewAppeared() {
        service.notifyViewAppeared();
    }

    public void selectDestination(int index) {
        service.chooseIndex(index);
    }
}
