/*
 * Declares one callback through which a fragment receives a new list of Datum items.
 */
package com.miritor.calvavex.photoEdittModule;

import java.util.List;

public interface UpdatableFragment {
    void update(List<Datum> datumList);
}
