package unnamed;

public class RootNode extends TreeNode {
    public final boolean handlesExceptions;

    public RootNode() {
        super(true);
        attachParent(null);
        // handlesExceptions is fixed here. It is true only if some node up the chain of TreeBranch
        // handles reports handlesChildExceptions; the walk stops at the first handle that is not a
        // TreeBranch.
        boolean found = false;
        JobHandle handle = getHandle();
        NodeLink link = handle instanceof TreeBranch ? (TreeBranch) handle : null;
        if (link != null) {
            // 沿父链向上查找 handlesChildExceptions() 为 true 的节点
            TreeNode node = link.getNode();
            while (true) {
                if (node.handlesChildExceptions()) {
                    found = true;
                    break;
                }
                JobHandle parentHandle = node.getHandle();
                NodeLink parentLink = parentHandle instanceof TreeBranch ? (TreeBranch) parentHandle : null;
                if (parentLink == null) {
                    break;
                }
                node = parentLink.getNode();
            }
        }
        this.handlesExceptions = found;
    }

    @Override
    public final boolean handlesChildExceptions() {
        return this.handlesExceptions;
    }

    @Override
    public final boolean completesOnCancel() {
        // Always true, whatever the value of handlesExceptions.
        return true;
    }
}
