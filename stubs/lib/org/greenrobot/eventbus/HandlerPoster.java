// Stand-in for EventBus's Android poster (org.greenrobot:eventbus 3.3.1 AAR, not served): hands each
// ThreadMode.MAIN event to its subscriber on the given looper's thread, in the order posted.
package org.greenrobot.eventbus;

import android.os.Handler;
import android.os.Looper;

public class HandlerPoster extends Handler implements Poster {
    private final EventBus eventBus;

    public HandlerPoster(EventBus eventBus, Looper looper) {
        super(looper);
        this.eventBus = eventBus;
    }

    @Override
    public void enqueue(Subscription subscription, Object event) {
        post(() -> eventBus.invokeSubscriber(subscription, event));
    }
}
