package unnamed;

import java.util.Vector;

/**
 * A minimal XML scanner that collects the text of elements named by dotted paths, such as
 * "root.item.name", into one Vector per path. getInstance hands out an idle reader from a pool,
 * and parseBytes prepares the paths and the result buckets. parseElement then walks the tags
 * recursively, passing each child level only the parts of the paths that lie under the current
 * tag. A reader counts as idle while data is null; parseBytes sets data at the start and clears it
 * at the end.
 */
public final class XmlReader {
    private static Vector instances = new Vector(3);
    private byte[] data;
    private int position = 0;
    private Vector[] buckets;

    public static synchronized XmlReader getInstance() {
        // A warning is printed when more than five readers exist, but a new reader is still
        // created if none is idle.
        if (instances.size() > 5) {
            System.out.println("WARING! too many XmlReader! the Num is " + instances.size());
        }

        for (int i = 0; i < instances.size(); ++i) {
            XmlReader reader;
            if ((reader = (XmlReader) instances.elementAt(i)).data == null) {
                return reader;
            }
        }

        XmlReader created = new XmlReader();
        instances.addElement(created);
        return created;
    }

    private XmlReader() {
    }

    public final Vector[] parse(byte[] bytes, Vector paths) {
        return this.parseBytes(bytes, paths);
    }

    public final Vector[] parse(String text, Vector paths) {
        byte[] bytes = null;

        try {
            bytes = text.getBytes("UTF-8");
        } catch (Exception e) {
        }

        if (bytes == null) {
            bytes = text.getBytes();
        }

        if (bytes == null) {
            bytes = new byte[] {0};
        }

        return this.parseBytes(bytes, paths);
    }

    private synchronized Vector[] parseBytes(byte[] bytes, Vector paths) {
        this.data = bytes;
        this.position = 0;

        int i;
        int end;
        // skip an XML declaration if present
        for (i = 0; i < this.data.length; ++i) {
            // Only the first '<' is examined. If a '?' follows it, position moves just past the
            // next "?>"; otherwise position stays on that '<'.
            if (this.data[i] == 60) {
                if (this.data[i + 1] == 63) {
                    for (end = 7; end < this.data.length && (this.data[end - 2] != 63 || this.data[end - 1] != 62); ++end) {
                    }

                    this.position = end;
                    break;
                }

                this.position = i;
                break;
            }
        }

        // tag each requested path with the index of its result bucket
        for (i = 0; i < paths.size(); ++i) {
            // The caller's Vector is changed in place. A path that already contains '*' keeps its
            // suffix, so passing the same Vector again keeps the same bucket indices. For example,
            // "root.item.name" at index 0 becomes "root.item.name*0".
            if (((String) paths.elementAt(i)).indexOf("*") == -1) {
                paths.setElementAt((String) paths.elementAt(i) + "*" + i, i);
            }
        }

        this.buckets = null;
        this.buckets = new Vector[paths.size()];

        for (i = 0; i < this.buckets.length; ++i) {
            this.buckets[i] = new Vector();
        }

        this.parseElement(paths);
        this.position = 0;
        this.data = null;
        return this.buckets;
    }

    /**
     * Walks the sibling elements at one nesting level until nextTag meets a closing tag or the
     * data ends. For example, with "root.item.name*0", tag root matches "root.", so the recursive
     * call gets "item.name*0". Tag item then passes on "name*0", and tag name matches the leafKey
     * "name*", so its text goes to bucket 0.
     */
    private void parseElement(Vector paths) {
        Vector groupNames = new Vector();
        Vector groupPaths = new Vector();
        String tag = this.nextTag();

        while (tag != null) {
            String childPrefix = tag + ".";
            String leafKey = tag + "*";
            int bucketIndex = -1;
            groupNames.removeAllElements();
            groupPaths.removeAllElements();

            for (int i = 0; i < paths.size(); ++i) {
                String path;
                if ((path = (String) paths.elementAt(i)).startsWith(leafKey)) {
                    bucketIndex = Integer.parseInt(path.substring(leafKey.length()));
                    break;
                }

                // groupNames only ever holds the current tag, so all child paths gather into a
                // single sub-list. Child paths take precedence over a leaf match, and an element
                // that matches no path is skipped whole.
                if (path.startsWith(childPrefix)) {
                    for (int k = 0; k < groupNames.size() + 1; ++k) {
                        if (k >= groupNames.size()) {
                            groupNames.addElement(tag);
                            Vector subPaths;
                            (subPaths = new Vector()).addElement(path.substring(childPrefix.length()));
                            groupPaths.addElement(subPaths);
                            break;
                        }

                        if (groupNames.elementAt(k).equals(tag)) {
                            ((Vector) groupPaths.elementAt(k)).addElement(path.substring(childPrefix.length()));
                            break;
                        }
                    }
                }
            }

            if (groupPaths.size() > 0) {
                for (int i = 0; i < groupPaths.size(); ++i) {
                    this.parseElement((Vector) groupPaths.elementAt(i));
                }
            } else if (bucketIndex >= 0) {
                this.buckets[bucketIndex].addElement(this.readText());
            } else {
                this.findClosingTag();
            }

            tag = this.nextTag();
        }

    }

    private String nextTag() {
        // The loop stops six bytes before the end of the data. A closing tag makes nextTag return
        // null, which ends the caller's level.
        while (this.position < this.data.length - 6) {
            if (this.data[this.position] != 60) {
                ++this.position;
            } else {
                ++this.position;
                if (this.data[this.position] == 47) {
                    this.position += 3;
                    return null;
                }

                int start = this.position;

                for (; this.position < this.data.length - 4; ++this.position) {
                    if (this.data[this.position + 1] == 62) {
                        this.position += 2;
                        // self-closing tags are skipped
                        if (this.data[this.position - 2] == 47) {
                            return this.nextTag();
                        }

                        // The name is everything between '<' and '>', attributes included, so a
                        // path must match that whole text. For example, "<name>" gives "name", but
                        // an opening tag with an attribute gives a name that a plain "item" path
                        // does not match.
                        return new String(this.data, start, this.position - start - 1);
                    }
                }

                ++this.position;
            }
        }

        return null;
    }

    private String readText() {
        int start = this.position;
        int end;
        // findClosingTag skips nested elements, so the text runs from just after the opening tag
        // to this element's own "</", and any nested markup is kept as raw text. If the closing
        // tag is missing, findClosingTag returns -1 and the method returns an empty string.
        if ((end = this.findClosingTag()) >= start) {
            byte[] bytes = new byte[end - start];
            System.arraycopy(this.data, start, bytes, 0, bytes.length);
            String decoded = null;

            try {
                decoded = new String(bytes, "UTF-8");
            } catch (Exception e) {
            }

            String text;
            if ((text = decoded) == null) {
                text = new String(bytes);
            }

            text = StringUtils.replaceAll(text, "&lt;", "<");
            text = StringUtils.replaceAll(text, "&gt;", ">");
            text = StringUtils.replaceAll(text, "&quot;", "\"");
            text = StringUtils.replaceAll(text, "&apos;", "'");
            // "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
            text = StringUtils.replaceAll(text, "&amp;", "&");
            return text;
        }

        return "";
    }

    /**
     * Moves past the end of the current element and returns the index of its "</" or "/>", or -1
     * when the data runs out. On return, position is just past the closing '>'.
     */
    private int findClosingTag() {
        while (this.position < this.data.length) {
            if (this.data[this.position] == 60 && this.position < this.data.length - 1) {
                if (this.data[this.position + 1] == 47) {
                    int start = this.position;
                    this.position += 2;

                    while (this.position < this.data.length) {
                        if (this.data[this.position] == 62) {
                            ++this.position;
                            return start;
                        }

                        ++this.position;
                    }
                } else {
                    // nested element: skip it entirely
                    ++this.position;
                    this.findClosingTag();
                }
            } else {
                // A "/>" ends the element the scan started in. This is how a recursive call
                // finishes a self-closing child such as "<br/>".
                if (this.data[this.position] == 47 && this.position < this.data.length - 1 && this.data[this.position + 1] == 62) {
                    int start = this.position;
                    this.position += 2;
                    return start;
                }

                ++this.position;
            }
        }

        return -1;
    }
}
