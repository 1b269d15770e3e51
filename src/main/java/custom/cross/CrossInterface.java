/*
 * Wraps an Activity as a Context and lets callers open a DatabaseHandler on it for a given schema;
 * newInstance gives a second wrapper over the same Activity, with db unset.
 */
package custom.cross;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import custom.android.utils.DatabaseHandler;

public class CrossInterface extends ContextWrapper {

    public DatabaseHandler db;
    public Context mContext;
    private Activity mActivity;

    public CrossInterface(Activity base) {
        super(base);
        mActivity = base;
    }

    public void createDBHandler(String schema) {
        db = new DatabaseHandler( mActivity, schema );
    }

    public CrossInterface newInstance() {
        return new CrossInterface(mActivity);
    }
}
