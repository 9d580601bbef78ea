/*
 * JUnit tests that give XMLUtils files written into a fresh temporary folder for each test,
 * class-path resources and strings, then check the StAX reader or the serialized text that comes
 * back. Most read tests go through firstChildText, so their XML must be a root with one text-only
 * child. The failure tests expect XMLUtilsException rather than raw I/O or StAX errors.
 */
package org.mule.tools.devkit.ctf.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mule.tools.devkit.ctf.exceptions.XMLUtilsException;

public class XMLUtilsTest {
    /**
     * The round-trip tests expect serialized output to begin with this declaration even when the
     * input has none.
     */
    private static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadFileReadsTheFile() throws Exception {
        File file = write("plain.xml", "<doc><name>file</name></doc>".getBytes("UTF-8"));
        assertEquals("file", firstChildText(XMLUtils.loadFile(file.getPath())));
    }

    @Test
    public void loadResourceReadsFromTheClassPath() throws Exception {
        assertEquals("resource", firstChildText(XMLUtils.loadResource("sample.xml")));
    }

    @Test
    public void loadFileHonoursTheDeclaredEncoding() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><doc><name>na\u00efve</name></doc>";
        // The bytes are ISO-8859-1 and the declaration names that encoding, so reading them as
        // UTF-8 would not give back the accented character.
        File file = write("latin.xml", xml.getBytes("ISO-8859-1"));
        assertEquals("na\u00efve", firstChildText(XMLUtils.loadFile(file.getPath())));
    }

    @Test
    public void loadResourceOpensTheUrlNotItsPath() throws Exception {
        // The space in the folder name makes the resource URL percent-encoded, so treating the
        // URL's path as a file name would not find the file, while opening the URL does.
        File dir = folder.newFolder("res dir");
        write("res dir/spaced.xml", "<doc><name>spaced</name></doc>".getBytes("UTF-8"));
        Thread thread = Thread.currentThread();
        ClassLoader saved = thread.getContextClassLoader();
        // With a null parent the loader does not delegate, so spaced.xml comes only from this
        // folder; finally restores the saved loader.
        thread.setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, null));
        try {
            assertEquals("spaced", firstChildText(XMLUtils.loadResource("spaced.xml")));
        } finally {
            thread.setContextClassLoader(saved);
        }
    }

    @Test
    public void getFromStringReadsTheString() throws Exception {
        assertEquals("string", firstChildText(XMLUtils.getFromString("<doc><name>string</name></doc>")));
    }

    @Test
    public void getFromXMLStreamReaderGivesTheSameXmlBack() throws Exception {
        // The attribute and the empty element check that both survive the round trip, with the
        // empty element written back in its short form.
        String xml = "<doc a=\"1\"><name>x</name><empty/></doc>";
        assertEquals(DECLARATION + xml, XMLUtils.getFromXMLStreamReader(XMLUtils.getFromString(xml)));
    }

    @Test(expected = XMLUtilsException.class)
    public void missingFileIsWrapped() throws Exception {
        XMLUtils.loadFile(new File(folder.getRoot(), "missing.xml").getPath());
    }

    @Test(expected = XMLUtilsException.class)
    public void missingResourceIsWrapped() throws Exception {
        XMLUtils.loadResource("missing.xml");
    }

    @Test(expected = XMLUtilsException.class)
    public void malformedXmlIsWrapped() throws Exception {
        XMLUtils.getFromXMLStreamReader(XMLUtils.getFromString("<doc><name></doc>"));
    }

    @Test
    public void externalEntitiesAreNotResolvedButInternalOnesAre() throws Exception {
        File secret = write("secret.txt", "secret".getBytes("UTF-8"));
        // The internal entity expands to inner, while the external one, which points at the temp
        // file, comes back as an empty element, so the file's text never appears.
        String xml = "<!DOCTYPE doc [<!ENTITY in \"inner\"><!ENTITY ext SYSTEM \"" + secret.toURI() + "\">]>"
                + "<doc><a>&in;</a><b>&ext;</b></doc>";
        assertEquals(DECLARATION + "<doc><a>inner</a><b/></doc>",
                XMLUtils.getFromXMLStreamReader(XMLUtils.getFromString(xml)));
    }

    private File write(String name, byte[] content) throws IOException {
        File file = folder.newFile(name);
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content);
        } finally {
            out.close();
        }
        return file;
    }

    private static String firstChildText(XMLStreamReader reader) throws XMLStreamException {
        // The first nextTag reaches the root start tag and the second reaches its first child,
        // skipping whitespace and comments; getElementText then requires that child to contain
        // only text.
        reader.nextTag();
        reader.nextTag();
        return reader.getElementText();
    }
}
