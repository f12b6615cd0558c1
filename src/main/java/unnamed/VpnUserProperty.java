/*
 * Reads and writes VpnConfig's user field directly through the shared INSTANCE. The base class is
 * given the class, the field name and a getter signature.
 */
package unnamed;

import com.android.internal.net.VpnConfig;

public final class VpnUserProperty extends FieldAccessor {
    public static final VpnUserProperty INSTANCE = new VpnUserProperty();

    public VpnUserProperty() {
        super(VpnConfig.class, "user", "getUser()Ljava/lang/String;");
    }

    @Override
    public final Object getValue(Object config) {
        return ((VpnConfig) config).user;
    }

    @Override
    public final void setValue(Object config, Object value) {
        ((VpnConfig) config).user = (String) value;
    }
}
