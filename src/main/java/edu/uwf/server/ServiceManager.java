package edu.uwf.server;

import edu.uwf.io.CommHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Offers a set of named services. Services are added directly or loaded
 * from a services jar; each connection names the service it wants and is
 * then handed to it.
 */
public abstract class ServiceManager
{
    /**
     * Adds the service (after initializing it) under its service name.
     * Returns false when the service refused to initialize.
     */
    public synchronized boolean addService(Service service)
    {
        if (service == null)
            throw new NullPointerException("service");
        // The manager is set first so initService can reach it.
        service.setServiceManager(this);
        if (!service.initService()) {
            System.out.println("ServiceManager::addService: service "
                + service.getServiceName() + " failed to initialize.");
            return false;
        }
        // A service with the same name replaces the earlier one. A null name makes Hashtable throw
        // NullPointerException.
        _services.put(service.getServiceName(), service);
        return true;
    }

    public synchronized Service getService(String name)
    {
        // The guard is needed because Hashtable.get throws on a null key.
        return (name == null ? null : (Service)_services.get(name));
    }

    public synchronized void removeService(String name)
    {
        _services.remove(name);
    }

    /** Returns the names of all services offered. */
    public synchronized Vector getNamesOfAllServices()
    {
        Vector v = new Vector();
        Enumeration e = _services.keys();
        while (e.hasMoreElements())
            v.addElement(e.nextElement());
        return v;
    }

    /**
     * Loads the services found in the named jar. The jar is looked for in
     * the working directory, the current directory and beside the classes
     * of the program. Its manifest may list the service classes in a
     * "Services" attribute (separated by blanks); otherwise every class in
     * the jar that extends Service is loaded. A missing jar loads nothing.
     */
    public static void loadServices(ServiceManager sm, String jarName)
    {
        String am = "ServiceManager::loadServices: ";
        File jar = findJar(sm, jarName);
        if (jar == null) {
            System.out.println(am + "No services jar " + jarName + " was found; no extra services loaded.");
            return;
        }
        JarFile jf = null;
        try {
            jf = new JarFile(jar);
            Vector classNames = new Vector();
            String listed = null;
            // A "Services" list in the manifest wins; the jar is scanned only when there is none.
            if (jf.getManifest() != null)
                listed = jf.getManifest().getMainAttributes().getValue(new Attributes.Name("Services"));
            if (listed != null) {
                String[] names = listed.trim().split("\\s+");
                for (int i = 0; i < names.length; i++)
                    if (names[i].length() > 0)
                        classNames.addElement(names[i]);
            } else {
                Enumeration e = jf.entries();
                while (e.hasMoreElements()) {
                    JarEntry entry = (JarEntry)e.nextElement();
                    String n = entry.getName();
                    // Classes whose names contain '$' are skipped. 6 is the length of ".class", so
                    // "a/b/Foo.class" becomes "a.b.Foo".
                    if (n.endsWith(".class") && n.indexOf('$') < 0)
                        classNames.addElement(n.substring(0, n.length() - 6).replace('/', '.'));
                }
            }
            // The parent is the loader of ServiceManager, so the jar's classes see the same
            // Service class and isAssignableFrom works.
            ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() },
                                                    ServiceManager.class.getClassLoader());
            for (int i = 0; i < classNames.size(); i++) {
                String cn = (String)classNames.elementAt(i);
                try {
                    // Classes are loaded without initializing, so static code of classes that
                    // aren't services never runs.
                    Class c = Class.forName(cn, false, loader);
                    if (!Service.class.isAssignableFrom(c)
                        || java.lang.reflect.Modifier.isAbstract(c.getModifiers()))
                        continue;
                    // Each class needs a no-argument constructor. A class that fails is reported
                    // and skipped without stopping the others.
                    Service s = (Service)c.getDeclaredConstructor().newInstance();
                    if (sm.addService(s))
                        System.out.println(am + "Loaded service " + s.getServiceName() + " from " + jar);
                } catch (Throwable t) {
                    System.out.println(am + "Could not load service class " + cn + ": " + t);
                }
            }
        } catch (IOException ioe) {
            System.out.println(am + "Could not read services jar " + jar + ": " + ioe);
        } finally {
            // Any error while closing is ignored.
            try { jf.close(); } catch (Exception e) {}
        }
    }

    private static File findJar(ServiceManager sm, String jarName)
    {
        // The order is the services directory, the working directory, then the folder holding the
        // program's classes or jar. The first existing file wins.
        Vector dirs = new Vector();
        String wd = sm.getServicesDirectory();
        if (wd != null)
            dirs.addElement(wd);
        dirs.addElement(System.getProperty("user.dir"));
        try {
            URL u = ServiceManager.class.getProtectionDomain().getCodeSource().getLocation();
            File f = new File(u.toURI());
            dirs.addElement(f.isDirectory() ? f.getPath() : f.getParent());
        } catch (Throwable t) {}
        for (int i = 0; i < dirs.size(); i++) {
            File f = new File((String)dirs.elementAt(i), jarName);
            if (f.isFile())
                return f;
        }
        return null;
    }

    /**
     * The folder where services jars are looked for first; by default none.
     */
    protected String getServicesDirectory()
    {
        return null;
    }

    /**
     * Serves one connection: reads the name of the wanted service and hands
     * the connection to it. Returns false when no such service exists.
     */
    public boolean dispatch(CommHelper helper, boolean isCaller) throws IOException
    {
        // The tag is the first thing the client writes, before any object.
        String tag = helper.readTag();
        Service s = getService(tag);
        if (s == null) {
            System.out.println("ServiceManager::dispatch: no service named " + tag);
            // The client gets an exception object as its answer, which RequestSender throws as a
            // GenericXcp.
            helper.writeObject(new IOException("No service named " + tag));
            return false;
        }
        s.handleRequest(helper, isCaller);
        return true;
    }

    /**
     * True when the message for the given service may be sent again when the
     * first attempt failed without an answer. None is by default.
     */
    public boolean isRepeatableRequest(String remote_tag, Serializable message)
    {
        // Returning false means a failed request is never sent again.
        return false;
    }

    protected Hashtable _services = new Hashtable();
}
