package nlk.history;

import core.base.CoreWnd;
import core.util.EventSynchronizer;

import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;

/**
 * Shows the resource of a context object: its window is brought to the
 * front when it is still open, otherwise the resource is read again and
 * shown in a new window.
 */
public class WindowOpener {

	public WindowOpener(HistoryMod historyMod) {
		_module = historyMod;
	}

	/**
	 * Shows the resource of the context object (nothing for null).
	 */
	public void open(ContextObject contextObject) {
		if (contextObject == null || contextObject.getResourceInfo() == null) return;
		ResourceInfo resInfo = contextObject.getResourceInfo();

		// a window still open on the resource
		int ind = HistoryMod._goMenuIds.indexOf(resInfo.getResourceId());
		// _goMenuIds and _goMenuWindows are read by the same index. The bound check covers vectors
		// of different lengths.
		if (ind >= 0 && ind < HistoryMod._goMenuWindows.size()
				&& HistoryMod._goMenuWindows.elementAt(ind) instanceof CoreWnd) {
			CoreWnd wnd = (CoreWnd)HistoryMod._goMenuWindows.elementAt(ind);
			// A window that is no longer showing is not reused; the resource is read and shown
			// again.
			if (wnd.isShowing()) {
				wnd.toFront();
				return;
			}
		}

		// read it again and show it
		try {
			EventSynchronizer s = new EventSynchronizer(_module._core, _module);
			// its principal part, as the Views window reads it (a null part is the whole stored file)
			s.addEventToPost(new GetResourceReaderEvt(_module, resInfo.getCachedServerId(),
					resInfo.getCachedProjectId(), resInfo.getResourceId(), "", "guest", "guest", null));
			s.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			s.setNrExpectedReplies(1);
			s.setTimeout(-1);
			s.go(0, 17);
			GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt)s.getReplyEvent();
			// With no reply nothing is shown and nothing is logged.
			if (rep == null) return;
			// The reader's failure goes to the catch below, which only logs it, so the caller
			// never sees it.
			if (rep._exception != null) throw rep._exception;

			ShowResourceInWnd_ResReaderEvt showEvt = new ShowResourceInWnd_ResReaderEvt(_module);
			showEvt.resReader = rep._resourceReader;
			// The new window is made by whoever handles the posted event, not here.
			_module._core.postModuleEvt(showEvt);
		} catch (Exception e) {
			System.out.println("WindowOpener: cannot open " + resInfo.getResourceName());
			e.printStackTrace();
		}
	}

	private HistoryMod _module;
}
