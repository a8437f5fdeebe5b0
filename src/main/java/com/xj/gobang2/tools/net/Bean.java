/*
 * Holds every string field that the different backend answers carry: user and membership data,
 * switches, scene and material entries, a login token, payment parameters, plans and version
 * details. This lets one class serve as the target type given to NetworkRequestInterface.setUrl,
 * and each answer fills only the keys it contains while the others stay null. The class has
 * getters only, no setters, and getUserInf joins the four user fields into one line.
 */
package com.xj.gobang2.tools.net;

/** One item of a backend answer's data; Gson fills the fields by their JSON names. */
public class Bean {

    private String userName;
    /**
     * Flags and switches stay raw strings, and nothing here parses them. In the tests a memberFlag
     * of "1" from the member-info answer is what makes the user count as a member.
     */
    private String memberFlag;
    private String vipExpirationTime;
    private String phonenumber;
    private String paySwitch;
    private String advertisingSwitch;
    private String content;
    private String scenesName;
    private String scenesAbbreviation;
    private String materialId;
    private String materialName;
    private String materialCover;
    private String materialPreview;
    private String materialClickVolume;
    /**
     * Unlike the other fields, this name has underscores. It must match the JSON key exactly
     * because Gson maps keys to field names as written, so renaming the field would leave it null.
     */
    private String app_sso_token;
    private String payBody;
    /**
     * appid through sign are the parameters of a payment answer, returned exactly as received.
     * This class neither checks them nor combines them.
     */
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;
    private String planId;
    private String planName;
    /**
     * Prices are kept as text. In the VIP test an actualPrice of "10" is shown on screen as ¥10,
     * and the proposedPrice is shown struck through.
     */
    private String actualPrice;
    private String proposedPrice;
    private String planDescription;
    /**
     * These version fields come from the getAppVersionInfo answer. The navigation test expects
     * appVersionName and appDescription to appear in the update toast.
     */
    private String appVersionCode;
    private String appVersionName;
    private String appDescription;
    private String appDownloadUrl;

    public String getUserName() {
        return userName;
    }

    public String getMemberFlag() {
        return memberFlag;
    }

    public String getVipExpirationTime() {
        return vipExpirationTime;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getPaySwitch() {
        return paySwitch;
    }

    public String getAdvertisingSwitch() {
        return advertisingSwitch;
    }

    public String getContent() {
        return content;
    }

    public String getScenesName() {
        return scenesName;
    }

    public String getScenesAbbreviation() {
        return scenesAbbreviation;
    }

    public String getMaterialId() {
        return materialId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public String getMaterialCover() {
        return materialCover;
    }

    public String getMaterialPreview() {
        return materialPreview;
    }

    public String getMaterialClickVolume() {
        return materialClickVolume;
    }

    public String getApp_sso_token() {
        return app_sso_token;
    }

    public String getPayBody() {
        return payBody;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getPlanId() {
        return planId;
    }

    public String getPlanName() {
        return planName;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public String getProposedPrice() {
        return proposedPrice;
    }

    public String getPlanDescription() {
        return planDescription;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    /** The user fields in one line, for the log. */
    public String getUserInf() {
        // Plain concatenation, so any field the answer did not fill prints as the word null rather
        // than failing.
        return "userName=" + userName + ", memberFlag=" + memberFlag + ", vipExpirationTime=" + vipExpirationTime
                + ", phonenumber=" + phonenumber;
    }
}
