// Stand-in for LitePal's model base class (org.litepal.crud.LitePalSupport): save() inserts the row,
// or updates it once it has an id.
package org.litepal.crud;

import android.util.Log;

public class LitePalSupport {
    long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    public boolean save() {
        try {
            DataHandler.save(this);
            return true;
        } catch (RuntimeException e) {
            Log.e("LitePal", "save failed", e);
            return false;
        }
    }
}
