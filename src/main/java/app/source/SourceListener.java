package app.source;

import app.reader.source.SourceManager;

/** A reading screen told when the source of its book changes. */
public interface SourceListener {
    boolean onSourceChanged(SourceManager.ReadSource source);

    boolean canChangeSource(SourceManager.ReadSource source);
}
