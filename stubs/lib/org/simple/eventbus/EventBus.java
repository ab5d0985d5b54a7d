// Stand-in of AndroidEventBus's EventBus (org.simple.eventbus), own code written from the app's callers.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small bus: register(obj) collects obj's @Subscriber methods; post(event, tag) calls every
 * registered method with that tag whose parameter accepts the event, on the main thread (directly
 * when posted there, through a main-Looper Handler otherwise).
 */
public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
    private Handler mainHandler;

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (subscriber == null || isRegistered(subscriber)) {
            return;
        }
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber s = m.getAnnotation(Subscriber.class);
                if (s == null || m.getParameterTypes().length != 1) {
                    continue;
                }
                m.setAccessible(true);
                subscriptions.add(new Subscription(subscriber, m, s.tag()));
            }
        }
    }

    public void unregister(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.target == subscriber) {
                subscriptions.remove(s);
            }
        }
    }

    public void post(Object event, String tag) {
        final List<Subscription> matching = new ArrayList<Subscription>();
        for (Subscription s : subscriptions) {
            if (s.tag.equals(tag) && s.accepts(event)) {
                matching.add(s);
            }
        }
        if (matching.isEmpty()) {
            return;
        }
        final Object e = event;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(matching, e);
        } else {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(matching, e);
                }
            });
        }
    }

    private boolean isRegistered(Object subscriber) {
        for (Subscription s : subscriptions) {
            if (s.target == subscriber) {
                return true;
            }
        }
        return false;
    }

    private synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private void deliver(List<Subscription> matching, Object event) {
        for (Subscription s : matching) {
            // skip a subscriber unregistered after the post was queued
            if (subscriptions.contains(s)) {
                s.invoke(event);
            }
        }
    }

    private static final class Subscription {
        final Object target;
        final Method method;
        final String tag;

        Subscription(Object target, Method method, String tag) {
            this.target = target;
            this.method = method;
            this.tag = tag;
        }

        boolean accepts(Object event) {
            return event == null || method.getParameterTypes()[0].isInstance(event);
        }

        void invoke(Object event) {
            try {
                method.invoke(target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
