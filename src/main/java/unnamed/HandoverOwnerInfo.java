package unnamed;

/**
 * The owner details saved at the last defect form submit for one member and property (table
 * HoOwnerInfo). A new one has no saved title (0 selects none) and an empty member id.
 */
public class HandoverOwnerInfo {
    public int title;
    public String surname;
    public String mobileNum;
    public String doorPasscode;
    public String companyName;
    public String email;
    public String memberId = "";
}
