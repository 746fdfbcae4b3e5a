/*
 * Flattens Android library archives into one folder of class files. main lists the .aar files
 * directly inside args[0] and opens each as a zip. It streams classes.jar and every jar under
 * libs/ into unjar, which copies each .class entry outside META-INF to args[1] under its package
 * path. A class of the same name from a later archive replaces the earlier copy, so the directory
 * listing order decides which copy stays.
 */
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Unpacks classes.jar and libs/*.jar of every AAR in args[0] into the class folder args[1]. */
public class UnpackAars {
    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[1]);
        Files.createDirectories(out);
        try (var aars = Files.newDirectoryStream(Paths.get(args[0]), "*.aar")) {
            for (Path aar : aars) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            try (InputStream in = zip.getInputStream(e)) {
                                unjar(in, out);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void unjar(InputStream in, Path out) throws Exception {
        // The nested jar is read straight from the entry's stream without extracting it first;
        // each Files.copy stops at the end of the current entry.
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory() || !e.getName().endsWith(".class") || e.getName().startsWith("META-INF")) continue;
            Path target = out.resolve(e.getName()).normalize();
            Files.createDirectories(target.getParent());
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
