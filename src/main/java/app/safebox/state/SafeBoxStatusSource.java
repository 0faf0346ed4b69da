/*
 * Supplies the safe-box open check as an Observable of Boolean.
 */
package app.safebox.state;

import rx.Observable;

public interface SafeBoxStatusSource {
    Observable<Boolean> checkOpen();
}
