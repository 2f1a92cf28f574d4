/*
 * Android resource step of the Maven build. Run by exec-maven-plugin (phase generate-sources)
 * with the JDK's single-file source launcher:
 *
 *   java build/AndroidResources.java key=value ...
 *
 * 1. Unpacks every AAR listed in allAars (a file written by dependency:build-classpath with
 *    includeTypes=aar) into target/aar/unpacked/NAME/ and writes target/aar/classes-jars.tsv
 *    ("AAR path <TAB> jar with its classes"), which the POM's Groovy step uses to put the
 *    classes (not the .aar) on Maven's class paths.
 * 2. Rewrites the few aapt2-only constructs of AAR values/layout files that Debian's aapt (v1)
 *    rejects.
 * 3. Runs aapt on the app's res + the res of every AAR listed in appAars (compile and runtime
 *    scope) against framework-res.apk: R.java for the app package, R.txt with the final ids,
 *    and resources.ap_ (resources.arsc + binary manifest + assets).
 * 4. Writes an R.java for the package of every AAR that has resources, holding only that AAR's
 *    symbols (its R.txt) with the app's final ids - what the Android Gradle plugin does.
 * 5. Writes BuildConfig.java for the app package (versionName, versionCode, flavor arguments).
 * 6. Writes com/android/tools/test_config.properties (Robolectric's build-system API) into
 *    target/test-classes so Robolectric loads resources.ap_ in binary resource mode.
 *
 * Needs only a JDK (11+) and aapt. Fails the build with a clear message when aapt is missing.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;

public class AndroidResources {

    public static void main(String[] argv) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String s : argv) {
            int i = s.indexOf('=');
            if (i < 0) throw new IllegalArgumentException("expected key=value, got " + s);
            a.put(s.substring(0, i), s.substring(i + 1));
        }
        Path target = Paths.get(req(a, "buildDir"));
        Path testClasses = Paths.get(req(a, "testClassesDir"));
        Path manifest = Paths.get(req(a, "manifest"));
        Path res = Paths.get(req(a, "res"));
        Path assets = Paths.get(req(a, "assets"));
        Path framework = Paths.get(req(a, "frameworkRes"));
        String appPackage = req(a, "package");
        String aapt = a.getOrDefault("aapt", "aapt");
        Path rDir = target.resolve("generated-sources/aapt");
        Path aaptOut = target.resolve("aapt");
        Path apk = aaptOut.resolve("resources.ap_");

        String aaptPath = findExecutable(aapt);
        if (aaptPath == null) {
            fail("'" + aapt + "' was not found on PATH. Install Debian's aapt first: "
                    + "apt-get install -y aapt android-framework-res");
        }
        if (!Files.isRegularFile(framework)) {
            fail(framework + " is missing. Install it: apt-get install -y android-framework-res");
        }
        if (!Files.isRegularFile(manifest)) fail("AndroidManifest.xml not found: " + manifest);

        // 1. unpack
        List<Path> allAars = readList(Paths.get(req(a, "allAars")));
        Set<Path> appAars = new HashSet<>(readList(Paths.get(req(a, "appAars"))));
        List<Path> allDirs = unpackAll(allAars, target.resolve("aar/unpacked"));
        List<Path> appDirs = new ArrayList<>();
        StringBuilder map = new StringBuilder();
        for (int i = 0; i < allAars.size(); i++) {
            map.append(allAars.get(i)).append('\t').append(classesJar(allDirs.get(i))).append('\n');
            if (appAars.contains(allAars.get(i))) appDirs.add(allDirs.get(i));
        }
        Files.write(target.resolve("aar/classes-jars.tsv"), map.toString().getBytes(StandardCharsets.UTF_8));

        // 3. aapt: the app's res first (it wins), then the AARs in Maven's resolution order
        List<String> cmd = new ArrayList<>(Arrays.asList(aaptPath, "package", "-f", "-m",
                "--auto-add-overlay", "-M", manifest.toString(), "-I", framework.toString()));
        if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        Map<String, Path> libraryRTxt = new LinkedHashMap<>();
        for (Path d : appDirs) {
            Path r = d.resolve("res");
            if (Files.isDirectory(r) && hasFiles(r)) { cmd.add("-S"); cmd.add(r.toString()); }
            Path rTxt = d.resolve("R.txt");
            Path m = d.resolve("AndroidManifest.xml");
            if (Files.isRegularFile(rTxt) && Files.size(rTxt) > 0 && Files.isRegularFile(m)) {
                String p = manifestPackage(m);
                if (p != null && !p.equals(appPackage)) libraryRTxt.merge(p, rTxt, (x, y) -> x);
            }
        }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Files.createDirectories(aaptOut);
        String versionName = req(a, "versionName"), versionCode = req(a, "versionCode"), flavor = req(a, "flavor");
        cmd.addAll(Arrays.asList("--version-name", versionName, "--version-code", versionCode));
        cmd.addAll(Arrays.asList("-J", rDir.toString(), "--output-text-symbols", aaptOut.toString(),
                "-F", apk.toString()));

        System.out.println("[aapt] " + allDirs.size() + " AARs unpacked, " + appDirs.size()
                + " ship in the app; R classes for " + (libraryRTxt.size() + 1) + " packages");
        if (Boolean.parseBoolean(a.getOrDefault("verbose", "false"))) System.out.println(String.join(" ", cmd));
        int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (rc != 0) fail("aapt failed with exit code " + rc + ": " + String.join(" ", cmd));

        // 4. one small R class per AAR package, with the app's final ids
        Map<String, String> finalIds = readSymbols(aaptOut.resolve("R.txt"));
        int missing = 0;
        for (Map.Entry<String, Path> e : libraryRTxt.entrySet()) {
            missing += writeLibraryR(e.getKey(), e.getValue(), finalIds, rDir);
        }
        if (missing > 0) {
            System.out.println("[aapt] " + missing + " symbols of AAR R.txt files name no resource of the app"
                    + " (resources of older versions of their dependencies): left out of their R classes");
        }

        // 5. BuildConfig, as the Android Gradle plugin writes it
        Path buildConfig = rDir.resolve(appPackage.replace('.', '/')).resolve("BuildConfig.java");
        Files.createDirectories(buildConfig.getParent());
        Files.write(buildConfig, ("/* generated by build/AndroidResources.java */\npackage " + appPackage + ";\n\n"
                + "public final class BuildConfig {\n"
                + "  public static final boolean DEBUG = false;\n"
                + "  public static final String APPLICATION_ID = \"" + appPackage + "\";\n"
                + "  public static final String BUILD_TYPE = \"release\";\n"
                + "  public static final String FLAVOR = \"" + flavor + "\";\n"
                + "  public static final int VERSION_CODE = " + Integer.parseInt(versionCode) + ";\n"
                + "  public static final String VERSION_NAME = \"" + versionName + "\";\n"
                + "}\n").getBytes(StandardCharsets.UTF_8));

        // 6. Robolectric build-system API (read by org.robolectric.internal.DefaultManifestFactory)
        Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", manifest.toAbsolutePath().toString());
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        props.setProperty("android_custom_package", appPackage);
        try (Writer w = Files.newBufferedWriter(cfg, StandardCharsets.UTF_8)) {
            props.store(w, "written by build/AndroidResources.java");
        }
    }

    static String req(Map<String, String> a, String k) {
        String v = a.get(k);
        if (v == null || v.isEmpty()) throw new IllegalArgumentException("missing argument " + k + "=...");
        return v;
    }

    static void fail(String msg) {
        System.err.println("[ERROR] " + msg);
        System.exit(2);
    }

    static String findExecutable(String name) {
        if (name.contains(File.separator)) return Files.isExecutable(Paths.get(name)) ? name : null;
        String path = System.getenv("PATH");
        if (path == null) return null;
        for (String dir : path.split(File.pathSeparator)) {
            Path c = Paths.get(dir, name);
            if (Files.isExecutable(c)) return c.toString();
        }
        return null;
    }

    /** The file dependency:build-classpath writes: paths joined with the path separator. */
    static List<Path> readList(Path f) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(f)) return out;
        String text = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
        for (String s : text.split("[\\r\\n" + File.pathSeparator + "]+")) {
            s = s.trim();
            if (!s.isEmpty()) out.add(Paths.get(s).toAbsolutePath());
        }
        return out;
    }

    // ---------------------------------------------------------------- 1. unpack

    static List<Path> unpackAll(List<Path> aars, Path root) throws IOException {
        Files.createDirectories(root);
        List<Path> dirs = new ArrayList<>();
        Set<String> names = new HashSet<>();
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            if (!names.add(name)) { // same artifactId-version in two groups: prefix the group's last dir
                name = aar.getParent().getParent().getParent().getFileName() + "." + name;
                names.add(name);
            }
            Path dir = root.resolve(name);
            Path stamp = dir.resolve(".unpacked");
            if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
                deleteTree(dir);
                unzip(aar, dir);
                fixResForAapt1(dir.resolve("res"));
                Files.write(stamp, aar.toString().getBytes(StandardCharsets.UTF_8));
            }
            dirs.add(dir);
        }
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(root)) { // AARs no longer depended on
            for (Path d : ds) if (!dirs.contains(d)) deleteTree(d);
        }
        return dirs;
    }

    /** classes.jar, or (when the AAR also has libs/*.jar) one jar merging classes.jar and libs/*.jar. */
    static Path classesJar(Path aarDir) throws IOException {
        Path classesJar = aarDir.resolve("classes.jar");
        if (!Files.isRegularFile(classesJar)) { // an AAR without code: an empty jar keeps the class path valid
            try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(classesJar))) {
                z.putNextEntry(new ZipEntry("META-INF/"));
            }
        }
        List<Path> jars = new ArrayList<>();
        jars.add(classesJar);
        Path libDir = aarDir.resolve("libs");
        if (Files.isDirectory(libDir)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(libDir, "*.jar")) { for (Path j : ds) jars.add(j); }
        }
        if (jars.size() == 1) return classesJar.toAbsolutePath();
        Path merged = aarDir.resolve("classes-with-libs.jar");
        Set<String> seen = new HashSet<>();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(merged))) {
            for (Path j : jars) {
                try (ZipInputStream in = new ZipInputStream(Files.newInputStream(j))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        if (!seen.add(e.getName())) continue;
                        out.putNextEntry(new ZipEntry(e.getName()));
                        in.transferTo(out);
                    }
                }
            }
        }
        return merged.toAbsolutePath();
    }

    static void unzip(Path zip, Path dest) throws IOException {
        Path root = dest.toAbsolutePath().normalize();
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = root.resolve(e.getName()).normalize();
                if (!out.startsWith(root)) throw new IOException("bad zip entry " + e.getName() + " in " + zip);
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---------------------------------------------------------------- 2. aapt2 -> aapt1

    static void fixResForAapt1(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        for (Path f : xmlFilesIn(res, "layout")) {
            // aapt2 resolves forward @id/ references within a layout; aapt1 needs @+id/
            rewrite(f, s -> s.replace("\"@id/", "\"@+id/"));
        }
        for (Path f : xmlFilesIn(res, "values")) {
            rewrite(f, s -> s
                    // <id name="x"/>  ->  <item type="id" name="x"/>
                    .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                    .replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                    // <attr format="x" name="android:y"/> re-declares a framework attr: keep the reference only
                    .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"")
                    .replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\""));
        }
    }

    static List<Path> xmlFilesIn(Path res, String dirPrefix) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(f -> f.toString().endsWith(".xml")
                    && f.getParent().getFileName().toString().startsWith(dirPrefix)).collect(Collectors.toList());
        }
    }

    interface Edit { String apply(String s); }

    static void rewrite(Path f, Edit edit) throws IOException {
        String in = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
        String out = edit.apply(in);
        if (!out.equals(in)) Files.write(f, out.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- 4. library R classes

    static final Pattern SYMBOL = Pattern.compile("^(int(?:\\[\\])?) (\\w+) (\\w+) (.*)$");

    /** "type name" -> value text, from an R.txt. */
    static Map<String, String> readSymbols(Path rTxt) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String line : Files.readAllLines(rTxt, StandardCharsets.UTF_8)) {
            Matcher x = SYMBOL.matcher(line.trim());
            if (x.matches()) m.put(x.group(2) + " " + x.group(3), x.group(4).trim());
        }
        return m;
    }

    /** Returns how many of the AAR's symbols the final table lacks (left out, as the Android Gradle plugin does). */
    static int writeLibraryR(String pkg, Path rTxt, Map<String, String> finalIds, Path rDir) throws IOException {
        int missing = 0;
        Map<String, StringBuilder> classes = new TreeMap<>();
        Set<String> done = new HashSet<>();
        for (String line : Files.readAllLines(rTxt, StandardCharsets.UTF_8)) {
            Matcher x = SYMBOL.matcher(line.trim());
            if (!x.matches() || !done.add(x.group(2) + " " + x.group(3))) continue;
            String value = finalIds.get(x.group(2) + " " + x.group(3));
            if (value == null) { missing++; continue; }
            classes.computeIfAbsent(x.group(2), k -> new StringBuilder())
                    .append("    public static final ").append(x.group(1)).append(' ').append(x.group(3))
                    .append(" = ").append(x.group(1).equals("int[]") ? "new int[] " + value : value).append(";\n");
        }
        StringBuilder src = new StringBuilder("/* generated by build/AndroidResources.java */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
        for (Map.Entry<String, StringBuilder> c : classes.entrySet()) {
            src.append("  public static final class ").append(c.getKey()).append(" {\n    private ")
                    .append(c.getKey()).append("() {}\n").append(c.getValue()).append("  }\n");
        }
        src.append("}\n");
        Path out = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.write(out, src.toString().getBytes(StandardCharsets.UTF_8));
        return missing;
    }

    // ---------------------------------------------------------------- helpers

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static String manifestPackage(Path manifest) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            String p = f.newDocumentBuilder().parse(manifest.toFile()).getDocumentElement().getAttribute("package");
            return p.isEmpty() ? null : p;
        } catch (Exception e) {
            throw new RuntimeException("cannot read " + manifest, e);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete());
        }
    }
}
