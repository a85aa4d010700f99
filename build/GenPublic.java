/*
 * Builds a public.xml on standard output in two passes. The first pass walks the res folder given
 * as args[1] and records, for each resource type, the names that folder defines. The second pass
 * reads the R.java given as args[0] line by line and writes a public entry with the R.java hex id
 * for each int field whose name matches a recorded name. The map filled by the first pass is the
 * only state the two passes share.
 */
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/** Prints a public.xml that pins every name of the given R.java that the res folder defines (aapt wants
 *  the pinned ids declared before it reads the layouts). */
public class GenPublic {
    public static void main(String[] args) throws Exception {
        Path res = Paths.get(args[1]);
        // Maps a resource type such as drawable, id or string to the names found for it.
        Map<String, Set<String>> defined = new HashMap<>();
        // Group 1 is the value tag and group 2 is the attribute text up to the closing angle
        // bracket.
        Pattern value = Pattern.compile("<(string|color|dimen|bool|integer|style|attr|string-array|integer-array|array|item|declare-styleable)\\b([^>]*)>");
        Pattern name = Pattern.compile("name=\"([^\"]+)\"");
        Pattern type = Pattern.compile("type=\"([^\"]+)\"");
        Pattern newId = Pattern.compile("@\\+id/(\\w+)");
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path f : files) {
            // Qualifiers are dropped, so drawable-hdpi gives drawable and values-zh gives values.
            String dir = f.getParent().getFileName().toString().split("-")[0];
            String file = f.getFileName().toString();
            boolean xml = file.endsWith(".xml");
            // Outside values, a file defines a resource named by its file name up to the first
            // dot; for example drawable-hdpi/icon.9.png gives drawable icon.
            if (!dir.equals("values")) add(defined, dir, file.contains(".") ? file.substring(0, file.indexOf('.')) : file);
            if (!xml) continue;
            String text = new String(Files.readAllBytes(f), "UTF-8");
            // Layouts and values files alike can declare ids with @+id/.
            Matcher m = newId.matcher(text);
            while (m.find()) add(defined, "id", m.group(1));
            if (!dir.equals("values")) continue;
            m = value.matcher(text);
            while (m.find()) {
                Matcher n = name.matcher(m.group(2));
                // A tag with no name, or with a name of the form android:..., is skipped.
                if (!n.find() || n.group(1).startsWith("android:")) continue;
                String t = m.group(1);
                if (t.equals("item")) {
                    Matcher ty = type.matcher(m.group(2));
                    // An item counts only if it has a type attribute and is not inside an open
                    // style, that is, when the last <style before it does not come after the last
                    // </style>.
                    if (!ty.find() || text.lastIndexOf("<style", m.start()) > text.lastIndexOf("</style>", m.start())) continue;
                    t = ty.group(1);
                }
                // Both string-array and integer-array names are filed under array.
                if (t.endsWith("array")) t = "array";
                if (t.equals("declare-styleable")) continue;
                add(defined, t, n.group(1));
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        String cls = null;
        Pattern c = Pattern.compile("public static final class (\\w+)");
        // Matches only fields written as name=0x… with lowercase hex digits and no spaces around
        // the equals sign.
        Pattern v = Pattern.compile("public static final int (\\w+)=(0x[0-9a-f]+);");
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            Matcher m = c.matcher(line);
            if (m.find()) { cls = m.group(1); continue; }
            m = v.matcher(line);
            // Int lines before any class line have a null cls and find no names; styleable fields
            // are never pinned.
            if (!m.find() || "styleable".equals(cls)) continue;
            String real = null;
            for (String d : defined.getOrDefault(cls, Collections.emptySet()))
                if (d.replace('.', '_').equals(m.group(1))) real = d;
            // Each id gets its item line just before its public line.
            if (real != null && cls.equals("id"))
                out.append("  <item type=\"id\" name=\"").append(real).append("\"/>\n");
            if (real != null)
                out.append("  <public type=\"").append(cls).append("\" name=\"").append(real)
                   .append("\" id=\"").append(m.group(2)).append("\"/>\n");
        }
        System.out.print(out.append("</resources>\n"));
    }

    /**
     * TreeSet keeps each type's names sorted and drops duplicates, so a name declared in several
     * files is recorded once.
     */
    static void add(Map<String, Set<String>> m, String type, String name) {
        m.computeIfAbsent(type, k -> new TreeSet<>()).add(name);
    }
}
