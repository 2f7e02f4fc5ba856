/*
 * Injects views by reflection. bind walks from the target's class up through its superclasses. For
 * each declared field marked Bind, it assigns root.findViewById of the annotation's id. For each
 * method marked OnClick, it sets a listener that invokes the method with the clicked view. The
 * activity overload uses the window's decor view as root, so setContentView must run first. Views
 * added to the tree after the call are not bound.
 */
package com.dalviria.easyandroid.bind;

import android.app.Activity;
import android.view.View;

import com.dalviria.easyandroid.bind.annotation.Bind;
import com.dalviria.easyandroid.bind.annotation.event.OnClick;
import com.dalviria.easyandroid.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Fills @Bind fields with views and wires @OnClick methods as click listeners, for the target's
 * class and its superclasses.
 */
public class BindUtils {

    public static void bind(Activity activity) {
        bind(activity, activity.getWindow().getDecorView());
    }

    public static void bind(final Object target, View root) {
        // The walk stops at classes whose names start with android. or java., so framework bases
        // such as AppCompatActivity and Object are not scanned.
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Bind bind = field.getAnnotation(Bind.class);
                if (bind != null) {
                    try {
                        field.setAccessible(true);
                        // An id missing from the tree sets the field to null. A view of the wrong
                        // type makes set throw; that is logged and the field is skipped.
                        field.set(target, root.findViewById(bind.value()));
                    } catch (Exception e) {
                        LogUtils.e(e, "bind " + field.getName());
                    }
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                // An OnClick whose id is not found in the tree is skipped without any log.
                View view = onClick != null ? root.findViewById(onClick.value()) : null;
                if (view != null) {
                    method.setAccessible(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The method must take exactly one View argument. Any other
                                // signature, or an exception thrown inside the method, surfaces at
                                // click time as a RuntimeException.
                                method.invoke(target, v);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        }
    }
}
