/*
 * Source of item lists as Rx Observables: cached load, filtering, keyword search, and clearing
 * stored data.
 */
package app.pdf.ui.model;

import java.util.Collection;
import java.util.List;

import rx.Observable;

public interface PdfDataSource {
    Observable<List<BaseItem>> loadCache(int flag);
    Observable<List<BaseItem>> filter(Collection<BaseItem> items);
    Observable<List<BaseItem>> search(String keyword, int type);
    void clear();
}
