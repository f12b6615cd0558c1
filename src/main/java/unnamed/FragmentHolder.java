package unnamed;

/** A function without arguments. */
public interface FragmentHolder {
    Object call();
}
