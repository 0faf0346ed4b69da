/*
 * Maps numeric menu ids to bottom-menu items, each pairing an id with an icon drawable and a label
 * string from the context's resources. Ids with no case, such as 8, 9, 11, 16, 17 or 21, yield
 * null, which FileActionMenu.addItem skips. Several ids share an icon and differ only in label.
 */
package com.qihoo.cloudisk.function.filemenu;

import android.content.Context;
import android.content.res.Resources;

import com.qihoo.cloudisk.R;
import com.qihoo.cloudisk.widget.menu.MenuItem2;

public class MenuItemFactory implements FileActionMenu.MenuItemProvider {
    /**
     * Used only to reach resources; for FileActionMenu this is the builder's activity.
     */
    private Context context;

    public MenuItemFactory(Context context) {
        this.context = context;
    }

    @Override
    public MenuItem2 getMenuItem(int id) {
        MenuItem2 menuItem = null;
        Resources res = context.getResources();

        switch (id) {
            case 1:
                menuItem = new MenuItem2(1,
                        R.drawable.ic_bottom_menu_upload, res.getString(R.string.upload));
                break;
            case 2:
                menuItem = new MenuItem2(2,
                        R.drawable.ic_bottom_menu_download, res.getString(R.string.download));
                break;
            case 3:
                menuItem = new MenuItem2(3,
                        R.drawable.ic_bottom_menu_share, res.getString(R.string.shared));
                break;
            case 4:
                menuItem = new MenuItem2(4,
                        R.drawable.ic_bottom_menu_delete, res.getString(R.string.delete));
                break;
            case 5:
                menuItem = new MenuItem2(5,
                        R.drawable.ic_bottom_menu_rename, res.getString(R.string.rename));
                break;
            case 6:
                menuItem = new MenuItem2(6,
                        R.drawable.ic_bottom_menu_move, res.getString(R.string.move));
                break;
            case 10:
                menuItem = new MenuItem2(10,
                        R.drawable.ic_bottom_menu_create_text, res.getString(R.string.notes_title_name));
                break;
            case 12:
                menuItem = new MenuItem2(12,
                        R.drawable.ic_bottom_menu_createfolder, res.getString(R.string.create_folder));
                break;
            // Id 7 sits after 12 in the switch; the order of cases has no effect on which one
            // matches.
            case 7:
                menuItem = new MenuItem2(7,
                        R.drawable.ic_bottom_menu_move_in_safebox,
                        res.getString(R.string.move2safe_box));
                break;
            case 13:
                menuItem = new MenuItem2(13,
                        R.drawable.ic_bottom_menu_move_out_safebox,
                        res.getString(R.string.safe_box_move_out));
                break;
            // Reuses id 12's create-folder icon, but with a category label.
            case 14:
                menuItem = new MenuItem2(14,
                        R.drawable.ic_bottom_menu_createfolder,
                        res.getString(R.string.create_category));
                break;
            case 22:
                menuItem = new MenuItem2(22,
                        R.drawable.ic_bottom_menu_recent_hide, res.getString(R.string.item_hide));

                break;
            // Ids 3, 15 and 18 all use the same share icon and differ only in id and label.
            case 15:
                menuItem = new MenuItem2(15,
                        R.drawable.ic_bottom_menu_share, res.getString(R.string.share));

                break;
            case 18:
                menuItem = new MenuItem2(18,
                        R.drawable.ic_bottom_menu_share, res.getString(R.string.edit_shared));

                break;
            case 19:
                menuItem = new MenuItem2(19,
                        R.drawable.ic_bottom_menu_copy, res.getString(R.string.copy));
                break;
            // Same label resource as id 15, but with the share-link icon.
            case 20:
                menuItem = new MenuItem2(20,
                        R.drawable.ic_bottom_menu_share_link, res.getString(R.string.share));
                break;

            // As a result, FileActionMenu's listener receives id 20 for this item, the same as for
            // the share-link item, so the two cannot be told apart by id.
            case 23:
                // image sharing reuses the share-link item id
                menuItem = new MenuItem2(20,
                        R.drawable.ic_bottom_menu_share_link, res.getString(R.string.third_share_image));
                break;

            case 24:
                menuItem = new MenuItem2(24,
                        R.drawable.ic_bottom_menu_open_in_folder, res.getString(R.string.open_item_in_folder));
                break;
        }
        return menuItem;
    }
}
