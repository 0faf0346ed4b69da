package app.reader.source;

/**
 * Where the text of the book being read comes from. A local book has one source, its own file, so
 * the current source only changes identity when the reader asks for a fresh load.
 */
public class SourceManager {

    public static class ReadSource {
    }

    private ReadSource currentSource = new ReadSource();

    public ReadSource getCurrentSource() {
        return currentSource;
    }
}
