/*
 * Runs the resource viewer factory inside a Core that also loads the default viewers' module and
 * has GenericResWnd registered as a window type; one Core serves both tests. show posts a
 * URL-and-ResourceInfo request and waits for the ResourceWndShownEvt reply, and find walks the AWT
 * component tree of the window's view. The first test writes a 40 by 30 PNG and checks the
 * window's type, resource name and image width. The second sends a request with a null reader and
 * expects an InvalidParameterXcp with no window.
 */
package nlk.resourceViewerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.IdleModule;
import core.base.CoreView;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.imageio.ImageIO;

import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_URL_ResInfoEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.resourceViewers.GenericResWnd;
import nlk.resourceViewers.imageViewer.ImageViewerComponent;
import nlk.util.CMapSettings;
import nlk.util.MIMETypeFileInfoMapper;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The resource viewer factory as the program joins it: the Core loads it with the default
 * viewers' module, which registers its viewers with it; a module then asks it to show an image
 * in a window, and sends a request without the resource's reader.
 */
public class ResourceViewerFactoryModTest
{
	private static Core _core;
	private static Module _me;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		// createTempFile, then delete, then mkdirs turns a unique temporary name into a fresh
		// empty directory.
		File dir = File.createTempFile("rvftest", "");
		dir.delete();
		dir.mkdirs();
		// Points the program's working directory into the test folder before the settings are
		// fetched.
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		_core = new Core();
		_core.setAppSettings(CMapSettings.getCMapSettings());
		// The image test expects its viewer inside a GenericResWnd, so the Core must know that
		// window type.
		_core.registerWndType(GenericResWnd.class);
		Vector modules = new Vector();
		modules.addElement("nlk.resourceViewerFactory.ResourceViewerFactoryMod");
		modules.addElement("nlk.resourceViewers.DefaultResourceViewerMod");
		_core.loadModules(modules);
		_me = new IdleModule("ResourceViewerFactoryModTest");
	}

	private static ResourceWndShownEvt show(File f, MIMEType mt) throws Exception
	{
		ShowResourceInWnd_URL_ResInfoEvt evt = new ShowResourceInWnd_URL_ResInfoEvt(_me);
		evt.url = f.toURI().toURL();
		evt.resInfo = new ResourceInfo(f.getName(), "", "me", "me", mt);
		// The window is built but left hidden; the test inspects its components without showing
		// it.
		evt._bSetVisible = false;
		// Posts evt as _me and blocks until the matching ResourceWndShownEvt comes back, then
		// returns that reply.
		EventSynchronizer es = new EventSynchronizer(_core, _me, evt, new ResourceWndShownEvt(), 30, 1);
		es.go(0L, 17);
		return (ResourceWndShownEvt)es.getReplyEvent();
	}

	/**
	 * Depth-first search that checks c itself, then each child of a Container in order, and
	 * returns the first instance of k; it returns null when nothing matches, and non-containers
	 * end the descent.
	 */
	private static Component find(Component c, Class k)
	{
		if (k.isInstance(c))
			return c;
		if (c instanceof java.awt.Container) {
			Component[] cs = ((java.awt.Container)c).getComponents();
			for (int i = 0; i < cs.length; i++) {
				Component f = find(cs[i], k);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	@Test
	public void imageIsShownInAResourceWindowByTheRegisteredViewer() throws Exception
	{
		File png = File.createTempFile("picture", ".png");
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(img, "png", png);

		// typed as the program types a PNG file
		ResourceWndShownEvt rep = show(png, MIMETypeFileInfoMapper.getMIMEType(png));
		assertNull(rep._xcp);
		assertTrue(rep.resWnd instanceof GenericResWnd);
		assertEquals(png.getName(), rep.resWnd.getResourceInfo().getResourceName());
		CoreView view = rep.resWnd.getView(GenericResWnd.MAIN_VIEW);
		ImageViewerComponent c = (ImageViewerComponent)find(view, ImageViewerComponent.class);
		assertNotNull(c);
		// Width 40 matches the image written above, which shows that the viewer loaded this file.
		assertEquals(40, c.getImage().getWidth(null));
		// Destroys the window so that it does not outlive the test in the shared Core.
		_core.destroyWnd(rep.resWnd);
	}

	@Test
	public void requestWithoutReaderIsAnsweredWithTheError() throws Exception
	{
		ShowResourceInWnd_ResReaderEvt evt = new ShowResourceInWnd_ResReaderEvt(_me);
		// Without a reader the factory has nothing to show, so its reply carries the error and a
		// null window.
		evt.resReader = null;
		EventSynchronizer es = new EventSynchronizer(_core, _me, evt, new ResourceWndShownEvt(), 30, 1);
		es.go(0L, 17);
		ResourceWndShownEvt rep = (ResourceWndShownEvt)es.getReplyEvent();
		assertNull(rep.resWnd);
		assertTrue(rep._xcp instanceof InvalidParameterXcp);
	}
}
