package unnamed;

public final class TaskFlags {
    public static Object value() {
        return Markers.VALUE;
    }
}
