/*
 * Hands out one controller of each kind through a lazily created singleton. Each getter creates
 * its controller on first use and then returns the same object. The ApplicationController and
 * FileController receive the Context that was passed to the first Instance call, because later
 * Instance calls return the existing manager unchanged.
 */
package com.zalmerel.topup.logic.controller;

import android.content.Context;

import com.zalmerel.topup.logic.impl.IApplicationController;
import com.zalmerel.topup.logic.impl.IConnectivityController;
import com.zalmerel.topup.logic.impl.IControllerManager;
import com.zalmerel.topup.logic.impl.IFileController;
import com.zalmerel.topup.logic.impl.ISecurityController;
import com.zalmerel.topup.logic.impl.ISystemController;

public class ControllerManager implements IControllerManager {

    /**
     * All fields are static, so every caller shares the same controllers for the life of the
     * process.
     */
    private static IControllerManager instance = null;
    private static IApplicationController applicationController = null;
    private static IConnectivityController connectivityController = null;
    private static ISecurityController securityController = null;
    private static ISystemController systemController = null;
    private static FileController fileController = null;
    /**
     * Set only once, by the first Instance call. A Context passed later is ignored.
     */
    private Context context;

    private ControllerManager(Context context) {
        this.context = context;
    }

    public static IControllerManager Instance(Context context) {
        if (instance == null) {
            instance = new ControllerManager(context);
        }
        return instance;
    }

    /**
     * This getter and the three below it build their object on first call and are not
     * synchronized.
     */
    @Override
    public IApplicationController getApplicationController() {
        if (applicationController == null)
            applicationController = new ApplicationController(context);
        return applicationController;
    }

    @Override
    public IConnectivityController getConnectionController() {
        if(connectivityController == null)
            connectivityController = new ConnectivityController();
        return connectivityController;
    }

    @Override
    public ISecurityController getSecurityController() {
        if(securityController == null)
            securityController = new SecurityController();
        return securityController;
    }

    @Override
    public ISystemController getSystemController() {
        if(systemController == null)
            systemController = new SystemController();
        return systemController;
    }

    /**
     * Unlike the other getters, it pushes the manager's context back into an existing
     * FileController on every call. This undoes any setContext a caller made in between.
     */
    @Override
    public IFileController getFileController() {
        if(fileController == null)
            fileController = new FileController(context);
        else{
            fileController.setContext(context);
        }
        return fileController;
    }

    /**
     * Builds a new ApplicationController with its no-argument constructor on every call and does
     * not cache it.
     */
    public IApplicationController getApplicationControllerForTest(){
        return new ApplicationController();
    }

}
