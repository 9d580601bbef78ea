/*
 * Turns XML from a filesystem path, a classpath resource or an in-memory string into a StAX
 * XMLStreamReader, and serializes such a reader back into a string. Each loader builds its own
 * XMLInputFactory with external entity support switched off, and wraps parser and I/O failures in
 * XMLUtilsException. The serializer first sets a JVM-wide system property naming the JDK's
 * internal XSLTC factory, so every later TransformerFactory.newInstance call in the process picks
 * that factory too.
 */
package org.mule.tools.devkit.ctf.utils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stax.StAXSource;
import javax.xml.transform.stream.StreamResult;

import org.mule.tools.devkit.ctf.exceptions.XMLUtilsException;

public final class XMLUtils {
    /**
     * Fully qualified class name of the JDK-bundled transformer factory, written into the
     * javax.xml.transform.TransformerFactory system property by getFromXMLStreamReader.
     */
    private static final String TRANSFORMER_FACTORY_JDK5 = "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl";

    private XMLUtils() {
    };

    /**
     * Both a missing file and a parser setup failure reach the caller as XMLUtilsException.
     */
    public static XMLStreamReader loadFile(String pathToFile) throws XMLUtilsException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Do not resolve external entities
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLStreamReader ret = null;
        try {
            InputStream is = new FileInputStream(pathToFile);
            ret = factory.createXMLStreamReader(is);
        } catch (XMLStreamException e) {
            throw new XMLUtilsException(e);
        } catch (FileNotFoundException e) {
            throw new XMLUtilsException(e);
        }
        return ret;
    }

    public static XMLStreamReader loadResource(String resourceName) throws XMLUtilsException {
        // The name is resolved against the current thread's context class loader, so it is a
        // classpath-relative path; a null URL means no such resource.
        URL file = Thread.currentThread().getContextClassLoader().getResource(resourceName);
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Do not resolve external entities
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLStreamReader ret = null;
        try {
            if (file == null) {
                // Thrown inside the try so the IOException branch wraps it like any other read
                // failure.
                throw new FileNotFoundException(resourceName);
            }
            InputStream is = file.openStream();
            ret = factory.createXMLStreamReader(is);
        } catch (XMLStreamException e) {
            throw new XMLUtilsException(e);
        } catch (IOException e) {
            throw new XMLUtilsException(e);
        }
        return ret;
    }

    /**
     * A null source makes the StringReader constructor throw NullPointerException, which is not
     * wrapped.
     */
    public static XMLStreamReader getFromString(String source) throws XMLUtilsException {
        Reader reader = new StringReader(source);

        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Do not resolve external entities
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLStreamReader ret = null;
        try {
            ret = factory.createXMLStreamReader(reader);
        } catch (XMLStreamException e) {
            throw new XMLUtilsException(e);
        }
        return ret;
    }

    public static String getFromXMLStreamReader(XMLStreamReader source) throws XMLUtilsException {
        String ret = null;

        // Setting system property so as to use JDK5 (only) transformer
        // (TransformerFactory -> Source -> StreamResult -> StringWriter)
        System.setProperty("javax.xml.transform.TransformerFactory", TRANSFORMER_FACTORY_JDK5);

        try {
            // With no stylesheet this is an identity transform, copying the StAX events unchanged
            // into the writer as text.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();

            StringWriter stringWriter = new StringWriter();

            // StAXSource accepts the reader only when it is at START_DOCUMENT or START_ELEMENT,
            // otherwise it throws IllegalStateException.
            transformer.transform(new StAXSource(source), new StreamResult(stringWriter));

            ret = stringWriter.toString();
        } catch (TransformerConfigurationException e) {
            throw new XMLUtilsException(e);
        } catch (TransformerFactoryConfigurationError e) {
            throw new XMLUtilsException(e);
        } catch (TransformerException e) {
            throw new XMLUtilsException(e);
        }

        return ret;
    }
}
