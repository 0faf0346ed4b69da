/*
 * Builds the menu filter chain for a space type, passing the node source and the filters in order
 * to MenuFilterChain. Space type 4 gets type mapping, restriction and file filters; 2 and 3 get
 * restriction, share state and file filters; all others get only the file filter. The sort variant
 * appends a single item filter for types 1 and 4, so type 1 ends with file then single item, keeps
 * 2 and 3 unchanged, and gives other types restriction and file filters.
 */
package app.file.ui;

import d.j.c.n.l.filter.FileMenuFilter;
import d.j.c.n.l.filter.MenuFilter;
import d.j.c.n.l.filter.MenuFilterChain;
import d.j.c.n.l.filter.RestrictedMenuFilter;
import d.j.c.n.l.filter.ShareStateMenuFilter;
import d.j.c.n.l.filter.SingleItemMenuFilter;
import d.j.c.n.l.filter.TypeMappingFilter;

public class FileListChains {

    public static MenuFilterChain of(NodeSource source, MenuFilter... chain) {
        return new MenuFilterChain(source, chain);
    }

    public static MenuFilterChain forSpaceType(int spaceType, NodeSource source) {
        if (spaceType == 4) {
            return of(source, new TypeMappingFilter(),
                    new RestrictedMenuFilter(),
                    new FileMenuFilter());
        } else if (spaceType == 3 || spaceType == 2) {
            return of(source,
                    new RestrictedMenuFilter(),
                    new ShareStateMenuFilter(spaceType),
                    new FileMenuFilter());
        } else {
            return of(source, new FileMenuFilter());
        }
    }

    public static MenuFilterChain forSpaceTypeWithSort(int spaceType, NodeSource source) {
        if (spaceType == 1 || spaceType == 4) {
            MenuFilterChain filterChain = forSpaceType(spaceType, source);
            filterChain.addFilter(new SingleItemMenuFilter());
            return filterChain;
        } else if (spaceType == 3 || spaceType == 2) {
            return forSpaceType(spaceType, source);
        } else {
            return of(source, new RestrictedMenuFilter(), new FileMenuFilter());
        }
    }

}
