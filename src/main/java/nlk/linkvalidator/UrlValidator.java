package nlk.linkvalidator;

import core.base.Core;
import core.util.EventSynchronizer;

import edu.uwf.net.proxy.URLProxyConn;
import edu.uwf.utils.logger.LogAdmin;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;

import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;

/**
 * Worker thread that takes links from the shared LinksWorkShop and reports unreachable URLs back
 * to it. Exactly one of the validators sharing a workshop should be created as the last one.
 */
public class UrlValidator extends Thread {
	// fields
	protected LinksWorkShop _linksWorkShop;
	private LinkValidatorMod _mod;

	private Core _core;
	private boolean _end;
	private boolean _urlEnd = false;
	private boolean _iAmTheLastOne;

	// ////////
	// constructor
	/**
	 * 
	 * @param linksWorkShop
	 *            LinksWorkShop
	 * @param mod
	 *            LinkValidatorMod
	 * @param core
	 *            Core
	 * @param iAmTheLastOne
	 *            boolean
	 */
	public UrlValidator(LinksWorkShop linksWorkShop, LinkValidatorMod mod, Core core, boolean iAmTheLastOne) {
		super();

		_linksWorkShop = linksWorkShop;
		_core = core;
		_mod = mod;
		_iAmTheLastOne = iAmTheLastOne;

		this.setName("LinksUrlChecker");
	}

	// //////
	// PROTECTED
	// Methods
	/**
	 * inherited from the superclass checks the integrety of the ULRs inside the
	 * resource links.
	 */
	@Override
	public void run() {
		// getUrltoCheck may return null. The loop then only re-reads the end flag, so it stops
		// only on cancel or when the workshop reports no more URLs.
		while (!_urlEnd && !_linksWorkShop.isCaneled()) {
			try {
				ResourceLinkBuilder rlBuilder = _linksWorkShop
						.getUrltoCheck();
				if (rlBuilder != null) { // process cmap
					LogAdmin.println("Validating url: "
							+ rlBuilder.getResourceLinkLabel() + " on Map: "
							+ rlBuilder.getCmapName(), 1);
					GetResourceReaderEvt evt = new GetResourceReaderEvt(_mod,
							rlBuilder.getResRefServerId(), rlBuilder
									.getResRefProjectId(), rlBuilder
									.getResRefResId(), "guest", "guest", null);

					EventSynchronizer sync = new EventSynchronizer(_core, _mod);
					sync.addEventToPost(evt);

					sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
					sync.setNrExpectedReplies(1);
					sync.setTimeout(-1);

					sync.go(0L, 17);

					GetResourceReaderRepEvt reply = (GetResourceReaderRepEvt) sync
							.getReplyEvent();

					// If the reader cannot be fetched, the link is skipped rather than reported as
					// broken.
					if (reply != null && reply._exception == null) {
						// check link
						String problem = checkURL(reply._resourceReader.getURLToResource());
						if (problem != null) { // report the broken url
							Object data[] = LinkValidator.getVectorData(1000, problem, rlBuilder);
							_linksWorkShop.putResourceToFix(data);
							data = null;
						}
					}
				}
			} catch (Exception ex) {
				// A failure on one link is logged and the loop goes on to the next.
				ex.printStackTrace();
			}
			_urlEnd = _linksWorkShop.endGettingUlrsToValidate(); // stop when no
															// more urls come

		} // end while

		// the last UrlValidator should set the _linksWorkShop.endSavingMaps flag
		// to true to let the last SaveMapThread know it is its time to
		// finish
		if (_iAmTheLastOne) {

			// Only the last validator signals the end of saving. Every validator signals the end
			// of putting resources to fix.
			_linksWorkShop.setEndSavingMaps();
			
		}

		_linksWorkShop.setEndPuttingResourcesToFix();

	} // end run

	/**
	 * Checks if an Url is correct.
	 * 
	 * @param url
	 *            URL
	 * @return the reason the url is invalid, or null if it is valid
	 */
	protected static String checkURL(URL url) {
		// The resource at url is read as text, and its first line is taken as the real web
		// address. That address is opened through the proxy and its HTTP status is tested. An
		// empty resource gives a null line, and new URL(null) throws MalformedURLException. The
		// catches list IOException subclasses before IOException so that each keeps its own
		// reason.
		String reason = null;
		HttpURLConnection urlCon = null;
		BufferedReader in = null;
		try {
			InputStream is = url.openStream();
			in = new BufferedReader(new InputStreamReader(is));
			String line;
			line = in.readLine();
			urlCon = (HttpURLConnection) URLProxyConn
					.openConnection(new URL(line));
			String response = String.valueOf(urlCon.getResponseCode());
			// For example, status 404 becomes "404", which starts with "4".
			if (response.startsWith("4") || response.startsWith("5"))
				reason = "invalid web page"; // client and server error

		} catch (MalformedURLException e) {
			reason = "Malformed URL";
		} catch (UnknownHostException e) {
			reason = "The server could be down or it's not responding";
		} catch (NoRouteToHostException e) {
			reason = "No route to host";
		} catch (FileNotFoundException e) {
			reason = "File not found";
		} catch (IOException e) {
			reason = "Input error";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore close failure
				}
			}
			if (urlCon != null)
				urlCon.disconnect();
		}

		return reason;
	}

} // end UrlValidator
