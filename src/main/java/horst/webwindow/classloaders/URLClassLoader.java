package horst.webwindow.classloaders;

import horst.webwindow.UtilBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
The URL class loader gets the classes from a URL.
Class names are still specified in a package syntax (e.g. img.Bird becomes img/Bird.class).
It can also load jar files by using the loadJAR method.
*/
public class URLClassLoader  extends java.lang.ClassLoader
{
    private Hashtable  classCache = new Hashtable();    // Holds the already loaded classes for reuse
    private String     urlString;                       // The URL where we get the class files from
    private char       replacementChar;                 // The char becoming inserted instead of '.'
    private boolean    loadingJar;                      // True, if a jar file has to be loaded


    /**
    Given a classname, it formats it in the correct format, substituting replacementChar
    for  file separator char into file name
    */
    protected String formatClassName(String name)
    {
        if (replacementChar==(char)0)
            return name.replace('.', '/') + ".class";
        else
            return name.replace('.', replacementChar) + ".class";
    }


    /**
    Foreman load class function, simple call loadClass with resolve==true
    */
    public Class loadClass(String name)
        throws ClassNotFoundException
    {
        return loadClass(name, true);
    }


    /**
    The foreman function of the URL Class Loader. This function will first check if
    the class has been previously loaded and cached. If not, it calls findSystemClass()
    to let the system load it. If that fails, the class bytes are loaded from the URL
    and defined here.
    */
    public synchronized  Class loadClass(String name, boolean resolve)
        throws ClassNotFoundException
    {
        // First time to load this class?
        Class  c = (Class)classCache.get(name);
        if ( c != null )
            return c;  // No, return it

        // The class was not previous loaded by us.
        // findSystemClass() first trys loading from the class path (as specified with java -cp)
        // Also the parent is looking first in java/lang and other core packages so the user
        // cannot override the java.lang.Object, String etc..
        try
        {
            return super.findSystemClass(name);
        }
        catch (ClassNotFoundException e)
        {
            // still not found, load it manually here
            byte[]  b = loadClassBytes(name);

            if (b == null) throw new ClassNotFoundException();

            try
            {
                c = defineClass(null, b, 0, b.length);

                if (c == null)
                    throw new ClassFormatError();
            }
            catch (Exception exc)
            {
                throw new ClassFormatError();
            }

            if (resolve)
                resolveClass(c);

            classCache.put(name, c);        // Cache for later use
            return c;
        }
    }


    /**
    Loads one class byte stream from a URL and returns it
    @param  className - name of the class
    */
    protected byte[] loadClassBytes(String className)
    {
        className  = formatClassName(className);

        if (loadingJar)  // requested class is in a jar?
            return readJarEntry(className);

        try
        {
            URL url = new URL(urlString+"/"+className);
            URLConnection urlConn = url.openConnection();
            InputStream in        = urlConn.getInputStream();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();   // stream where we put the bytes in
            byte[] buf = new byte[4096];
            int count;

            try
            {
                // Read until the end of the stream, since some InputStream don't return all the data in one shot
                while ((count = in.read(buf, 0, buf.length)) != -1)
                    bos.write(buf, 0, count);
            }
            catch (IOException e)
            {
                UtilBase.debugOut("URLClassLoader :" + e.getMessage());
                in.close();
                return null;    // a class read in part is no class
            }

            in.close();
            return bos.toByteArray();
        }
        catch (Exception e)
        {
            System.out.print("### URLClassLoader.loadClassBytes() - Exception:");
            e.printStackTrace();
            return null;
        }
    }


    public synchronized void loadJAR(String urlPath, String jarFilename) throws Exception
    {
        loadingJar = true;

        String SEP = "/";
        URL url;

        if (urlPath.endsWith(SEP))
            urlPath = urlPath + jarFilename;
        else
            urlPath = urlPath + SEP + jarFilename;

        setURLString(urlPath);  // for later re-loading of the jar
        // urlPath now contains the complete URL with jar filename
        url = UtilBase.getURL(urlPath);

        if (url != null)
        {
            try (ZipInputStream zin = new ZipInputStream(url.openStream()))
            {
                ZipEntry       zent;

                while ((zent = zin.getNextEntry()) != null)
                {
                    String name = zent.getName();

                    if ( name.endsWith(".class") )
                    {
                        // It is a java class; its name takes dots for the entry's slashes, as loadClass is given it
                        String className = name.substring(0, name.length()-".class".length() ).replace('/', '.');

                        // Skip classes already loaded by us
                        Class  c = (Class)classCache.get(className);
                        if ( c != null )
                            continue;

                        try
                        {
                            super.findSystemClass(className);  // Let core classes to be loaded from the core

                            // Found in core
                        }
                        catch (java.lang.ClassNotFoundException e)
                        {
                            // Not found in core, load it from the supplied URL
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            int nextByte;

                            while ( (nextByte = zin.read()) >= 0 )
                                bos.write( nextByte );

                            byte[] byteArr = bos.toByteArray();   // get the unzipped the class bytes

                            c = defineClass(className, byteArr, 0, byteArr.length);
                            if (c != null)
                                classCache.put(className, c);    // Put class into cache
                        }
                    }
                }
            }
            catch(ZipException ze)
            {
                System.out.println("ZipException!");
            }
            catch(IOException ex)
            {
                UtilBase.debugOut("IOException!");
            }
        }

        loadingJar = false;  // we reset the parameter for later call on loadClassBytes
    }


    byte[] readJarEntry(String name)
    {
        byte[] b = null;    // no class: loadClass throws ClassNotFoundException

        try (ZipInputStream zin = new ZipInputStream(UtilBase.getURL(urlString).openStream()))
        {
            ZipEntry zent;

            while ((zent = zin.getNextEntry()) != null)
            {
                String zipname = zent.getName();

                if (zipname.equalsIgnoreCase(name))
                {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int nextByte;

                    while ( (nextByte = zin.read()) >= 0 )
                        bos.write( nextByte );

                    b = bos.toByteArray();
                    break;
                }
            }
        }
        catch(ZipException ze)
        {
            UtilBase.debugOut("readJAREntry ZipException!");
        }
        catch(IOException ex)
        {
            UtilBase.debugOut("readJAREntry IOException!");
        }

        return b;
    }


    /**
    Sets the char value to replace the '.' separator char with in class names
    @param c - new char value
    */
    public void setClassNameReplacementChar(char c)
    {
        replacementChar = c;
    }


    /**
    Sets the URL from where class files are loaded.
    */
    public void setURLString(String url)
    {
        urlString = url;
    }

}
