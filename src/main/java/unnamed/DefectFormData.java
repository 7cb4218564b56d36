/*
 * Mutable holder for the form fields that SubmitDefectFormTask sends as request parameters.
 */
package unnamed;

public class DefectFormData
{
    public int title;
    public String surname;
    public String mobileNum;
    public int keyType;
    public String keyCode;
    public String inspectorName;
    public String inspectorEmail;
}
