package wellanor;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.StandIns;

/** Lesson packs for the download stand-in, as DATA.md describes them. */
public class Packs {

    /**
     * Serves lqsl{n}.zip: a 20 s lesson that waits for a tap in the top-left quarter at 2 s, holds
     * at 4 s until a tap anywhere, plays game 1 from 6 s (three areas side by side, the left one
     * right; it ends at 8.5 s), gives 25 gold at 9 s, skips at 9.5 s and opens the end board at 10 s
     * (the video jumps to 18 s). Its one song runs from 12 to 15 s.
     */
    public static void serve(int n) throws Exception {
        StandIns.start();
        File zip = new File(StandIns.packFolder, "lqsl" + n + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            put(out, "movie_class" + n + ".3gp", "video");
            put(out, "classinfo" + n + ".ini", "1!2!2!0!0!0!512!384\n2!4!4!0\n3!6!1\n6!9!9\n5!9.5!9.5\n4!10!18\n");
            put(out, "lesson" + n + ".ini", "1\n12!15\n1\n6!game" + n + "!bgm" + n + "\n");
            put(out, "game" + n + ".ini", "1!0!0!3\n0!0!340!768\n340!0!340!768\n680!0!344!768\n"
                    + "1!6!7.5!0!1!0\n3!8.5!8.5!0!0!0\n");
            put(out, "bgm" + n + ".mp3", "music");
        }
    }

    /** Unpacks lqsl{n}.zip into the app's files, as a download before this start would have. */
    public static void installed(int n) throws Exception {
        serve(n);
        File dir = Device.app().getFilesDir();
        ZipUtils.upZipFile(new File(StandIns.packFolder, "lqsl" + n + ".zip"), dir + "/lqsl" + n + "/");
        Device.app().getSharedPreferences("gameDatas", 0).edit().putString("DOWN_PACK" + (n - 1), "1").commit();
    }

    /** Lesson n unpacked with CRLF files: a tap at 2 s, then no more actions (no end board); two songs, one game. */
    public static void installedCrlf(int n) throws Exception {
        File dir = new File(Device.app().getFilesDir(), "lqsl" + n);
        dir.mkdirs();
        java.nio.file.Files.write(new File(dir, "movie_class" + n + ".3gp").toPath(), "video".getBytes());
        java.nio.file.Files.write(new File(dir, "classinfo" + n + ".ini").toPath(),
                "1!2!2!0!0!0!512!384\r\n# no end board\r\n\r\n".getBytes());
        java.nio.file.Files.write(new File(dir, "lesson" + n + ".ini").toPath(),
                ("2\r\n12!15\r\n16!17\r\n1\r\n6!game" + n + "!bgm" + n + "\r\n").getBytes());
        Device.prefs("DOWN_PACK" + (n - 1), "1");
    }

    public static void remove(int n) {
        new File(StandIns.packFolder, "lqsl" + n + ".zip").delete();
    }

    private static void put(ZipOutputStream out, String name, String content) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }
}
