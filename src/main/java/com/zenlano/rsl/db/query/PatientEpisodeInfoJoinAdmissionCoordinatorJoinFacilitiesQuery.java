/*
 * Loads one episode's details, joined with its facility and admission coordinator, into
 * PatientEpisodeInfo objects. The SELECT constant defines the aliases that fillFromCursor reads by
 * name. fillListFromCursor maps every row and then closes the result. The load method adds an
 * epiid filter bound as a parameter, and each returned object carries episode, coordinator and
 * facility fields together.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.interfaces.lw.PatientEpisodeInfo;

import java.util.ArrayList;
import java.util.List;

public final class PatientEpisodeInfoJoinAdmissionCoordinatorJoinFacilitiesQuery extends BaseQuery
{
   /**
    * The LEFT JOINs keep an episode row even when its faid matches no facility or its acid matches
    * no coordinator; the joined columns are then NULL in that row. Columns present in more than
    * one table get a prefixed alias written without AS, such as PEI.city PEIcity, AC.city ACcity
    * and F.city Fcity.
    */
   private static final String SelectPatientEpisodeInfoJoinAdmissionCoordinatorJoinFacilities = "SELECT PEI.ROWID PEIROWID,PEI.acid PEIacid,PEI.address PEIaddress,altphone,PEI.city PEIcity,county,dob,eoedate,epiid,PEI.faid PEIfaid,floor,room,servlocphone,sltypeid,socdate,soedate,PEI.state PEIstate,workphone,PEI.zip PEIzip,acname,acondevice,AC.city ACcity,defaultserviceline,fullname,homebranch,AC.latitude AClatitude,AC.longitude AClongitude,AC.state ACstate,street,workerid,AC.zip ACzip,active,F.address Faddress,F.city Fcity,comments,fax,groupType,F.latitude Flatitude,locid,F.longitude Flongitude,locname,parentcompany,phone,F.state Fstate,F.zip Fzip FROM PatientEpisodeInfo PEI  LEFT JOIN Facilities F ON PEI.faid=F.faid LEFT JOIN AdmissionCoordinator AC ON PEI.acid=AC.acid";
      
   public PatientEpisodeInfoJoinAdmissionCoordinatorJoinFacilitiesQuery(IDatabase database)
   { super(database); }
   
   public static PatientEpisodeInfo fillFromCursor(IQueryResult q)
   {
       // Reads follow the aliases above. The episode ROWID uses getLongAt while the other ids use
       // getIntAt, and the coordinator and facility latitudes and longitudes use getDoubleAt.
       // Arguments must stay in the constructor's parameter order: episode fields first, then
       // coordinator, then facility.
       PatientEpisodeInfo obj = new PatientEpisodeInfo(q.getLongAt("PEIROWID"), q.getIntAt("PEIacid"), q.getStringAt("PEIaddress"), q.getStringAt("altphone"), q.getStringAt("PEIcity"), q.getStringAt("county"), q.getDateTimeAt("dob"), q.getDateTimeAt("eoedate"), q.getIntAt("epiid"), q.getIntAt("PEIfaid"), q.getStringAt("floor"), q.getStringAt("room"), q.getStringAt("servlocphone"), q.getIntAt("sltypeid"), q.getDateTimeAt("socdate"), q.getDateTimeAt("soedate"), q.getStringAt("PEIstate"), q.getStringAt("workphone"), q.getStringAt("PEIzip"), q.getStringAt("acname"), q.getCharAt("acondevice"), q.getStringAt("ACcity"), q.getIntAt("defaultserviceline"), q.getStringAt("fullname"), q.getStringAt("homebranch"), q.getDoubleAt("AClatitude"), q.getDoubleAt("AClongitude"), q.getStringAt("ACstate"), q.getStringAt("street"), q.getIntAt("workerid"), q.getStringAt("ACzip"), q.getCharAt("active"), q.getStringAt("Faddress"), q.getStringAt("Fcity"), q.getStringAt("comments"), q.getStringAt("fax"), q.getCharAt("groupType"), q.getDoubleAt("Flatitude"), q.getIntAt("locid"), q.getDoubleAt("Flongitude"), q.getStringAt("locname"), q.getStringAt("parentcompany"), q.getStringAt("phone"), q.getStringAt("Fstate"), q.getStringAt("Fzip"));
       obj.setLWState(LWBase.LWStates.UNCHANGED);
       return obj;
   }

   protected static List<PatientEpisodeInfo> fillListFromCursor(IQueryResult q)
   {
       List<PatientEpisodeInfo> collection = new ArrayList<PatientEpisodeInfo>(q.getRowCount());
       while (q.moveNext())
       {
           PatientEpisodeInfo obj = fillFromCursor(q);
           collection.add(obj);
       }
       q.close();
       return collection;
   }
   
    public List<PatientEpisodeInfo> loadByPatientEpisodeInfoJoinAdmissionCoordinatorJoinFacilitiesEpiid(int epiid)
   {
        IQuery query = _db.createQuery(SelectPatientEpisodeInfoJoinAdmissionCoordinatorJoinFacilities +
                                       " WHERE epiid=@epiid");
        query.addParameter("@epiid", epiid);
        return fillListFromCursor(_db.execQuery(query));
    }
   
}
