/*
 * Starts the stand-ins of the maker's servers once for this JVM and points the app at them
 * through its settings cz.api.url, cz.pack.url and cz.hd.url (the promo images, served from the
 * pack folder), before the app reads them.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class StandIns {
    public static MakerServer maker;
    public static PackServer packs;
    public static File packFolder;

    public static synchronized void start() throws IOException {
        if (maker != null) return;
        maker = new MakerServer();
        packFolder = Files.createTempDirectory("lqsl-packs").toFile();
        packs = new PackServer(packFolder);
        System.setProperty("cz.api.url", maker.url());
        System.setProperty("cz.pack.url", packs.url());
        System.setProperty("cz.hd.url", packs.url());
    }
}
