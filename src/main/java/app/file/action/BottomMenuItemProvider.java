/*
 * Maps a numeric menu action id to a bottom-menu entry holding that id, an icon and a label read
 * from the app's string resources. FileActionController uses it as its item provider and calls
 * createItem once for each selected id; an id with no case gives null, and the controller skips
 * it. Several ids share one icon, and id 23 comes back carrying id 20.
 */
package app.file.action;

import android.content.Context;
import android.content.res.Resources;

import com.qihoo.cloudisk.R;

import app.britelin.moremenu.MenuItemData;

public class BottomMenuItemProvider implements FileActionController.MenuItemProvider {
    /**
     * Used only to reach Resources, once per createItem call.
     */
    private Context context;

    public BottomMenuItemProvider(Context context) {
        this.context = context;
    }

    @Override
    public MenuItemData createItem(int itemId) {
        // Stays null for any id not listed below. For example, createItem(8) returns null.
        MenuItemData item = null;
        Resources res = context.getResources();

        // There is no default branch. Unmatched ids fall through and return null rather than
        // throwing.
        switch (itemId) {
            case 1:
                item = new MenuItemData(1, R.drawable.ic_bottom_menu_upload,
                        res.getString(R.string.upload));
                break;
            case 6:
                item = new MenuItemData(6, R.drawable.ic_bottom_menu_move,
                        res.getString(R.string.move));
                break;
            case 10:
                item = new MenuItemData(10, R.drawable.ic_bottom_menu_create_text,
                        res.getString(R.string.notes_title_name));
                break;
            case 4:
                item = new MenuItemData(4, R.drawable.ic_bottom_menu_delete,
                        res.getString(R.string.delete));
                break;
            case 12:
                item = new MenuItemData(12, R.drawable.ic_bottom_menu_createfolder,
                        res.getString(R.string.create_folder));
                break;
            // Id 14 reuses the create-folder icon but with a different label.
            case 14:
                item = new MenuItemData(14, R.drawable.ic_bottom_menu_createfolder,
                        res.getString(R.string.create_category));
                break;
            case 2:
                item = new MenuItemData(2, R.drawable.ic_bottom_menu_download,
                        res.getString(R.string.download));
                break;
            case 5:
                item = new MenuItemData(5, R.drawable.ic_bottom_menu_rename,
                        res.getString(R.string.rename));
                break;
            // Ids 3, 15 and 18 all use the plain share icon. Only their labels differ.
            case 3:
                item = new MenuItemData(3, R.drawable.ic_bottom_menu_share,
                        res.getString(R.string.shared));
                break;
            case 15:
                item = new MenuItemData(15, R.drawable.ic_bottom_menu_share,
                        res.getString(R.string.share));
                break;
            // Ids 20 and 23 use the share-link icon.
            case 20:
                item = new MenuItemData(20, R.drawable.ic_bottom_menu_share_link,
                        res.getString(R.string.share));
                break;
            // FileActionController passes menuItem.itemId to its click listener, so a click on
            // this entry arrives as 20. It cannot be told apart from an id-20 click by id alone.
            case 23:
                // reported under the share-link id
                item = new MenuItemData(20, R.drawable.ic_bottom_menu_share_link,
                        res.getString(R.string.third_share_image));
                break;
            case 19:
                item = new MenuItemData(19, R.drawable.ic_bottom_menu_copy,
                        res.getString(R.string.copy));
                break;
            case 7:
                item = new MenuItemData(7, R.drawable.ic_bottom_menu_move_in_safebox,
                        res.getString(R.string.move2safe_box));
                break;
            case 13:
                item = new MenuItemData(13, R.drawable.ic_bottom_menu_move_out_safebox,
                        res.getString(R.string.safe_box_move_out));
                break;
            case 24:
                item = new MenuItemData(24, R.drawable.ic_bottom_menu_open_in_folder,
                        res.getString(R.string.open_item_in_folder));
                break;
            case 18:
                item = new MenuItemData(18, R.drawable.ic_bottom_menu_share,
                        res.getString(R.string.edit_shared));
                break;
            case 22:
                item = new MenuItemData(22, R.drawable.ic_bottom_menu_recent_hide,
                        res.getString(R.string.item_hide));
                break;
        }

        return item;
    }
}
