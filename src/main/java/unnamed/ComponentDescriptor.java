/*
 * Describes one component for a dependency graph: its name, the types it provides, what it
 * requires, its instantiation and mode values, the factory that makes its value, and its events.
 * The constructor sets each field once and keeps the sets as given, without copying them.
 */
package unnamed;

import java.util.Set;

/** A component: the types it provides, what it requires, and how it is made. */
public final class ComponentDescriptor {
    public final String name;
    public final Set provides;
    public final Set requirements;
    public final int instantiation;
    /** 0: the only provider of its types; 1: one of a set of providers. */
    public final int mode;
    public final ComponentFactory factory;
    public final Set events;

    public ComponentDescriptor(String name, Set provides, Set requirements, int instantiation, int mode, ComponentFactory factory, Set events) {
        this.name = name;
        this.provides = provides;
        this.requirements = requirements;
        this.instantiation = instantiation;
        this.mode = mode;
        this.factory = factory;
        this.events = events;
    }

    @Override
    public String toString() {
        // The text leaves out name and events, so two different descriptors can print alike.
        return "Component<" + provides + ">{" + instantiation + ", type=" + mode + ", deps=" + requirements + "}";
    }
}
