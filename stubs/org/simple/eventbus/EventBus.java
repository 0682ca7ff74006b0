// Stand-in for AndroidEventBus (org.simple.eventbus.EventBus): tag + type matched delivery on the main thread, with sticky events.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Sub> subs = new CopyOnWriteArrayList<>();
    private final Map<String, Object[]> sticky = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object target) {
        if (target == null) return;
        for (Sub s : subs) if (s.target == target) return;
        Set<String> seen = new HashSet<>();
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber a = m.getAnnotation(Subscriber.class);
                if (a == null || m.getParameterTypes().length != 1) continue;
                if (!seen.add(m.getName() + m.getParameterTypes()[0].getName() + a.tag())) continue;
                m.setAccessible(true);
                subs.add(new Sub(target, m, a.tag(), box(m.getParameterTypes()[0])));
            }
        }
    }

    public void registerSticky(Object target) {
        register(target);
        List<Object[]> events;
        synchronized (sticky) {
            events = new ArrayList<>(sticky.values());
        }
        for (Object[] e : events) post(e[0], (String) e[1], target);
    }

    public void unregister(Object target) {
        for (Sub s : subs) if (s.target == target) subs.remove(s);
    }

    public void post(Object event) {
        post(event, Subscriber.DEFAULT_TAG);
    }

    public void post(Object event, String tag) {
        post(event, tag, null);
    }

    public void postSticky(Object event, String tag) {
        if (event == null) return;
        synchronized (sticky) {
            sticky.put(tag + "|" + event.getClass().getName(), new Object[]{event, tag});
        }
        post(event, tag);
    }

    /**
     * This stub always delivers on the main thread: synchronously when posted from it, otherwise
     * queued on the main Handler. AndroidEventBus instead chooses the thread from each
     * subscriber's ThreadMode (main by default, or the posting thread, or a background thread).
     * This stub's Subscriber has no mode, so a receiver can never be called off the main thread
     * here.
     */
    private void post(final Object event, final String tag, final Object only) {
        if (event == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag, only);
        } else {
            main.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag, only);
                }
            });
        }
    }

    private void deliver(Object event, String tag, Object only) {
        for (Sub s : subs) {
            if ((only != null && s.target != only) || !s.tag.equals(tag) || !s.type.isInstance(event)) continue;
            if (!subs.contains(s)) continue;
            try {
                s.method.invoke(s.target, event);
            } catch (InvocationTargetException e) {
                Throwable t = e.getCause();
                throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == boolean.class) return Boolean.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Character.class;
    }

    private static class Sub {
        final Object target;
        final Method method;
        final String tag;
        final Class<?> type;

        Sub(Object target, Method method, String tag, Class<?> type) {
            this.target = target;
            this.method = method;
            this.tag = tag;
            this.type = type;
        }
    }
}
