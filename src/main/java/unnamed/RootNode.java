package unnamed;

public class RootNode extends TreeNode {
    public final boolean rootFlag;

    public RootNode() {
        super(true);
        attachParent(null);
        // rootFlag is fixed here. It is true only if some node up the chain of TreeBranch handles
        // reports isRoot, and the walk stops at the first handle that is not a TreeBranch.
        boolean found = false;
        JobHandle handle = getHandle();
        NodeLink link = handle instanceof TreeBranch ? (TreeBranch) handle : null;
        if (link != null) {
            // 沿父链向上查找 isRoot() 为 true 的节点
            TreeNode node = link.getNode();
            while (true) {
                if (node.isRoot()) {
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
        this.rootFlag = found;
    }

    @Override
    public final boolean isRoot() {
        return this.rootFlag;
    }

    @Override
    public final boolean isLeaf() {
        // Always a leaf, whatever the value of rootFlag.
        return true;
    }
}
