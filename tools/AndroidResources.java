import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Build-time helper run by exec-maven-plugin (java single-file launcher, JDK only).
 *
 * 1. Unpacks every AAR listed (by maven-dependency-plugin:build-classpath) into work/<file-name>/
 *    (res/, AndroidManifest.xml, R.txt; three aapt2-only XML spellings rewritten for aapt v1), and
 *    extracts the classes of its classes.jar and libs/*.jar into the main (or, for test-only AARs,
 *    the test) output dir, so javac, kotlinc and surefire see them.
 * 2. Runs aapt once over the app res + all AAR res dirs (app first: first -S wins), generating
 *    R.java for the app package and the extra app packages, and a binary resource APK (-F).
 *    Library R classes: libraryR=aapt -> aapt --extra-packages (full R per library package);
 *    libraryR=rtxt -> written here from each AAR's R.txt with the final ids.
 * 3. Writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
 * 4. Copies the sources named by the build list (sources=, plus sourcesExtra=) into srcOut, which both
 *    compilers read: a line is a path prefix under srcRoot ("com/dortedex/lib/log/"), "!prefix" leaves
 *    files out, and a line starting with "stubs/" names a whole stand-in source root to copy.
 *
 * Usage: java AndroidResources.java key=value ...
 */
public class AndroidResources {
    static Map<String, String> opt = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            int i = a.indexOf('=');
            opt.put(a.substring(0, i), a.substring(i + 1));
        }
        Path work = Paths.get(req("work"));
        Files.createDirectories(work);
        copySources();
        List<Path> mainAars = readList(req("mainAars"));
        List<Path> allAars = readList(req("testAars"));
        List<Path> testAars = new ArrayList<>(allAars);
        testAars.removeAll(mainAars);

        List<String> resDirs = new ArrayList<>();
        LinkedHashSet<String> packages = new LinkedHashSet<>();
        Map<String, List<Path>> libRTxt = new LinkedHashMap<>();
        for (Path aar : mainAars) {
            Path dir = unpackAar(aar, work, Paths.get(req("classes")));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                resDirs.add(res.toString());
            }
            Path rtxt = dir.resolve("R.txt");
            boolean hasR = (Files.isRegularFile(rtxt) && Files.size(rtxt) > 0) || resDirs.contains(res.toString());
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            if (hasR && pkg != null) {
                packages.add(pkg);
                if (Files.isRegularFile(rtxt)) libRTxt.computeIfAbsent(pkg, k -> new ArrayList<>()).add(rtxt);
            }
        }
        for (Path aar : testAars) {
            unpackAar(aar, work, Paths.get(req("testClasses")));
        }

        String appPackage = req("package");
        // libraryR=aapt (default): aapt writes a full R.java for every library package (--extra-packages).
        // libraryR=rtxt: aapt writes R.java only for the app packages; each library's R.java is then written
        // from the library's own R.txt with the final ids (like AGP does) - far less Java to compile.
        boolean rFromRTxt = "rtxt".equals(opt.getOrDefault("libraryR", "aapt"));
        if (rFromRTxt) packages.clear();
        for (String p : opt.getOrDefault("extraAppPackages", "").split("[:,\\s]+")) {
            if (!p.isEmpty()) packages.add(p);
        }
        packages.remove(appPackage);
        libRTxt.remove(appPackage);

        // --- aapt ---
        if (!Files.isRegularFile(Paths.get(req("framework")))) {
            System.err.println("missing " + req("framework") + ": apt-get install aapt android-framework-res");
            System.exit(2);
        }
        Path gen = Paths.get(req("gen"));
        Path apk = Paths.get(req("apk"));
        if (Files.isDirectory(gen)) { // no stale R.java of packages that are gone
            try (var s = Files.walk(gen)) {
                s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        List<String> cmd = new ArrayList<>(List.of(
                opt.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors",
                "-M", req("manifest"),
                "-I", req("framework"),
                "-J", gen.toString(),
                "-F", apk.toString(),
                "--output-text-symbols", apk.getParent().toString()));
        Path appRes = Paths.get(req("res"));
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
        Path assets = Paths.get(req("assets"));
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Files.write(work.resolve("aapt-command.txt"), List.of(String.join(" \\\n  ", cmd)));
        Process p;
        try {
            p = new ProcessBuilder(cmd).inheritIO().start();
        } catch (IOException ex) {
            System.err.println("cannot run aapt (" + ex.getMessage() + "): apt-get install aapt android-framework-res");
            System.exit(2);
            return;
        }
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println("aapt failed (" + rc + "); command in " + work.resolve("aapt-command.txt"));
            System.exit(rc);
        }

        if (rFromRTxt) {
            writeLibraryRs(apk.getParent().resolve("R.txt"), libRTxt, gen);
        }

        // --- Robolectric test_config.properties ---
        Path cfg = Paths.get(req("testClasses"), "com", "android", "tools", "test_config.properties");
        Files.createDirectories(cfg.getParent());
        Properties props = new Properties();
        props.setProperty("android_merged_manifest", Paths.get(req("manifest")).toAbsolutePath().toString());
        props.setProperty("android_merged_resources", appRes.toAbsolutePath().toString());
        props.setProperty("android_merged_assets", assets.toAbsolutePath().toString());
        props.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
        props.setProperty("android_custom_package", appPackage);
        try (Writer w = Files.newBufferedWriter(cfg)) {
            props.store(w, "written by tools/AndroidResources.java");
        }
    }

    /** Writes gen/<pkg>/R.java for each library package: the symbols of its R.txt, values from the final R.txt. */
    static void writeLibraryRs(Path finalRTxt, Map<String, List<Path>> libRTxt, Path gen) throws IOException {
        Map<String, String[]> fin = new HashMap<>(); // "type name" -> {javaType, value}
        for (String l : Files.readAllLines(finalRTxt)) {
            String[] f = l.split(" ", 4);
            if (f.length == 4) fin.put(f[1] + " " + f[2], new String[] {f[0], f[3]});
        }
        int missing = 0;
        for (Map.Entry<String, List<Path>> e : libRTxt.entrySet()) {
            TreeMap<String, TreeMap<String, String>> byType = new TreeMap<>();
            for (Path rtxt : e.getValue()) {
                for (String l : Files.readAllLines(rtxt)) {
                    String[] f = l.split(" ", 4);
                    if (f.length < 3) continue;
                    String[] v = fin.get(f[1] + " " + f[2]);
                    if (v == null) { missing++; continue; }
                    String decl = "public static final " + v[0] + " " + f[2] + " = " + v[1] + ";";
                    byType.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], decl);
                }
            }
            StringBuilder sb = new StringBuilder("/* generated from R.txt by tools/AndroidResources.java */\n");
            sb.append("package ").append(e.getKey()).append(";\n\npublic final class R {\n  private R() {}\n");
            for (Map.Entry<String, TreeMap<String, String>> t : byType.entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n    private ")
                        .append(t.getKey()).append("() {}\n");
                for (String d : t.getValue().values()) sb.append("    ").append(d).append("\n");
                sb.append("  }\n");
            }
            sb.append("}\n");
            Path out = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.write(out, sb.toString().getBytes("UTF-8"));
        }
        if (missing > 0) System.out.println("[AndroidResources] " + missing + " library R.txt symbols not in the final table (skipped)");
    }

    static void copySources() throws IOException {
        Path root = Paths.get(req("srcRoot")), out = Paths.get(req("srcOut")), base = Paths.get(req("basedir"));
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get(req("sources"))));
        lines.addAll(Arrays.asList(opt.getOrDefault("sourcesExtra", "").split(",")));
        List<String> include = new ArrayList<>(), exclude = new ArrayList<>();
        if (Files.isDirectory(out)) {
            try (var s = Files.walk(out)) {
                s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
        Files.createDirectories(out);
        for (String l : lines) {
            l = l.trim();
            if (l.isEmpty() || l.startsWith("#")) continue;
            if (l.startsWith("!")) exclude.add(l.substring(1));
            else if (l.startsWith("stubs/")) copyTree(base.resolve(l), out, f -> true);
            else include.add(l);
        }
        copyTree(root, out, rel -> include.stream().anyMatch(rel::startsWith) && exclude.stream().noneMatch(rel::startsWith));
    }

    static void copyTree(Path from, Path to, java.util.function.Predicate<String> take) throws IOException {
        if (!Files.isDirectory(from)) throw new IOException("no source root " + from);
        try (var s = Files.walk(from)) {
            for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
                String rel = from.relativize(f).toString().replace(File.separatorChar, '/');
                if (!take.test(rel)) continue;
                Path dst = to.resolve(rel);
                Files.createDirectories(dst.getParent());
                Files.copy(f, dst, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    static String req(String k) {
        String v = opt.get(k);
        if (v == null) throw new IllegalArgumentException("missing option " + k);
        return v;
    }

    static List<Path> readList(String file) throws IOException {
        List<Path> out = new ArrayList<>();
        String s = new String(Files.readAllBytes(Paths.get(file))).trim();
        if (s.isEmpty()) return out;
        for (String e : s.split(File.pathSeparator)) {
            if (e.endsWith(".aar")) out.add(Paths.get(e));
        }
        return out;
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (var s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /** Unpacks an AAR once (stamp file); extracts classes.jar and libs/*.jar into classesDir. */
    static Path unpackAar(Path aar, Path work, Path classesDir) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = work.resolve(name);
        Path stamp = dir.resolve(".unpacked-into-" + classesDir.getFileName());
        if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0
                && Files.isDirectory(classesDir)) {
            return dir;
        }
        Files.createDirectories(dir);
        Files.createDirectories(classesDir);
        try (ZipFile zf = new ZipFile(aar.toFile())) {
            for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                if (e.isDirectory()) continue;
                String n = e.getName();
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zf.getInputStream(e)) {
                        extractJar(in, classesDir);
                    }
                } else if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("AndroidManifest.xml")
                        || n.equals("R.txt")) {
                    Path out = dir.resolve(n).normalize();
                    if (!out.startsWith(dir)) continue;
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zf.getInputStream(e)) {
                        if (n.startsWith("res/") && n.endsWith(".xml")) {
                            Files.write(out, aapt1Compatible(n, new String(in.readAllBytes(), "UTF-8")).getBytes("UTF-8"));
                        } else {
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
        Files.write(stamp, new byte[0]);
        return dir;
    }

    /**
     * AARs are built with aapt2; a few aapt2-only spellings are rewritten for aapt (v1):
     * values: &lt;id name="x"/&gt; -> &lt;item type="id" name="x"/&gt;;
     *         &lt;attr format=".." name="android:x"/&gt; -> &lt;attr name="android:x"/&gt; (aapt1: "already defined");
     * others: "@id/x" -> "@+id/x" (aapt1 needs an id declared before a file that references it).
     */
    static String aapt1Compatible(String entry, String xml) {
        if (entry.matches("res/values[^/]*/[^/]+")) {
            xml = xml.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            xml = xml.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"", "<attr name=\"$1\"");
            xml = xml.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"", "<attr name=\"$1\"");
            return xml;
        }
        return xml.replace("\"@id/", "\"@+id/");
    }

    static void extractJar(InputStream jarStream, Path classesDir) throws IOException {
        ZipInputStream zin = new ZipInputStream(jarStream);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith(".SF") || n.endsWith(".RSA")
                    || n.endsWith(".DSA") || n.equals("module-info.class") || n.endsWith("/module-info.class")) {
                continue;
            }
            Path out = classesDir.resolve(n).normalize();
            if (!out.startsWith(classesDir)) continue;
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String manifestPackage(Path manifest) {
        if (!Files.isRegularFile(manifest)) return null;
        try {
            var doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest.toFile());
            String p = doc.getDocumentElement().getAttribute("package");
            return p.isEmpty() ? null : p;
        } catch (Exception ex) {
            throw new RuntimeException("cannot read " + manifest, ex);
        }
    }
}
