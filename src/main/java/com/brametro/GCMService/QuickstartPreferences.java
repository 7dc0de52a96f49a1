package com.brametro.GCMService;

/**
 * Action names for local broadcasts; RegistrationIntentService sends the generating and complete
 * actions.
 */
public class QuickstartPreferences {

    public static final String REGISTRATION_GENERATING = "registrationGenerating";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String REGISTRATION_READY = "registrationReady";

}
