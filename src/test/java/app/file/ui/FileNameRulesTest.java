package app.file.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Name rules that creating a folder and renaming rest on (FileUtils2, as CreateFolderActivity and RenameAction call it). */
public class FileNameRulesTest {

    @Test
    public void namesWithPathOrReservedCharactersAreRefused() {
        for (String bad : new String[]{"a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b"}) {
            assertTrue(bad, FileUtils2.hasIllegalFileNameChars(bad));
        }
        assertFalse(FileUtils2.hasIllegalFileNameChars("report v2.final.txt"));
    }

    @Test
    public void aNodesShownNameIsItsLastPathSegment() {
        assertEquals("b.txt", FileUtils2.getFileName("/docs/b.txt"));
        assertEquals("docs", FileUtils2.getFileName("/docs/"));
        assertEquals("/docs", FileUtils2.getParentPath("/docs/b.txt"));
        assertEquals("/", FileUtils2.getParentPath("/docs/"));
    }
}
