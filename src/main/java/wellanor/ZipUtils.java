/*
 * Extracts a zip file into a folder, creating the folder and each entry's parent folders, and
 * copies each file entry through an 8 KB buffer. The ZipFile is closed in finally even when an
 * entry fails.
 */
package wellanor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {

    /** Unpacks every entry of zipFile under folderPath, keeping the entries' folders. */
    public static void upZipFile(File zipFile, String folderPath) throws IOException {
        File folder = new File(folderPath);
        folder.mkdirs();
        ZipFile zf = new ZipFile(zipFile);
        try {
            for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
                ZipEntry entry = entries.nextElement();
                // Entry names keep their slashes, so a/b.txt lands at folderPath/a/b.txt.
                File target = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Needed because a file entry can come before its folder's entry, or have no
                // folder entry at all.
                target.getParentFile().mkdirs();
                InputStream in = zf.getInputStream(entry);
                FileOutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
                out.close();
                in.close();
            }
        } finally {
            zf.close();
        }
    }
}
