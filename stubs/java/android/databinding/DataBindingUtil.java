package android.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the Android data binding library's DataBindingUtil (its runtime AAR is not served
 * by Maven Central). It finds the binding class of a layout by name, in the app's package
 * com.pritevik.student.databinding: the name that the root view's tag gives as
 * "binding/ClassName", else the layout's name in camel case plus "Binding" (activity_home:
 * ActivityHomeBinding). The class has a public constructor taking the root view. A view is bound
 * once: binding it again gives the same binding.
 */
public final class DataBindingUtil {

    private static final String PACKAGE = "com.pritevik.student.databinding.";
    private static final String TAG_PREFIX = "binding/";
    private static final Map<View, ViewDataBinding> bound = new WeakHashMap<>();

    private DataBindingUtil() {
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return bind(content.getChildAt(content.getChildCount() - 1), layoutId);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root, layoutId);
    }

    /** Binds a root view whose tag names its binding class. */
    public static <T extends ViewDataBinding> T bind(View root) {
        return bind(root, 0);
    }

    @SuppressWarnings("unchecked")
    private static synchronized <T extends ViewDataBinding> T bind(View root, int layoutId) {
        ViewDataBinding binding = bound.get(root);
        if (binding != null) return (T) binding;
        Object tag = root.getTag();
        String name;
        if (tag instanceof String && ((String) tag).startsWith(TAG_PREFIX)) {
            name = ((String) tag).substring(TAG_PREFIX.length());
            root.setTag(null);
        } else if (layoutId != 0) {
            name = camelCase(root.getResources().getResourceEntryName(layoutId)) + "Binding";
        } else {
            throw new IllegalArgumentException("no binding named by the tag of " + root);
        }
        try {
            binding = (ViewDataBinding) Class.forName(PACKAGE + name).getConstructor(View.class).newInstance(root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make binding " + PACKAGE + name, e);
        }
        bound.put(root, binding);
        return (T) binding;
    }

    private static String camelCase(String layoutName) {
        StringBuilder name = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return name.toString();
    }
}
