/*
 * Gives sort keys for ResolveInfo entries.
 */
package unnamed;

import android.content.pm.ResolveInfo;

/** Sort keys; kind 9: a ResolveInfo by descending priority. */
public final class KeySelector implements UnaryFunction {
    public final int kind;

    public KeySelector(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        // Negating lets an ascending sort put the highest priority first: priority 10 gives -10,
        // which comes before 0.
        return -((ResolveInfo) value).priority;
    }
}
