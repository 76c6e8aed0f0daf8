package com.meldelix.sdk.mobileads;

/**
 * The services and identities shared by the factory and the ads it creates.
 */
public interface AdConfiguration {
    void setRemoteService(AdRemoteService remoteService);

    AdRemoteService getRemoteService();

    void setReportService(AdReportService reportService);

    AdReportService getReportService();

    void setAppId(String appId);

    String getAppId();

    void setClientId(int clientId);

    int getClientId();

    void setZid(String zid);

    String getZid();

    void setPlayerId(String playerId);

    String getPlayerId();

    void setSnid(int snid);

    int getSnid();
}
