/*
 * ICD code sets, each with its version number, a display label and a label for child diagnoses;
 * for example, ICD_10 uses "Optional Dx".
 */
package com.zenlano.rsl.interfaces.constants;

public enum ICDVersions
{
    ICD_9(9, "ICD-9", "Payment Dx"), ICD_10(10, "ICD-10", "Optional Dx");
    
    public final int ID;
    public final String Description;
    public final String ChildDiagnosisDescription;
    
    ICDVersions(int id, String description, String childDiagnosisDescription)
    {
        ID = id;
        Description = description;
        ChildDiagnosisDescription = childDiagnosisDescription;
    }
}
