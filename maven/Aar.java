// Build helper (run with `java Aar.java`): Maven has no AAR support, so this unpacks the AARs that
// copy-dependencies put in a folder and links all resources with Debian's aapt.
//   java Aar.java <aar dir> <classes out> [<app manifest> <app res> <R java out> <resources.ap_ out>]
// Classes: each AAR's classes.jar and libs/*.jar are exploded into <classes out>.
// Resources: each AAR's res/ is copied with the rewrites aapt v1 needs (<id name=…/> as an item, no
// android: attributes the framework does not make public), then one aapt call makes every R class.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class Aar {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] a) throws Exception {
        Path aars = Paths.get(a[0]), classes = Paths.get(a[1]);
        Path res = a.length > 2 ? Paths.get(a[4]).resolveSibling("aar-res") : null;
        Set<String> pub = res == null ? null : publicAttrs();
        List<String> cmd = new ArrayList<>();
        List<String> pkgs = new ArrayList<>();
        File[] files = aars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        Arrays.sort(files);
        for (File f : files) {
            try (ZipFile z = new ZipFile(f)) {
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))
                        explode(z.getInputStream(e), classes);
                    else if (res != null && n.startsWith("res/") && !e.isDirectory()) {
                        Path out = res.resolve(f.getName()).resolve(n);
                        Files.createDirectories(out.getParent());
                        byte[] b = z.getInputStream(e).readAllBytes();
                        if (n.endsWith(".xml")) b = fix(new String(b, "UTF-8"), pub).getBytes("UTF-8");
                        Files.write(out, b);
                    } else if (res != null && n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                                .matcher(new String(z.getInputStream(e).readAllBytes(), "UTF-8"));
                        if (m.find() && !pkgs.contains(m.group(1))) pkgs.add(m.group(1));
                    }
                }
            }
            if (res != null && Files.isDirectory(res.resolve(f.getName()).resolve("res")))
                cmd.addAll(List.of("-S", res.resolve(f.getName()).resolve("res").toString()));
        }
        if (res == null) return;
        Files.createDirectories(Paths.get(a[4]));
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", a[2], "-I", FRAMEWORK, "-S", a[3]));
        aapt.addAll(cmd);
        aapt.addAll(List.of("--extra-packages", String.join(":", pkgs), "-J", a[4], "-F", a[5]));
        int rc = new ProcessBuilder(aapt).inheritIO().start().waitFor();
        if (rc != 0) throw new IllegalStateException("aapt failed: " + rc);
    }

    static void explode(InputStream in, Path dir) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            Path out = dir.resolve(e.getName()).normalize();
            if (e.isDirectory() || e.getName().endsWith("module-info.class")) continue;
            Files.createDirectories(out.getParent());
            Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String fix(String xml, Set<String> pub) {
        xml = xml.replaceAll("<id name=", "<item type=\"id\" name=");
        Matcher m = Pattern.compile("<item name=\"android:(\\w+)\"[^>]*?(/>|>.*?</item>)|<attr name=\"android:(\\w+)\"\\s*/>|\\s+android:(\\w+)=\"[^\"]*\"", Pattern.DOTALL).matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String name = m.group(1) != null ? m.group(1) : m.group(3) != null ? m.group(3) : m.group(4);
            m.appendReplacement(sb, pub.contains(name) ? Matcher.quoteReplacement(m.group()) : "");
        }
        return m.appendTail(sb).toString();
    }

    static Set<String> publicAttrs() throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).start();
        Set<String> s = new HashSet<>();
        Matcher m = Pattern.compile("spec resource \\S+ android:attr/(\\w+): flags=0x40000000")
                .matcher(new String(p.getInputStream().readAllBytes(), "UTF-8"));
        while (m.find()) s.add(m.group(1));
        return s;
    }
}
