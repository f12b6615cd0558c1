/*
 * Wraps a descriptor with sets of its dependents and prerequisites, both empty at first. Nodes
 * compare by identity.
 */
package unnamed;

import java.util.HashSet;

/** A component in the dependency graph. */
public final class ComponentNode {
    public final ComponentDescriptor descriptor;
    public final HashSet dependents = new HashSet();
    public final HashSet prerequisites = new HashSet();

    public ComponentNode(ComponentDescriptor descriptor) {
        this.descriptor = descriptor;
    }
}
