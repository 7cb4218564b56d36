package unnamed;

import java.io.Serializable;

/**
 * Each field copies the AppHelper value current at construction, so later AppHelper changes are
 * not reflected.
 */
public class DefaultSettings extends LoginState implements Serializable {
    public String title = AppHelper.sessionId;
    public String footer = AppHelper.propertyNameEn;
    public String dateFormat = AppHelper.propertyNameZht;
    public String encoding = AppHelper.propertyNameZhs;
    public String language = AppHelper.propertyId;
    public String region = AppHelper.contactNum;
    public String timezone = AppHelper.contactName;
    public String locale = AppHelper.memberId;
    public int timeoutMs = AppHelper.propertyAccessType;
}
