/*
 * A parent link used as the handle a child installs on its parent node.
 */
package unnamed;

/** The handle of a child, installed on its parent node. */
public final class TreeBranch extends NodeLink implements JobHandle {
    public TreeBranch(TreeNode parent) {
        super(parent);
    }
}
