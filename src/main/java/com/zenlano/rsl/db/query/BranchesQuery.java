/*
 * Reads branch records. getBranchNameByCode returns a single Name by code.
 * getBranchNameByServiceLine returns the full branches linked to a service line through
 * ServiceLineBranches, and fillListFromCursor maps those rows and closes the result. The static
 * method takes the database as an argument, while the instance method uses the database passed to
 * the constructor.
 */
package com.zenlano.rsl.db.query;

import com.zenlano.core.BaseQuery;
import com.zenlano.core.LWBase;
import com.zenlano.interfaces.IDatabase;
import com.zenlano.interfaces.IQuery;
import com.zenlano.interfaces.IQueryResult;
import com.zenlano.rsl.db.lw.Branches;

import java.util.ArrayList;
import java.util.List;

public final class BranchesQuery extends BaseQuery
{
    
    public final static String SelectBranches = 
        "SELECT ROWID AS ROWID,City AS City,Code AS Code,Name AS Name,State AS State,Street AS Street,Zip AS Zip " +
        "FROM Branches as B ";
    
    /**
     * ROWID is qualified with B so that the returned row id belongs to the branch, not to the
     * ServiceLineBranches link row; the other columns are left unqualified.
     */
    public final static String SelectBranchesJoinServiceLineBranches =
            "SELECT B.ROWID AS ROWID,City AS City,Code AS Code,Name AS Name,State AS State,Street AS Street,Zip AS Zip " +
            "FROM Branches as B INNER JOIN ServiceLineBranches AS SLB ON B.code = SLB.branchcode ";
    
    public BranchesQuery(IDatabase db)
    {
        super(db);
    }
    
    public static Branches fillFromCursor(IQueryResult data)
    {
      final Branches lw = 
        new Branches(
                data.getIntAt("ROWID"), // row id
                data.getStringAt("City"),
                data.getStringAt("Code"),
                data.getStringAt("Name"),
                data.getStringAt("State"),
                data.getStringAt("Street"),
                data.getStringAt("Zip"));
      lw.setLWState(LWBase.LWStates.UNCHANGED);
    
      return lw;
    }
    
    public static List<Branches> fillListFromCursor(IQueryResult data)
    {
      final List<Branches> list = new ArrayList<Branches>(data.getRowCount());
      while(data.moveNext())
      {
        list.add(fillFromCursor(data));
      }
      
      data.close();
      
      return list;
    }
    
    public static String getBranchNameByCode(IDatabase db, String branchcode)
    {
    	// Reads only the Name column, so this returns a string rather than a Branches object.
    	IQuery query = db.createQuery("SELECT Name FROM Branches WHERE Code = @branchcode");
    	query.addParameter("@branchcode", branchcode);
    	return db.execStringScalar(query);
    }
    
    public List<Branches> getBranchNameByServiceLine(int slid)
    {
		// Leaves out the branch whose code is 'ALL' and any link whose active flag is not 'Y', so
		// only the real branches currently assigned to the service line are returned.
		IQuery query = _db.createQuery(SelectBranchesJoinServiceLineBranches + " WHERE Code != 'ALL' AND SLB.active = 'Y' AND SLB.slid=@sl");
		query.addParameter("@sl", slid);
		IQueryResult result = _db.execQuery(query);
		return fillListFromCursor(result);
    }
}
