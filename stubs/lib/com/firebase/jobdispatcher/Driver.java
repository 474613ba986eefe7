// Stand-in for com.firebase.jobdispatcher.Driver (firebase-jobdispatcher, not served here).
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);

    int cancel(String tag);
}
