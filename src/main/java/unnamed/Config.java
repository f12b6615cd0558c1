package unnamed;

public final class Config {
    public static final Class[] NO_PARAMS = new Class[0];
}
