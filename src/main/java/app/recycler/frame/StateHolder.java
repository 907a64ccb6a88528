/*
 * Contract for an object that exports its state as a Parcelable and later takes such a value back
 * to rebuild itself.
 */
package app.recycler.frame;

import android.os.Parcelable;

public interface StateHolder {
    Parcelable getState();
    void restoreState(Parcelable state);
}
