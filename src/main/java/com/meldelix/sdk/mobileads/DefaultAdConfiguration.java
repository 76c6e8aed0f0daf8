/*
 * Holds the remote and report services and the app, client, session and player identities in plain
 * fields behind setters and getters. DefaultAdFactory's constructor sets the app and client ids.
 * The zid, player id and snid are volatile, so a value written on one thread is seen by readers on
 * any other.
 */
package com.meldelix.sdk.mobileads;

import android.os.HandlerThread;

/**
 * The configuration that the factory and the remote service fill in.
 */
public class DefaultAdConfiguration implements AdConfiguration {
    private AdRemoteService mRemoteService;
    private AdReportService mReportService;
    /**
     * Copied from DefaultAdFactoryParameters.mAppId by the factory's constructor, as is the client
     * id below.
     */
    private String mAppId;
    private int mClientId;
    /**
     * Read by AdSlotController.onIncentivizedAdCredit as the credit's zid, and null until it is
     * set.
     */
    private volatile String mZid;
    private volatile String mPlayerId;
    /**
     * Reads as 0 until it is set.
     */
    private volatile int mSnid;

    /**
     * @param handlerThread the SDK's thread for periodic tasks, shared with the services that use
     *                      this configuration.
     */
    public DefaultAdConfiguration(HandlerThread handlerThread) {
    }

    @Override
    public void setRemoteService(AdRemoteService remoteService) {
        mRemoteService = remoteService;
    }

    @Override
    public AdRemoteService getRemoteService() {
        return mRemoteService;
    }

    @Override
    public void setReportService(AdReportService reportService) {
        mReportService = reportService;
    }

    @Override
    public AdReportService getReportService() {
        return mReportService;
    }

    @Override
    public void setAppId(String appId) {
        mAppId = appId;
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    @Override
    public void setClientId(int clientId) {
        mClientId = clientId;
    }

    @Override
    public int getClientId() {
        return mClientId;
    }

    @Override
    public void setZid(String zid) {
        mZid = zid;
    }

    @Override
    public String getZid() {
        return mZid;
    }

    @Override
    public void setPlayerId(String playerId) {
        mPlayerId = playerId;
    }

    @Override
    public String getPlayerId() {
        return mPlayerId;
    }

    @Override
    public void setSnid(int snid) {
        mSnid = snid;
    }

    @Override
    public int getSnid() {
        return mSnid;
    }
}
