package com.dalnedor.SpecificReliefAct;

/* One promotional ad from the ad server */
public class AdItem {
    /**
     * Public fields with no defaults, so any field left unset is null.
     */
    public String title, description, type, phone, email, website, imageLink, packageName, facebookId;
}
