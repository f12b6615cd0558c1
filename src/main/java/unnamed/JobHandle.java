package unnamed;

/** The link of a node to its parent. */
public interface JobHandle {
    /** The handle of a node without a parent. */
    JobHandle NONE = new JobHandle() {
    };
}
