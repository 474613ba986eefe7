/*
 * Hosts one BaseFragment, named by class in the launching intent, and hands a single value back to
 * the caller. createIntent packs the fragment class and its arguments. onCreate instantiates the
 * fragment and gives it a BehaviorSubject; the first value the fragment emits becomes the
 * RESULT_OK result under "RESULT_OBJ", and the activity then finishes. The ticketing,
 * launch-bundle and library hooks inherited from TransitActivity are overridden to do nothing.
 */
package com.calvalio.droid.shared.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.screen.BaseFragment;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.subjects.BehaviorSubject;

import java.io.Serializable;

public class TransitFragmentActivity extends TransitActivity {

    private static String fragmentExtraKey = "extra_fragment";
    private static String bundleExtraKey = "extra_bundle";
    /**
     * Static and shared by every instance: set in onStart and cleared in onStop, so with two
     * instances it reflects whichever call came last.
     */
    public static boolean isStarted = false;

    /**
     * A Class is Serializable, so it travels as a Serializable extra. The class needs a public
     * no-argument constructor for newInstance in onCreate, and a null bundle simply leaves the
     * fragment without arguments.
     */
    public static Intent createIntent(Context context, Class<? extends BaseFragment> fragment, Bundle bundle) {
        Intent intent = new Intent(context, TransitFragmentActivity.class);
        intent.putExtra(fragmentExtraKey, fragment);
        intent.putExtra(bundleExtraKey, bundle);
        return intent;
    }

    @Override
    public void finish() {
        super.finish();
        // Calling this right after finish applies the pair to the closing transition in place of
        // the default.
        overridePendingTransition(R.anim.none, R.anim.dock_bottom_exit);
    }

    @Override
    protected void setupTicketLayout() {
    }

    @Override
    protected void subscribeTicketing() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_fragment_layout);
        overridePendingTransition(R.anim.anim_bottom_top, R.anim.none);
        Intent intent = getIntent();
        if (intent.hasExtra(fragmentExtraKey)) {
            Class<? extends BaseFragment> fragClass = (Class<? extends BaseFragment>) intent.getExtras().getSerializable(fragmentExtraKey);
            try {
                BaseFragment fragment = fragClass.newInstance();
                fragment.setArguments(intent.getBundleExtra(bundleExtraKey));
                // Subscribing before setSubject means any value the fragment emits reaches the
                // observer; a BehaviorSubject also replays its latest value to later subscribers.
                BehaviorSubject<Serializable> subject = BehaviorSubject.create();
                final DisposableObserver<Serializable> observer = new DisposableObserver<Serializable>() {
                    @Override
                    public void onComplete() { }

                    @Override
                    public void onError(Throwable e) { FirebaseCrashlytics.getInstance().recordException(e); }

                    @Override
                    public void onNext(Serializable response) {
                        // Clears the inherited subscriptions, then returns the value to the caller
                        // and closes.
                        subscriptions.clear();
                        Intent data = new Intent();
                        data.putExtra("RESULT_OBJ", response);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                };
                subject.subscribe(observer);
                fragment.setSubject(subject);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Tagging with the simple class name lets the fragment be found again by that tag
                // inside R.id.screen.
                transaction.replace(R.id.screen, fragment, fragment.getClass().getSimpleName());
                transaction.commit();
            } catch (InstantiationException | IllegalAccessException e) {
            }
        }
    }

    @Override
    public void initLibraryOnResume() { }

    @Override
    protected void handleLaunchBundle(Bundle bundle, boolean fromOnboarding, int deeplink) { }

    @Override
    protected void onStart() {
        isStarted = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isStarted = false;
        super.onStop();
    }

    @Override
    protected void releaseLibraryState() { }
}
