/*
 * Unpacks every .aar in build/aars into build/aar/<name>, first passing the listed support-library
 * ones through the jetifier, then copies their classes and libs jars onto the main or test class
 * path and rewrites their resources for aapt. It then runs aapt once over the app's resources and
 * every library res directory. That run produces the resource APK, the app's R sources and a
 * merged R.txt. Each library's own R.txt is matched against that merged table to write one R class
 * per library package, carrying the merged values. A properties file in test-classes finally names
 * the manifest, the resource APK and the app package.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step that Maven has no plugin for: prepares the AARs (jetifies the two support-library ones,
 * unpacks their classes onto the class path, rewrites the aapt2-only constructs in their resources),
 * runs Debian's aapt over the app's and the libraries' resources, writes the R classes and the
 * file Robolectric reads to find the resource package.
 * Usage: java -cp jetifier AndroidPrep.java projectDir buildDir framework-res.apk
 */
public class AndroidPrep {
    /**
     * AAR file names starting with one of these prefixes are jetified before they are unpacked.
     */
    static final List<String> SUPPORT_LIBRARY_AARS = List.of("com.codemybrainsout", "com.daimajia");

    public static void main(String[] args) throws Exception {
        Path project = Paths.get(args[0]), build = Paths.get(args[1]), framework = Paths.get(args[2]);
        Path aars = build.resolve("aars"), unpacked = build.resolve("aar"), gen = build.resolve("generated-sources/r");
        Path classes = build.resolve("classes"), testClasses = build.resolve("test-classes");
        List<Path> resDirs = new ArrayList<>();
        Map<Path, String> libraryPackages = new LinkedHashMap<>();
        List<Path> files;
        // Only files ending in .aar are taken, sorted by name, so the unpack order and the order
        // of the -S arguments given to aapt are the same on every run.
        try (Stream<Path> s = Files.list(aars)) { files = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        for (Path aar : files) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            // The .done marker is written only after every step for this AAR has finished. A run
            // stopped midway therefore redoes that AAR, while a finished one is skipped but still
            // adds its res directory and R.txt below.
            if (!Files.exists(dir.resolve(".done"))) {
                Path source = aar;
                if (SUPPORT_LIBRARY_AARS.stream().anyMatch(name::startsWith)) {
                    source = build.resolve("aars-jetified").resolve(aar.getFileName());
                    Files.createDirectories(source.getParent());
                    // The jetifier writes a rewritten copy of the AAR into aars-jetified under the
                    // same file name, and that copy is the one unpacked.
                    Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                            .transform2(Set.of(new FileMapping(aar.toFile(), source.toFile())), true, false);
                }
                unzip(source, dir);
                fixResources(dir.resolve("res"));
                // Classes from AARs whose name starts with androidx.test go to test-classes,
                // keeping them off the main class path.
                Path target = name.startsWith("androidx.test") ? testClasses : classes;
                if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), target);
                if (Files.isDirectory(dir.resolve("libs")))
                    try (Stream<Path> s = Files.list(dir.resolve("libs"))) { for (Path jar : s.collect(Collectors.toList())) unzip(jar, target); }
                Files.write(dir.resolve(".done"), new byte[0]);
            }
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            // The library's package is read from the package attribute of its manifest; an AAR
            // lacking that attribute or an R.txt gets no R class.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find() && Files.exists(dir.resolve("R.txt"))) libraryPackages.put(dir.resolve("R.txt"), m.group(1));
        }

        Path rtxt = build.resolve("rtxt");
        Files.createDirectories(gen);
        Files.createDirectories(rtxt);
        // -m makes aapt put its R.java under package directories inside gen, and
        // --output-text-symbols writes the merged R.txt into rtxt, which the next step reads.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework.toString(),
                "-J", gen.toString(), "-F", build.resolve("resources.ap_").toString(), "--output-text-symbols", rtxt.toString(),
                "-S", project.resolve("src/main/res").toString()));
        for (Path res : resDirs) { cmd.add("-S"); cmd.add(res.toString()); }
        if (Files.isDirectory(project.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(project.resolve("src/main/assets").toString()); }
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build before any library R class is written.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // each library's R, limited to the symbols of its own R.txt, with the values of the merged table
        Map<String, String> merged = new HashMap<>();
        for (String line : Files.readAllLines(rtxt.resolve("R.txt"))) {
            // R.txt lines hold type, resource type, name and value; for example "int string title
            // 0x7f0b0001" is stored under the key "string title".
            String[] p = line.split(" ", 4);
            merged.put(p[1] + " " + p[2], line);
        }
        Map<String, Map<String, Set<String>>> byPackage = new TreeMap<>();
        for (Map.Entry<Path, String> e : libraryPackages.entrySet()) {
            // Libraries that share a package share one entry, so their symbols end up in a single
            // R; the TreeMaps and TreeSets keep the generated source in sorted order.
            Map<String, Set<String>> types = byPackage.computeIfAbsent(e.getValue(), k -> new TreeMap<>());
            for (String line : Files.readAllLines(e.getKey())) {
                String[] p = line.split(" ", 4);
                // Symbols missing from the merged table are dropped, and lines with fewer than
                // four fields are skipped.
                if (p.length == 4 && merged.containsKey(p[1] + " " + p[2]))
                    types.computeIfAbsent(p[1], k -> new TreeSet<>()).add(p[2]);
            }
        }
        for (Map.Entry<String, Map<String, Set<String>>> e : byPackage.entrySet()) {
            // No R is written here for the app's own package, which leaves in place the R.java
            // that aapt's -J option put at that path under gen.
            if (e.getKey().equals("com.syrovik.samapp")) continue;
            StringBuilder java = new StringBuilder("package " + e.getKey() + ";\npublic final class R {\n");
            for (Map.Entry<String, Set<String>> type : e.getValue().entrySet()) {
                java.append("  public static final class ").append(type.getKey()).append(" {\n");
                for (String symbol : type.getValue()) {
                    String[] p = merged.get(type.getKey() + " " + symbol).split(" ", 4);
                    // A styleable value such as "{ 0x0101, 0x7f01 }" becomes "new int[]{ 0x0101,
                    // 0x7f01 }"; scalar values are copied unchanged.
                    boolean array = p[0].equals("int[]");
                    java.append("    public static ").append(p[0]).append(' ').append(symbol).append(" = ")
                            .append(array ? "new int[]" + p[3] : p[3]).append(";\n");
                }
                java.append("  }\n");
            }
            Path file = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java.append("}\n"));
        }

        // The keys point at the app manifest, the resources.ap_ that aapt just wrote, and the app
        // package, all inside the test class path.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + project.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + build.resolve("resources.ap_") + "\nandroid_custom_package=com.syrovik.samapp\n");
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries are resolved against the target and normalized. Directory entries, and
                // any entry whose path ends up outside the target, are skipped. Existing files are
                // overwritten, so a later jar replaces a class an earlier one wrote at the same
                // path.
                Path out = to.resolve(e.getName()).normalize();
                if (e.isDirectory() || !out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** aapt 10 reads none of these aapt2 forms: values' id tags, formats on android: attrs, forward @id references. */
    static void fixResources(Path res) throws IOException {
        // An AAR without a res directory needs no rewriting.
        if (!Files.isDirectory(res)) return;
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) { xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        for (Path xml : xmls) {
            String text = Files.readString(xml), fixed = text;
            String folder = xml.getParent().getFileName().toString();
            if (folder.startsWith("values")) {
                // For example <id name="title"/> becomes <item type="id" name="title"/>.
                fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // Only attr tags whose name starts with android: lose their format attribute;
                // <attr name="android:textSize" format="dimension"/> becomes <attr
                // name="android:textSize"/>.
                Matcher m = Pattern.compile("<attr[^>]*name=\"android:[^>]*>").matcher(fixed);
                StringBuilder sb = new StringBuilder();
                while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                fixed = m.appendTail(sb).toString();
            } else if (folder.startsWith("layout")) {
                // Every @id/ reference in a layout becomes @+id/, so "@id/title" declares the id
                // where it is used.
                fixed = fixed.replace("\"@id/", "\"@+id/");
            }
            // Files with nothing rewritten are left untouched on disk.
            if (!fixed.equals(text)) Files.writeString(xml, fixed);
        }
    }
}
