/*
 * One shared list of account records, reached through the static instance; the ArrayList is not
 * synchronized.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The accounts stored in the container. */
public final class AccountRegistry {
    public static final AccountRegistry instance = new AccountRegistry();
    /** AccountRecords. */
    public final List accounts = new ArrayList();
}
