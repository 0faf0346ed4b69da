/*
 * A value object carrying a target string and an extensions array to a LocalFileSource. Equality
 * compares the target by value and the extensions element by element, so queries built from
 * different arrays with equal contents are equal and hash alike. The array is stored without
 * copying, so later changes to the caller's array change both results.
 */
package app.media.local.source;

import java.util.Arrays;

public class FileQuery {

    public String target;

    public String[] extensions;

    public FileQuery(String target, String[] extensions) {
        this.target = target;
        this.extensions = extensions;
    }

    public String getTarget() {
        return target;
    }

    public String[] getExtensions() {
        return extensions;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || FileQuery.class != o.getClass()) return false;

        FileQuery fileQuery = (FileQuery) o;

        if (getTarget() != null ? !getTarget().equals(fileQuery.getTarget()) : fileQuery.getTarget() != null)
            return false;
        return Arrays.equals(extensions, fileQuery.extensions);

    }

    @Override
    public int hashCode() {
        int result = getTarget() != null ? getTarget().hashCode() : 0;
        result = 31 * result + Arrays.hashCode(extensions);
        return result;
    }
}
