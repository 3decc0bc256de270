package com.zenlano.rsl.business.clientsearch;

import com.zenlano.interfaces.HDateTime;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.rsl.db.lw.ReferralSourceDetailsJoin;
import com.zenlano.rsl.db.lw.ReferralSourceSummary;
import com.zenlano.rsl.db.query.ReferralSourceDetailsJoinQuery;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * ClientEpisodesDataModel serve as the data model for
 * <ul>
 * 	<li>Doing an episode search when some filters are available,</li>
 * 	<li>Caching the result for a particular client and provide an access.</li>
 * </ul>
 */
public class ClientEpisodesDataModel
{
	/**
	 * Cache of sorted episode lists keyed by patient ID, filled on first request and kept for the
	 * life of this model; a cached null entry is kept and returned as is.
	 */
	private HashMap<Integer, List<ReferralSourceDetailsJoin>> _episodesByClient = new HashMap<Integer, List<ReferralSourceDetailsJoin>>();
	private final IDatabase _db;
	
	/**
	 * Rejects a null database up front so later queries never need a null check.
	 */
	public ClientEpisodesDataModel(final IDatabase db)
	{
		if(db == null)
			throw new InvalidParameterException("db cannot be null");
		
		_db = db;
	}
	
	/**
	 * Return a list of ReferralSourceDetailsJoin objects based on filters passed in.
	 * 
	 * @param soeStartOfRange - start of SOE Date from range.
	 * @param soeEndOfRange - end of SOE Date from range 
	 * @param rsStartOfRange - start of referral date from range
	 * @param rsEndOfRange - end of referral date from range
	 * @param serviceLineIDs - ids of the selected service lines
	 * @param primaryDiagIDs - ids of the selected primary diagnoses
	 * @param referrer - the selected referral source
	 * @param clientNameSearchText - text to search client names with
	 */
	public List<ReferralSourceDetailsJoin> search(	HDateTime soeStartOfRange,
													HDateTime soeEndOfRange,
													HDateTime rsStartOfRange,
													HDateTime rsEndOfRange,
													int[] serviceLineIDs,
													int[] primaryDiagIDs,
													ReferralSourceSummary referrer,
													String clientNameSearchText)
	{		
		// A new query object is built for each search and the result is not cached, so each call
		// goes to the database.
		return new ReferralSourceDetailsJoinQuery(_db).loadEpisodeInformation(	soeStartOfRange,
																				soeEndOfRange, 
																				rsStartOfRange, 
																				rsEndOfRange,
																				serviceLineIDs,
																				primaryDiagIDs, 
																				referrer,
																				clientNameSearchText);
	}
	
	/**
	 * Return an instance of ReferralSourceDetailsJoin wrapping the episode for the patient.
	 * If no episode found, return null.
	 * @param patientID
	 * @param epiid
	 * @return
	 */
	public ReferralSourceDetailsJoin findEpisodeForClient(int patientID, int epiid)
	{
		// Goes through the per-client cache, so the first lookup for a patient loads and sorts
		// that patient's episodes.
		List<ReferralSourceDetailsJoin> rsrdejoins = getEpisodesForClient(patientID);
		if(rsrdejoins != null)
		{
			// Linear scan; the first episode with a matching epiid wins if several share it.
			for(ReferralSourceDetailsJoin rdj : rsrdejoins)
				if(rdj.getepiid() == epiid)
					return rdj;
		}
		
		return null;
	}
	
	/**
	 * Return the list of episode for the client identified by patientID
	 * @param patientID
	 * @return
	 */
	public List<ReferralSourceDetailsJoin> getEpisodesForClient(int patientID)
	{
		// Zero and negative IDs are rejected before the cache is touched, so they never become
		// cache keys.
		if(patientID <= 0)
			throw new InvalidParameterException("patientID has invalid value");
		
		// containsKey rather than a null check from get, so a null load result is cached and not
		// reloaded.
		if(!_episodesByClient.containsKey(patientID))
			_episodesByClient.put(patientID, loadEpisodesForClient(patientID));
		
		return _episodesByClient.get(patientID);
	}
	
	/**
	 * return a list of episodes what belongs to the client identified by patientID.
	 * @param patientID
	 * @return
	 */
	private List<ReferralSourceDetailsJoin> loadEpisodesForClient(int patientID)
	{
		List<ReferralSourceDetailsJoin> rst = new ReferralSourceDetailsJoinQuery(_db).loadEpisodesForClient(patientID);
		// The list is sorted in place before caching, so callers see newest episodes first.
		return sortList(rst);
	}
	
	private List<ReferralSourceDetailsJoin> sortList(List<ReferralSourceDetailsJoin> rst)
	{
		// A null result passes through unsorted and is returned as null.
		if(rst != null)
			Collections.sort(rst, new Comparator<ReferralSourceDetailsJoin>()
			{
				public int compare(ReferralSourceDetailsJoin object1, ReferralSourceDetailsJoin object2)
				{
					// Sort keys in order: start of episode, end of episode, adate, then rdate,
					// each newest first with nulls last.
					int r = compareDate(object1.getStartOfEpisodeDate(), object2.getStartOfEpisodeDate());
					
					if(r == 0)
						r = compareDate(object1.getEndOfEpisodeDate(), object2.getEndOfEpisodeDate());
					
					if(r == 0)
						r = compareDate(object1.getadate(), object2.getadate());
					
					if(r == 0)
						r = compareDate(object1.getrdate(), object2.getrdate());
					
					return r;
				}
			});		
		
		return rst;
	}
	
	/**
	 * Compare two date objects operand1 and operand2 so that later dates come first.
	 * return 1 if operand1 is smaller than operand2 or operand1 is null but operand2 is not null;
	 * return -1 if operand1 is larger than operand2 or operand2 is null but operand1 is not null.
	 * return 0 if operand1 is equal to operand2 or operand1 is null and operand2 is null
	 * @param operand1
	 * @param operand2
	 * @return
	 */
	private static int compareDate(HDateTime operand1, HDateTime operand2)
	{
		// Both non-null: compareTo is reversed so later dates sort first, e.g. a positive result
		// becomes -1. A null on one side puts that side after the non-null date.
		int r = 1;
		
		if(operand1 != null && operand2 != null)
		{
			r = operand1.compareTo(operand2);
			if(r != 0)
				r = r > 0 ? -1 : 1;
			else
				r = 0;
		}
		else if(operand1 != null && operand2 == null)
		{
			r = -1;
		}
		else if(operand1 == null && operand2 != null)
		{
			r = 1;
		}
		else
		{
			r = 0;
		}
		
		return r;
	}
}
