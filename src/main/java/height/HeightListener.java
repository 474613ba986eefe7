package height;

import com.calvalio.droid.shared.TransitApp;

import nearby.rideshare.IntSubject;

/**
 * Reports the height of a map overlay to the shared IntSubject that the nearby screens hold as
 * their data repository.
 */
public class HeightListener {
    IntSubject subject;

    public HeightListener() {
        TransitApp.getComponent().inject(this);
    }

    public void onHeightChanged(int height) {
        subject.emit(height);
    }
}
