/*
 * Finds and caches one ViewBinder per class. binderFor tries the class's generated binder, then
 * walks up the superclasses and stops with NONE at any android.* class or at the top of the
 * hierarchy. It caches every result, NONE included, so each class is looked up by reflection only
 * once. bind picks a Finder by the source of the views: an Activity or a root View.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Binds the annotated views of a target through its generated {@code <Target>$$ViewBinder}; a target without one
 * is left as it is.
 */
public final class ButterKnife {

    /**
     * Keyed by the target's class; read and written only inside the synchronized binderFor.
     */
    private static final Map<Class<?>, ViewBinder<Object>> BINDERS = new LinkedHashMap<>();
    /**
     * Used for classes with no generated binder, so bind and unbind on them do nothing.
     */
    private static final ViewBinder<Object> NONE = new ViewBinder<Object>() {
        @Override
        public void bind(Finder finder, Object target, Object source) {
        }

        @Override
        public void unbind(Object target) {
        }
    };

    private ButterKnife() {
    }

    public interface ViewBinder<T> {
        void bind(Finder finder, T target, Object source);

        void unbind(T target);
    }

    public enum Finder {
        VIEW {
            @Override
            protected View findView(Object source, int id) {
                return ((View) source).findViewById(id);
            }
        },
        ACTIVITY {
            @Override
            protected View findView(Object source, int id) {
                return ((Activity) source).findViewById(id);
            }
        };

        protected abstract View findView(Object source, int id);

        /**
         * who appears only in the message of the exception thrown when the id finds no view.
         */
        public Object findRequiredView(Object source, int id, String who) {
            View view = findView(source, id);
            if (view == null) {
                throw new IllegalStateException("Required view with id " + id + " for " + who + " was not found.");
            }
            return view;
        }

        public static Object castView(View view) {
            return view;
        }
    }

    public static void bind(Activity target) {
        // An Activity is both target and source: its fields get views found in its own content.
        binderFor(target.getClass()).bind(Finder.ACTIVITY, target, target);
    }

    public static void bind(Object target, View source) {
        // The target's fields get views found under the source view.
        binderFor(target.getClass()).bind(Finder.VIEW, target, source);
    }

    public static void unbind(Object target) {
        binderFor(target.getClass()).unbind(target);
    }

    @SuppressWarnings("unchecked")
    private static synchronized ViewBinder<Object> binderFor(Class<?> targetClass) {
        ViewBinder<Object> binder = BINDERS.get(targetClass);
        if (binder != null) {
            return binder;
        }
        try {
            // For a class Foo this loads Foo$$ViewBinder from the same package; a nested class
            // keeps its $ in getName, as Outer$Inner$$ViewBinder.
            binder = (ViewBinder<Object>) Class.forName(targetClass.getName() + "$$ViewBinder").newInstance();
        } catch (ClassNotFoundException e) {
            Class<?> parent = targetClass.getSuperclass();
            // A class with no binder of its own reuses its nearest parent's binder; a chain that
            // reaches an android.* class gets NONE. The recursive call re-enters this synchronized
            // method on the same thread, which Java's reentrant locks allow.
            binder = parent == null || parent.getName().startsWith("android.") ? NONE : binderFor(parent);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Unable to create the view binder of " + targetClass.getName(), e);
        }
        // Caching NONE as well means a class without a binder is never looked up by reflection
        // again.
        BINDERS.put(targetClass, binder);
        return binder;
    }
}
