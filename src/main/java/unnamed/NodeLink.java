/*
 * A base for objects bound to one TreeNode, which is fixed at construction.
 */
package unnamed;

/** Something installed on a node. */
public abstract class NodeLink {
    public final TreeNode node;

    public NodeLink(TreeNode node) {
        this.node = node;
    }

    public TreeNode getNode() {
        return node;
    }
}
