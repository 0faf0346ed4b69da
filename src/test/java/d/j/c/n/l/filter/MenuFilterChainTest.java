package d.j.c.n.l.filter;

import static org.junit.Assert.assertEquals;

import app.file.ui.NodeSource;

import com.qihoo.cloudisk.sdk.net.model.node.NodeModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Bottom-menu rules: the chain's order, the single-selection entry and the safe-box id mapping. */
public class MenuFilterChainTest {

    /** The file list's base menu: share link, download, delete, move, rename, move into the safe box. */
    static final class Base extends BaseMenuFilter {
        @Override
        public int[] getMenuIdsArray(NodeSource source) {
            return new int[]{20, 2, 4, 6, 5, 7};
        }
    }

    static NodeSource selected(int count) {
        final List<NodeModel> nodes = new ArrayList<>();
        for (int i = 0; i < count; i++) nodes.add(new NodeModel());
        return new NodeSource() {
            public List<NodeModel> getNodes() { return nodes; }
            public int getCount() { return 10; }
        };
    }

    @Test
    public void oneSelectedNodeGetsTheSingleItemEntryAndTheSafeBoxMapsItsIds() {
        MenuFilterChain chain = new MenuFilterChain(selected(1), new TypeMappingFilter(), new SingleItemMenuFilter(), new Base());
        // share link dropped, move-in becomes move-out (13), the single-item entry (24) added
        assertEquals(Arrays.asList(2, 4, 6, 5, 13, 24), chain.getSelectedIds());
        assertEquals(1, chain.getSelectedCount());
        assertEquals(10, chain.getMaxCount());
    }

    @Test
    public void severalSelectedNodesGetNoSingleItemEntry() {
        MenuFilterChain chain = new MenuFilterChain(selected(3), new SingleItemMenuFilter(), new Base());
        assertEquals(Arrays.asList(20, 2, 4, 6, 5, 7), chain.getSelectedIds());
    }

    @Test
    public void oneSelectedPictureGetsThePictureShareEntry() {
        NodeSource picture = selected(1);
        picture.getNodes().get(0).fileCategory = 1; // a picture file, not a folder
        MenuFilterChain chain = new MenuFilterChain(picture, new FileMenuFilter());
        // the share entry (20) becomes the picture share entry (23); 7 is dropped for a non-admin
        assertEquals(Arrays.asList(23, 2, 4, 6, 5), chain.getSelectedIds());
    }

    @Test
    public void withoutABaseMenuTheChainGivesNothing() {
        MenuFilterChain chain = new MenuFilterChain(selected(1), new SingleItemMenuFilter(), new TypeMappingFilter());
        assertEquals(null, chain.getSelectedIds());
    }
}
