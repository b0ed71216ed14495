/*
 * Names of the template resources. Every name starts with one shared package path, so moving the
 * templates needs a change to CONFIG_PACKAGE_PATH alone.
 */
package com.dortenia.mediacenter.core.constants;

/**
 * 
 * <br>
 * Class Description: template constants
 * Package: com.dortenia.mediacenter.core.constants<br>
 */
public class TemplateConst
{
    /**
     * Ends with a slash, so the file names below are appended directly with no separator.
     */
    private static final String CONFIG_PACKAGE_PATH = "com/dortenia/mediacenter/core/config/";

    public static final String EVENT_NOTIFICATION = CONFIG_PACKAGE_PATH + "eventNotification.ftl";

    /**
     * Device descriptions write their deviceDescription- prefix inline instead of using a shared
     * prefix constant as the service descriptions do.
     */
    public static final String MEDIA_SERVER_DESCRIPTION = CONFIG_PACKAGE_PATH + "deviceDescription-MediaServer.ftl";

    public static final String MEDIA_RENDERER_DESCRIPTION = CONFIG_PACKAGE_PATH + "deviceDescription-MediaRenderer.ftl";

    /**
     * Service descriptions are built as prefix + service name + suffix, for example
     * "com/dortenia/mediacenter/core/config/serviceDescription-AVTransport.ftl".
     */
    public static final String SERVICE_DESCRIPTION_PREFIX = CONFIG_PACKAGE_PATH + "serviceDescription-";

    /**
     * The five service description constants below share this suffix and the prefix and differ
     * only in the service name between them, for example "RenderingControl" in the last one.
     */
    public static final String SERVICE_DESCRIPTION_SUFFIX = ".ftl";

    public static final String SERVICE_DESCRIPTION_AVTRANSPORT = SERVICE_DESCRIPTION_PREFIX
        + "AVTransport" + SERVICE_DESCRIPTION_SUFFIX;

    public static final String SERVICE_DESCRIPTION_CONNECTION_MANAGER = SERVICE_DESCRIPTION_PREFIX
        + "ConnectionManager" + SERVICE_DESCRIPTION_SUFFIX;

    public static final String SERVICE_DESCRIPTION_CONTENT_DIRECTORY = SERVICE_DESCRIPTION_PREFIX
        + "ContentDirectory" + SERVICE_DESCRIPTION_SUFFIX;

    public static final String SERVICE_DESCRIPTION_MEDIA_RECEIVER_REGISTRAR = SERVICE_DESCRIPTION_PREFIX
        + "MediaReceiverRegistrar" + SERVICE_DESCRIPTION_SUFFIX;

    public static final String SERVICE_DESCRIPTION_RENDERERING = SERVICE_DESCRIPTION_PREFIX
        + "RenderingControl" + SERVICE_DESCRIPTION_SUFFIX;

}
