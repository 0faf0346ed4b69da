/*
 * Maps a StringKey to a string resource id; ScanSession treats zero or a negative value as
 * unresolved.
 */
package scan.session;

public  interface StringResolver {
    int resolve(StringKey stringName);
}
