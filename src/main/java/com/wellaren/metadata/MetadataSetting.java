/*
 * App-wide links and switches from the metadata, read by Gson.
 */
package com.wellaren.metadata;

public final class MetadataSetting {
    public String PrivacyPolicyUrl;
    public boolean IsGDPREnabled;
    public String HelpLink;
    public String FeedbackEmail;
    public boolean IsShowDisplayLanguage;
}
