/*
 * Command-line tool that uses its first argument to pick one of three XMLUtils loaders and passes
 * the second argument to it. It then prints the text that getFromXMLStreamReader builds from the
 * returned reader.
 */
import javax.xml.stream.XMLStreamReader;

import org.mule.tools.devkit.ctf.utils.XMLUtils;

/**
 * Reads XML through XMLUtils and prints it back: {@code file PATH}, {@code resource NAME} or
 * {@code string XML}.
 */
public class XmlRoundTrip {
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: XmlRoundTrip file PATH | resource NAME | string XML");
            System.exit(2);
        }
        XMLStreamReader reader;
        if ("file".equals(args[0])) {
            reader = XMLUtils.loadFile(args[1]);
        } else if ("resource".equals(args[0])) {
            reader = XMLUtils.loadResource(args[1]);
        } else if ("string".equals(args[0])) {
            reader = XMLUtils.getFromString(args[1]);
        } else {
            System.err.println("unknown kind: " + args[0]);
            System.exit(2);
            // The return is never reached after exit, but Java's definite-assignment rule needs it
            // so that reader counts as set on the print line.
            return;
        }
        System.out.println(XMLUtils.getFromXMLStreamReader(reader));
    }
}
