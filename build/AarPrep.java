// Build step (run by pom.xml with `java build/AarPrep.java`): unpacks the .aar libraries, makes their res
// readable by Debian's aapt v1, runs aapt to generate the R classes and the resource apk, and writes
// Robolectric's test_config.properties.
// Args: <basedir> <runtime aar paths, ':'-joined> <test aar paths, ':'-joined>
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
    public static void main(String[] args) throws Exception {
        // Only args[0] is required. A missing list counts as empty, so no aars of that kind are
        // processed.
        Path base = Paths.get(args[0]).toAbsolutePath(), target = base.resolve("target");
        Set<String> main = split(args.length > 1 ? args[1] : ""), test = split(args.length > 2 ? args[2] : "");
        // An aar on both lists is handled as runtime only: its classes go to target/classes and
        // its res is compiled once.
        test.removeAll(main);
        Path aars = target.resolve("aars"), assets = target.resolve("merged-assets");
        Files.createDirectories(assets);
        // The app's own res is the first -S, so aapt takes its resources over a library's on a
        // name clash. --auto-add-overlay keeps resources that only a library declares.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (String aar : concat(main, test)) {
            // Two paths with the same file name unpack into the same directory under target/aars.
            String name = Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = aars.resolve(name);
            unzip(Paths.get(aar), dir);
            // Jars of test-only aars go to test-classes, which keeps them off the runtime classes.
            Path out = target.resolve(main.contains(aar) ? "classes" : "test-classes");
            if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), out);
            if (Files.isDirectory(dir.resolve("libs")))
                for (Path jar : list(dir.resolve("libs"))) unzip(jar, out);
            // Assets of every aar, test ones included, merge into one tree. A later file with the
            // same relative path replaces an earlier one.
            if (Files.isDirectory(dir.resolve("assets"))) copyTree(dir.resolve("assets"), assets);
            Path res = dir.resolve("res");
            // Only runtime aars add res. Res of test aars is neither rewritten nor compiled.
            if (!main.contains(aar) || !Files.isDirectory(res)) continue;
            fixRes(res);
            // fixRes can delete every qualifier directory. An emptied res adds no -S and no extra
            // package.
            if (list(res).isEmpty()) continue;
            cmd.add("-S"); cmd.add(res.toString());
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            // Without a package attribute the res is still compiled, but no R class is made in
            // that package. A package shared by several aars is listed once.
            if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
        }
        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        // With no library res, --extra-packages gets an empty string.
        cmd.addAll(List.of("-A", assets.toString(), "--extra-packages", String.join(":", packages),
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A nonzero aapt exit stops the step before test_config.properties is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Robolectric reads this file from the test classpath at
        // com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_merged_assets=" + assets + "\nandroid_custom_package=com.guiapa.guiapa\n");
    }

    static Set<String> split(String s) {
        // The split uses File.pathSeparator. Entries not ending in ".aar" are dropped, and the
        // LinkedHashSet keeps first-seen order while dropping duplicates.
        return Arrays.stream(s.split(File.pathSeparator)).filter(x -> x.endsWith(".aar")).collect(Collectors.toCollection(LinkedHashSet::new));
    }

    static List<String> concat(Set<String> a, Set<String> b) {
        List<String> all = new ArrayList<>(a); all.addAll(b); return all;
    }

    static List<Path> list(Path dir) throws IOException {
        // Sorting makes the order of -S directories and unpacked jars the same on every run.
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path f = dest.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dest are skipped. META-INF is skipped so
                // the jars' manifests and signature files don't overwrite each other in one output
                // directory.
                if (!f.startsWith(dest) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                // Entries can come without a directory entry for their parent.
                Files.createDirectories(f.getParent());
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(f).toString());
                Files.createDirectories(t.getParent());
                Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // aapt v1 rejects some aapt2 syntax of newer libraries (see shared BUILD.md).
    static void fixRes(Path res) throws IOException {
        for (Path dir : list(res)) {
            // Any directory name containing "-v3" or "-v4" followed by a digit is deleted whole,
            // e.g. values-v31 or layout-night-v34.
            if (dir.getFileName().toString().matches(".*-v[34]\\d.*")) { deleteTree(dir); continue; }
            boolean values = dir.getFileName().toString().startsWith("values");
            for (Path f : list(dir)) {
                if (!f.toString().endsWith(".xml")) continue;
                String x = Files.readString(f), y = x;
                if (values) {
                    // Example: <dimen name="x">50%</dimen> becomes <item name="x" type="dimen"
                    // format="fraction">50%</item>, and <id name="a"/> becomes <item type="id"
                    // name="a"/>.
                    y = y.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                         .replaceAll("<id name=\"([^\"]+)\"\\s*>([^<]*)</id>", "<item type=\"id\" name=\"$1\">$2</item>")
                         .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>")
                         .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1")
                         .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
                } else {
                    // In files outside values, every "@id/ reference becomes "@+id/, so the id is
                    // declared where it is used.
                    y = y.replace("\"@id/", "\"@+id/");
                }
                // Only files that changed are rewritten.
                if (!y.equals(x)) Files.writeString(f, y);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order deletes children before their parent directory.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
