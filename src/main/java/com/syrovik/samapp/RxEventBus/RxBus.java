package com.syrovik.samapp.RxEventBus;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import rx.Scheduler;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subscriptions.CompositeSubscription;

/**
 * Event bus: events may be posted from any thread and reach listeners on the main thread.
 * Listeners are grouped by tag so that an owner can remove all of its own at once.
 */
public class RxBus {

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());
    private final Scheduler mainThread = Schedulers.from(new Handler(Looper.getMainLooper())::post);
    private final HashMap<String, CompositeSubscription> subscriptions = new HashMap<>();

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> void listenFor(String tag, Class<T> eventClass, Action1<T> action) {
        CompositeSubscription tagSubscriptions = subscriptions.get(tag);
        if (tagSubscriptions == null) {
            tagSubscriptions = new CompositeSubscription();
            subscriptions.put(tag, tagSubscriptions);
        }
        // Buffered before observeOn, so a burst of events cannot overflow its queue.
        tagSubscriptions.add(bus.ofType(eventClass).onBackpressureBuffer().observeOn(mainThread).subscribe(action));
    }

    public void removeListener(String tag) {
        CompositeSubscription tagSubscriptions = subscriptions.remove(tag);
        if (tagSubscriptions != null) {
            tagSubscriptions.unsubscribe();
        }
    }
}
