/*
 * A job tree node that gets its parent link through attachParent; subclasses can override its two
 * policy answers.
 */
package unnamed;

/** A node of a job tree; its handle links it to its parent. */
public abstract class TreeNode {
    /**
     * Null until attachParent runs, so getHandle returns null before then.
     */
    private JobHandle handle;

    public TreeNode(boolean active) {
    }

    /** Links this node under parent; without a parent its handle is JobHandle.NONE. */
    public void attachParent(TreeNode parent) {
        // A later call replaces the handle, and the node is then linked under the new parent only.
        handle = parent == null ? JobHandle.NONE : new TreeBranch(parent);
    }

    public JobHandle getHandle() {
        return handle;
    }

    /** Whether this node handles the exceptions of its children. */
    public boolean handlesChildExceptions() {
        return true;
    }

    /** Whether cancelling this node completes it. */
    public boolean completesOnCancel() {
        return false;
    }
}
