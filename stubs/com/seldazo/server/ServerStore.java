// Stand-in for the FastCat server's database and file storage: the beans and files the stand-in serves.
package com.seldazo.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in's store: beans of the persist package by kind (their simple class name), each with the
 * project it belongs to and the time it last changed on the server, and the files served by (code, id)
 * under <code>&lt;dataDir&gt;/files/&lt;code&gt;/&lt;id&gt;</code>.
 * <p>
 * The seed is a text file, one bean a line: <code>Kind prop=value | prop=value | @attr=value</code>.
 * Each prop is set through the bean's setter (int, long, float, double, boolean, String, Date
 * "yyyy-MM-dd[ HH:mm:ss]"). Attributes: <code>@project=N</code> the project of the bean,
 * <code>@changed=date</code> when it last changed, <code>@in=Kind:id:listProperty</code> adds the bean to that
 * list of another bean (or sets it as that bean's property, if that is no list), <code>@file=path</code> (relative to the seed) the file served for the bean's id.
 */
public class ServerStore {

    static final String PERSIST = "com.seldazo.common.beans.persist.";

    /** Request code of the file of a bean kind. */
    static final Map<String, Integer> FILE_CODES = new HashMap<String, Integer>();
    static {
        FILE_CODES.put("FtDrawingRevBean", 15010);
        FILE_CODES.put("DocumentRevisionBean", 11011);
        FILE_CODES.put("FtSnapshotBean", 6018);
        FILE_CODES.put("AttachmentBean", 6019);
    }

    static class Entry {
        final Object bean;
        final int project;
        Date changed;

        Entry(Object bean, int project, Date changed) {
            this.bean = bean;
            this.project = project;
            this.changed = changed;
        }
    }

    private final Map<String, List<Entry>> kinds = new LinkedHashMap<String, List<Entry>>();
    private final File filesDir;

    ServerStore(File dataDir) {
        this.filesDir = new File(dataDir, "files");
        filesDir.mkdirs();
    }

    // ---- reading -------------------------------------------------------------------------------

    /** The beans of a kind in a project (any project for project < 0) that changed after since (if given). */
    synchronized <T> ArrayList<T> list(Class<T> type, int project, Date since) {
        ArrayList<T> out = new ArrayList<T>();
        for (Object o : list(type.getSimpleName(), project, since)) {
            out.add(type.cast(o));
        }
        return out;
    }

    synchronized ArrayList<Object> list(String kind, int project, Date since) {
        ArrayList<Object> out = new ArrayList<Object>();
        for (Entry e : entries(kind)) {
            if ((project < 0 || e.project == project) && (since == null || e.changed.after(since))) {
                out.add(e.bean);
            }
        }
        return out;
    }

    synchronized Object find(String kind, long id) {
        for (Entry e : entries(kind)) {
            if (idOf(e.bean) == id) {
                return e.bean;
            }
        }
        return null;
    }

    synchronized Entry entry(Object bean) {
        for (Entry e : entries(bean.getClass().getSimpleName())) {
            if (e.bean == bean) {
                return e;
            }
        }
        return null;
    }

    File file(int code, long id) {
        return new File(filesDir, code + File.separator + id);
    }

    private List<Entry> entries(String kind) {
        List<Entry> list = kinds.get(kind);
        if (list == null) {
            list = new ArrayList<Entry>();
            kinds.put(kind, list);
        }
        return list;
    }

    // ---- writing -------------------------------------------------------------------------------

    /**
     * Stores an uploaded bean: a bean with a negative (or no) id is new and gets the next positive id
     * of its kind, one with a positive id replaces the stored bean of that id. The bean's last modification
     * (where it has one) and the time its entry changed are the same server time.
     *
     * @return the id of the stored bean
     */
    synchronized long put(Object bean, int project) {
        String kind = bean.getClass().getSimpleName();
        long id = idOf(bean);
        if (id <= 0) {
            id = nextId(kind);
            setId(bean, id);
        } else {
            for (Iterator<Entry> it = entries(kind).iterator(); it.hasNext();) {
                if (idOf(it.next().bean) == id) { // the stored bean of that id is replaced
                    it.remove();
                    break;
                }
            }
        }
        Date now = new Date();
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals("setDate_last_modified") && m.getParameterTypes()[0] == Date.class) {
                invoke(m, bean, now);
            }
        }
        entries(kind).add(new Entry(bean, project, now));
        return id;
    }

    /**
     * Gives the negative ids of the revisions (and their text and vectors) of an uploaded (put) bean new ones;
     * a new revision is dated with the bean's arrival, so the client's "since" date (its newest revision) covers it.
     */
    synchronized void assignChildIds(Object parent, String parentKey) {
        Object revs = get(parent, "revList");
        if (!(revs instanceof Collection)) {
            return;
        }
        long parentId = idOf(parent);
        Entry stored = entry(parent);
        for (Object rev : (Collection<?>) revs) {
            if (idOf(rev) <= 0) {
                setId(rev, nextChildId(rev.getClass().getSimpleName()));
                // a new revision dates from its arrival, the date the client asks "since" about
                invoke(setter(rev, "dateCreated"), rev, stored.changed);
            }
            set(rev, parentKey, parentId);
            for (String part : new String[] {"textBean", "vectorsBean"}) {
                Object child = hasGetter(rev, part) ? get(rev, part) : null;
                if (child != null && idOf(child) <= 0) {
                    setId(child, nextChildId(child.getClass().getSimpleName()));
                }
            }
        }
    }

    private final Map<String, Long> childIds = new HashMap<String, Long>();

    private long nextChildId(String kind) {
        Long last = childIds.get(kind);
        long next = (last == null) ? 1000000L : last + 1;
        childIds.put(kind, next);
        return next;
    }

    private long nextId(String kind) {
        long max = 0;
        for (Entry e : entries(kind)) {
            max = Math.max(max, idOf(e.bean));
        }
        return max + 1;
    }

    void saveFile(int code, long id, byte[] data) throws IOException {
        File f = file(code, id);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    // ---- seed ----------------------------------------------------------------------------------

    /** Loads the seed: the file seedName in folder, or else the resource of that name beside this class. */
    void loadSeed(File folder, String seedName) throws IOException {
        InputStream in = openSeedFile(folder, seedName);
        if (in == null) {
            throw new IOException("no seed " + seedName);
        }
        Map<String, Map<Long, Object>> byId = new HashMap<String, Map<Long, Object>>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            int n = 0;
            while ((line = r.readLine()) != null) {
                n++;
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    loadLine(line, folder, byId);
                } catch (RuntimeException | IOException e) {
                    throw new IOException("seed line " + n + ": " + e.getMessage(), e);
                }
            }
        }
    }

    private void loadLine(String line, File folder, Map<String, Map<Long, Object>> byId) throws IOException {
        int space = line.indexOf(' ');
        String kind = line.substring(0, space);
        Object bean;
        try {
            bean = Class.forName(PERSIST + kind).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no bean " + kind);
        }
        int project = -1;
        Date changed = parseDate("2026-01-05");
        String in = null;
        String file = null;
        for (String part : line.substring(space + 1).split("\\|")) {
            int eq = part.indexOf('=');
            String key = part.substring(0, eq).trim();
            String value = part.substring(eq + 1).trim();
            if (key.equals("@project")) {
                project = Integer.parseInt(value);
            } else if (key.equals("@changed")) {
                changed = parseDate(value);
            } else if (key.equals("@in")) {
                in = value;
            } else if (key.equals("@file")) {
                file = value;
            } else {
                setText(bean, key, value);
            }
        }
        long id = hasGetter(bean, "id") ? idOf(bean) : 0;
        if (in != null) {
            String[] p = in.split(":");
            Object parent = byId.get(p[0]).get(Long.parseLong(p[1]));
            addToList(parent, p[2], bean);
        } else {
            entries(kind).add(new Entry(bean, project, changed));
        }
        if (!byId.containsKey(kind)) {
            byId.put(kind, new HashMap<Long, Object>());
        }
        byId.get(kind).put(id, bean);
        if (file != null) {
            File target = file(FILE_CODES.get(kind), id);
            target.getParentFile().mkdirs();
            try (InputStream data = openSeedFile(folder, file)) {
                if (data == null) {
                    throw new IOException("no file " + file);
                }
                Files.copy(data, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The file of that name in folder if it exists, else the resource seed/&lt;name&gt; beside this class (null if neither). */
    private static InputStream openSeedFile(File folder, String name) throws IOException {
        File local = new File(folder, name);
        return local.exists() ? Files.newInputStream(local.toPath()) : ServerStore.class.getResourceAsStream("seed/" + name);
    }

    @SuppressWarnings("unchecked")
    private static void addToList(Object parent, String property, Object child) {
        Method setter = setter(parent, property);
        if (!Collection.class.isAssignableFrom(setter.getParameterTypes()[0])) {
            invoke(setter, parent, child); // a single bean, e.g. a revision's textBean
            return;
        }
        Collection<Object> c = (Collection<Object>) get(parent, property);
        if (c == null) {
            c = Set.class.isAssignableFrom(setter.getParameterTypes()[0]) ? new HashSet<Object>() : new ArrayList<Object>();
            invoke(setter, parent, c);
        }
        c.add(child);
    }

    static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date " + text);
        }
    }

    // ---- bean access by property name ----------------------------------------------------------

    static long idOf(Object bean) {
        Object id = get(bean, "id");
        return (id == null) ? 0 : ((Number) id).longValue();
    }

    static void setId(Object bean, long id) {
        set(bean, "id", id);
    }

    static boolean hasGetter(Object bean, String property) {
        try {
            bean.getClass().getMethod("get" + cap(property));
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    static Object get(Object bean, String property) {
        try {
            return bean.getClass().getMethod("get" + cap(property)).invoke(bean);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(bean.getClass().getSimpleName() + " has no property " + property);
        }
    }

    /** Sets a numeric property, whatever its number type. */
    static void set(Object bean, String property, long value) {
        Method m = setter(bean, property);
        Class<?> t = m.getParameterTypes()[0];
        if (t == int.class || t == Integer.class) {
            invoke(m, bean, (int) value);
        } else {
            invoke(m, bean, value);
        }
    }

    private static void setText(Object bean, String property, String value) {
        Method m = setter(bean, property);
        Class<?> t = m.getParameterTypes()[0];
        Object v;
        if (t == int.class || t == Integer.class) {
            v = Integer.valueOf(value);
        } else if (t == long.class || t == Long.class) {
            v = Long.valueOf(value);
        } else if (t == float.class || t == Float.class) {
            v = Float.valueOf(value);
        } else if (t == double.class || t == Double.class) {
            v = Double.valueOf(value);
        } else if (t == boolean.class || t == Boolean.class) {
            v = Boolean.valueOf(value);
        } else if (t == Date.class) {
            v = parseDate(value);
        } else if (t == String.class) {
            v = value;
        } else {
            throw new IllegalArgumentException(property + " of " + bean.getClass().getSimpleName() + " is a " + t.getSimpleName());
        }
        invoke(m, bean, v);
    }

    private static Method setter(Object bean, String property) {
        String name = "set" + cap(property);
        Method found = null;
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == 1
                    && (found == null || found.getParameterTypes()[0] == boolean.class)) {
                found = m;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException(bean.getClass().getSimpleName() + " has no setter " + name);
        }
        return found;
    }

    private static void invoke(Method m, Object bean, Object value) {
        try {
            m.invoke(bean, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(m.getName() + ": " + e);
        }
    }

    private static String cap(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
