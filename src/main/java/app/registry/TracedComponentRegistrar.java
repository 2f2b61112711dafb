/*
 * Builds from a Firebase ComponentRegistrar's components a list in the same order. Each component
 * with a non-null i() name is replaced by the result of r() given a factory that runs creation
 * between ComponentTrace.begin and end. Components without a name pass through as they are.
 */
package app.registry;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import w5.j_2;

public class TracedComponentRegistrar implements j_2 {

    @Override
    public List a(ComponentRegistrar componentRegistrar) {
        List wrapped = new ArrayList<>();

        for (w5.c_2 component : (List<w5.c_2>) componentRegistrar.getComponents()) {
            String name = component.i();

            w5.c_2 processed = component;
            if (name != null) {
                final w5.c_2 original = component;
                final String tag = name;

                // Wrap the factory so every creation runs inside a trace section named after the component
                processed = original.r(container -> {
                    try {
                        ComponentTrace.begin(tag);
                        return original.h().a(container);
                    } finally {
                        // Runs in finally, so the trace section is closed even when creation
                        // throws.
                        ComponentTrace.end();
                    }
                });
            }

            wrapped.add(processed);
        }
        return wrapped;
    }
}
