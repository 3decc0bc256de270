/*
 * Holds one unsigned-order record as a fixed set of values: the constructor copies each of its 27
 * arguments into a matching private field, and every other member is a getter that returns one
 * field unchanged. The class declares no setters, so within this class the values can only be set
 * at construction. It extends LWBase, but none of the shown members use anything from it.
 */
package com.zenlano.rsl.db.lw;

import com.zenlano.core.LWBase;
import com.zenlano.interfaces.HDateTime;

public class UnsignedOrders extends LWBase
{
   /**
    * Fields are declared in a different order from the constructor's parameters, so use the
    * constructor signature, not this list, when building an instance.
    */
   private String _firstname;
   private String _howsent;
   private String _lastname;
   private Integer _epiid;
   private Integer _officeid;
   private Integer _officetype;
   private String _ordertype;
   private Integer _orderNumber;
   private String _phyfirstname;
   private String _phylastname;
   private String _physicianofficeaclastname;
   private String _physicianofficeacfirstname;
   private String _clientaclastname;
   private String _clientacfirstname;

   /**
    * Nullable wrapper types are used throughout, so any of these may hold null when the caller
    * supplied null, and getters hand that null straight back.
    */
   private Integer _acid;
   private HDateTime _expecteddate;
   private HDateTime _originaldate;
   private Integer _servicelinetype;
   private HDateTime _sentdate;
   private Integer _physicianType;
   private Integer _otid;

   /**
    * These six Integer values are stored and returned as given, with no range or meaning enforced
    * here.
    */
   private Integer _calendar;
   private Integer _diagnosis;
   private Integer _levelofcare;
   private Integer _medication;
   private Integer _supplies;
   private Integer _vitalsignparameters;

   /**
    * Many neighbouring parameters share a type (runs of Integer and String), so swapping two
    * arguments still compiles and silently stores values in the wrong fields; match each position
    * against this list when adding or reordering arguments.
    */
   public UnsignedOrders(Integer acid, HDateTime expecteddate, String firstname, String howsent, String lastname,
                         Integer epiid, Integer officeid, Integer officetype, String ordertype, Integer orderNumber,
                         HDateTime originaldate, String phyfirstname, String phylastname, Integer physicianType,
                         HDateTime sentdate, Integer servicelinetype, String physicianofficeaclastname,
                         String physicianofficeacfirstname, String clientaclastname, String clientacfirstname,
                         Integer otid, Integer medication, Integer supplies, Integer calendar, Integer vitalsignparameters,
                         Integer levelofcare, Integer diagnosis)
   {
      // Assignments do no validation or conversion, so null, zero or negative values are kept
      // exactly as passed.
      _acid = acid;
      _expecteddate = expecteddate;
      _firstname = firstname;
      _howsent = howsent;
      _lastname = lastname;
      _epiid = epiid;
      _officeid = officeid;
      _officetype = officetype;
      _ordertype = ordertype;
      _orderNumber = orderNumber;
      _originaldate = originaldate;
      _phyfirstname = phyfirstname;
      _phylastname = phylastname;
      _physicianType = physicianType;
      _sentdate = sentdate;
      _servicelinetype = servicelinetype;
      _physicianofficeaclastname = physicianofficeaclastname;
      _physicianofficeacfirstname = physicianofficeacfirstname;
      _clientaclastname = clientaclastname;
      _clientacfirstname = clientacfirstname;
      _otid = otid;
      _medication = medication;
      _supplies = supplies;
      _calendar = calendar;
      _vitalsignparameters = vitalsignparameters;
      _levelofcare = levelofcare;
      _diagnosis = diagnosis;
   }

   public Integer getacid()
   {
      return _acid;
   }

   /**
    * Returns the stored HDateTime reference itself rather than building a new one.
    */
   public HDateTime getexpecteddate()
   {
      return _expecteddate;
   }

   public String getfirstname()
   {
      return _firstname;
   }

   public String gethowsent()
   {
      return _howsent;
   }

   public String getlastname()
   {
      return _lastname;
   }

   /**
    * Getter names mix casing (getEpiid, getOrderNumber and getPhysicianType against lowercase
    * elsewhere), so callers must use each name exactly as declared.
    */
   public Integer getEpiid()
   {
      return _epiid;
   }

   public Integer getofficeid()
   {
      return _officeid;
   }

   public Integer getofficetype()
   {
      return _officetype;
   }

   public String getordertype()
   {
      return _ordertype;
   }

   public Integer getOrderNumber() {
      return _orderNumber;
   }

   public HDateTime getoriginaldate()
   {
      return _originaldate;
   }

   public String getphyfirstname()
   {
      return _phyfirstname;
   }

   public String getphylastname()
   {
      return _phylastname;
   }

   public HDateTime getsentdate()
   {
      return _sentdate;
   }

   public Integer getPhysicianType()
   {
      return _physicianType;
   }

   public Integer getservicelinetype()
   {
      return _servicelinetype;
   }

   public String getphysicianofficeaclastname()
   {
      return _physicianofficeaclastname;
   }

   public String getphysicianofficeacfirstname()
   {
      return _physicianofficeacfirstname;
   }

   public String getclientaclastname()
   {
      return _clientaclastname;
   }

   public String getclientacfirstname()
   {
      return _clientacfirstname;
   }

   public Integer getotid()
   {
      return _otid;
   }

   public Integer getmedication()
   {
      return _medication;
   }

   public Integer getsupplies()
   {
      return _supplies;
   }

   public Integer getcalendar()
   {
      return _calendar;
   }

   public Integer getvitalsignparameters()
   {
      return _vitalsignparameters;
   }

   public Integer getlevelofcare()
   {
      return _levelofcare;
   }

   public Integer getdiagnosis()
   {
      return _diagnosis;
   }

}
