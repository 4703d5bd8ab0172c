// Stands in for the knowledge soup service ("SoupService") of the outside Cmap server: it keeps the soups of a store.
package stubs.soup;

import edu.uwf.exception.GenericXcp;
import edu.uwf.io.CommHelper;
import edu.uwf.server.Service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.Soup;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.exception.soup.SoupXcp;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.resio.WriteManager;
import nlk.resio.WriteToken;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.SoupClientInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupModificationConfirmation;
import nlk.soup.common.SoupProposition;

/**
 * Answers each SoupServiceEvt with a SoupServiceRepEvt: the modifications are applied, in order,
 * to the soup stored in the store (the Soup resource is read, changed and written back), each
 * with its confirmation. The changes others must see (published claims, users, threads...) go to
 * the soup's modification history, kept in the folder "soups" of the server's working directory.
 */
public class SoupService extends Service
{
	public String getServiceName()
	{
		return SoupServiceEvt.SERVICE_NAME;
	}

	public String getServiceType()
	{
		return null;
	}

	public Hashtable getAttributes()
	{
		return null;
	}

	public void handleRequest(CommHelper helper, boolean isCaller)
	{
		try
		{
			helper.writeObject(answer((SoupServiceEvt)helper.readObject()));
		}
		catch (Exception e)
		{
			System.out.println("SoupService::handleRequest: " + e);
		}
	}

	synchronized SoupServiceRepEvt answer(SoupServiceEvt evt)
	{
		SoupServiceRepEvt rep = new SoupServiceRepEvt();
		try
		{
			PrivServer ps = PrivServer.getPrivServer();
			ObjectId folderId = ProjectManager.getParentId(evt._soupResId);
			ResourceInfo ri = ps.getResourceInfo(folderId, evt._soupResId);
			Soup soup;
			try
			{
				soup = (Soup)ps.getResourceReader(folderId, evt._soupResId).readResource();
			}
			catch (Exception e)
			{
				throw new SoupXcp(22, e);
			}
			File historyFile = file(evt._soupResId);
			Vector history = historyFile.exists() ? (Vector)read(historyFile) : new Vector();
			int before = history.size();
			boolean changed = false;
			for (int i = 0; i < evt._modifications.size(); i++)
			{
				SoupModification m = (SoupModification)evt._modifications.elementAt(i);
				SoupModificationConfirmation smc = new SoupModificationConfirmation(m.getServiceFunction());
				try
				{
					changed |= apply(soup, ri, history, evt, m, smc);
				}
				catch (GenericXcp x)
				{
					smc._exception = x;
				}
				if (i == 0)
					rep._defaultModificationConfirmation = smc;
				rep._modificationConfirmations.put(new Integer(m.getSequenceNumber()), smc);
			}
			for (int i = before; i < history.size(); i++)
				soup.incrementSoupModificationHistorySize();
			if (changed || history.size() > before)
			{
				WriteToken token = WriteManager.beginReplacingResource(ri, folderId, evt._soupResId);
				WriteManager.writePart(token, "cmap", ri.getResourceMIMETypeRef().toString(), soup);
				WriteManager.doneWritingResource(token, new Hashtable());
				write(history, historyFile);
			}
		}
		catch (GenericXcp x)
		{
			rep._exception = x;
		}
		catch (Exception e)
		{
			rep._exception = new SoupXcp(22, e);
		}
		return rep;
	}

	/** Applies one modification; @return true when it changed the soup without a history entry. */
	private boolean apply(Soup soup, ResourceInfo ri, Vector history, SoupServiceEvt evt, SoupModification m,
	                      SoupModificationConfirmation smc) throws Exception
	{
		String f = m.getServiceFunction();
		ObjectId cmap = m.getCmapResId() != null ? m.getCmapResId() : evt._cmapResId;
		String userid = evt._soupUser == null ? "" : evt._soupUser.getPublicInfo().getUserid();
		if (SoupModification.JOIN_CMAP.equals(f))
		{
			// a new soup is stored without owner: the user it names as its creator becomes its owner
			if (soup.getSoupOwnerUser() == null && evt._soupUser != null
			    && evt._soupUser.getPublicInfo().getUsername().equalsIgnoreCase(ri.getResourceCreator()))
				soup.setSoupOwnerUser(evt._soupUser);
			if (!soup.allowNonMembersToJoin() && !soup.isUserPermanentMember(userid)
			    && soup.getVisitingContributorUserids().indexOf(userid) < 0
			    && (soup.getSoupOwnerUser() == null
			        || !userid.equalsIgnoreCase(soup.getSoupOwnerUser().getPublicInfo().getUserid())))
				throw new SoupXcp(2, userid);
			soup.addJoinedCmap(userid, evt._cmapResId);
			// the propositions the map has when it joins are published as the later ones are
			publishClaims(soup, history, evt, propositions(evt._cmapResId));
			smc.setSoupClientInfo(new SoupClientInfo(soup.getSoupInfo(), history.size()));
			return true;
		}
		if (SoupModification.GET_SOUP_MODIFICATION_HISTORY.equals(f))
		{
			if (m.getNumber() > history.size())
				smc.setSoupClientInfo(new SoupClientInfo(soup.getSoupInfo(), history.size()));
			else
				smc.setHistory(new Vector(history.subList(Math.max(0, m.getNumber()), history.size())));
			return false;
		}
		if (SoupModification.GET_ACTUAL_DAYS_UNTIL_SOUP_EXPIRES.equals(f))
		{
			long days = ri.getTimeResourceAddedRef() == null ? 0
				: (System.currentTimeMillis() - ri.getTimeResourceAddedRef().getTime()) / 86400000L;
			smc.setDaysUntilSoupExpires(soup.isSoupSetToExpire()
				? (int)Math.max(0, soup.getDaysUntilSoupExpires() - days) : -1);
			return false;
		}
		if (SoupModification.JOIN_COPIED_CMAP.equals(f) || SoupModification.ADJUST_PUBLISHED_CLAIMS.equals(f))
		{
			if (SoupModification.JOIN_COPIED_CMAP.equals(f))
				soup.addJoinedCmap(userid, evt._cmapResId);
			else
			{
				soup.unpublishCmapsClaims(evt._cmapResId);
				SoupModification u = new SoupModification();
				u.setUnpublishCmapsClaimsModification(evt._cmapResId);
				record(history, u, evt);
			}
			publishClaims(soup, history, evt, m.getClaims() == null ? new Vector() : m.getClaims());
			return true;
		}
		if (SoupModification.WITHDRAW_CMAP.equals(f))
		{
			if (!soup.retainWithdrawnCmapsClaims())
				soup.unpublishCmapsClaims(cmap);
		}
		else if (SoupModification.PUBLISH_CLAIM.equals(f))
			soup.publishClaim(m.getClaim(), evt._soupUser, cmap);
		else if (SoupModification.UNPUBLISH_CLAIM.equals(f))
			soup.unpublishClaim(m.getClaim(), evt._soupUser, cmap);
		else if (SoupModification.UNPUBLISH_CMAPS_CLAIMS.equals(f))
			soup.unpublishCmapsClaims(cmap);
		else if (SoupModification.REMOVE_CLAIM.equals(f))
		{
			PublishedSoupClaim psc = soup.getSoupInfo().removeClaim(m.getClaim());
			if (psc != null)
				smc.setSoupDTInfoToDelete(psc.getDTInfo());
		}
		else if (SoupModification.ADD_DISCUSSION_THREAD.equals(f))
			soup.getSoupInfo().addDiscussionThread(m.getDTInfo(), m.getClaim());
		else if (SoupModification.REMOVE_DISCUSSION_THREAD.equals(f))
			smc.setSoupDTInfoToDelete(soup.getSoupInfo().removeDiscussionThread(m.getClaim()));
		else if (SoupModification.ADD_USER.equals(f))
			soup.addUser(m.getUserid(), m.getFlag());
		else if (SoupModification.REMOVE_USER.equals(f))
			soup.removeUser(m.getUserid(), m.getFlag());
		else if (SoupModification.CHANGE_USER_TYPE.equals(f))
			soup.changeUserType(m.getUserid(), m.getFlag());
		else if (SoupModification.RENAME_SOUP.equals(f))
			ri.setResourceName(m.getText());
		else if (SoupModification.MODIFY_SOUP_DESCRIPTION.equals(f))
			ri.setResourceDescription(m.getText());
		else if (SoupModification.CHANGE_DAYS_UNTIL_SOUP_EXPIRES.equals(f))
			soup.setDaysUntilSoupExpires(m.getNumber());
		else if (SoupModification.CHANGE_NON_MEMBERS_JOIN_PERMISSION.equals(f))
			soup.changeNonMemberJoinPermission(m.getFlag());
		else if (SoupModification.CHANGE_RETAIN_WITHDRAWN_CMAPS_CLAIMS_FLAG.equals(f))
			soup.changeRetainWithdrawnCmapsClaimsPermission(m.getFlag());
		else if (SoupModification.CHANGE_ANONYMOUS_PARTICIPATION_PERMISSION.equals(f))
			soup.changeAnonymousParticipationPermission(m.getFlag());
		else if (SoupModification.CHANGE_USERS_UNPUBLISH_CLAIMS_PERMISSION.equals(f))
			soup.changeUserUnpublishClaimsPermission(m.getFlag());
		else if (SoupModification.CHANGE_SOUP_FILTER_TYPE.equals(f))
			soup.getSoupInfo().setSoupFilter(m.getFilter());
		else
			throw new SoupXcp(28, f);
		if (m.getCmapResId() == null)
			m.setCmapResId(evt._cmapResId);
		record(history, m, evt);
		return true;
	}

	/** Publishes the claims (SoupPropositions) from the map of the request, each new one recorded. */
	private static void publishClaims(Soup soup, Vector history, SoupServiceEvt evt, Vector claims)
	{
		for (int i = 0; i < claims.size(); i++)
		{
			SoupProposition p = (SoupProposition)claims.elementAt(i);
			if (soup.getSoupInfo().publishClaim(p, evt._soupUser.getPublicInfo(), evt._cmapResId))
			{
				SoupModification pm = new SoupModification();
				pm.setPublishClaimModification(p);
				pm.setCmapResId(evt._cmapResId);
				record(history, pm, evt);
			}
		}
	}

	/**
	 * The concept, linking phrase, concept triplets of the map as the store keeps it (as the client
	 * derives them); none when the map is not in the store.
	 */
	private static Vector propositions(ObjectId cmapResId) throws Exception
	{
		Vector claims = new Vector();
		ObjectId folderId = ProjectManager.getParentIdNoXcp(cmapResId);
		if (folderId == null)
			return claims;
		ConceptMap cmap = (ConceptMap)PrivServer.getPrivServer().getResourceReader(folderId, cmapResId).readResource();
		Vector conns = new Vector();
		for (Enumeration e = cmap.getConnectionRefs(); e.hasMoreElements();)
			conns.add(e.nextElement());
		for (int i = 0; i < conns.size(); i++)
		{
			Connection a = (Connection)conns.elementAt(i);
			if (!(a.getFirstNodeRef() instanceof Concept))
				continue;
			for (int j = 0; j < conns.size(); j++)
			{
				Connection b = (Connection)conns.elementAt(j);
				if (i != j && a.getSecondNodeRef().equals(b.getFirstNodeRef()))
					claims.add(new SoupProposition(a, b));
			}
		}
		return claims;
	}

	private static void record(Vector history, SoupModification m, SoupServiceEvt evt)
	{
		if (evt._soupUser != null)
			m.setPublisher(evt._soupUser.getPublicInfo());
		history.addElement(m);
	}

	private static File file(ObjectId soupResId)
	{
		File dir = new File(PrivServer.getWorkingDirectory(), "soups");
		dir.mkdirs();
		return new File(dir, soupResId.toString() + ".history");
	}

	private static Object read(File f) throws IOException, ClassNotFoundException
	{
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
		try
		{
			return in.readObject();
		}
		finally
		{
			in.close();
		}
	}

	private static void write(Vector history, File f) throws IOException
	{
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
		try
		{
			out.writeObject(history);
		}
		finally
		{
			out.close();
		}
	}
}
