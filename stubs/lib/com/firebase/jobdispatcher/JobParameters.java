// Stand-in for com.firebase.jobdispatcher.JobParameters (firebase-jobdispatcher, not served here).
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getTag();

    String getService();

    Bundle getExtras();
}
