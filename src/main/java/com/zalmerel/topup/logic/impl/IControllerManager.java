/*
 * Single access point for the five controllers; services obtain it through
 * BaseApplication.getControllerManager().
 */
package com.zalmerel.topup.logic.impl;

/**
 * Interfaz para los controladores
 */
public interface IControllerManager {
	IApplicationController getApplicationController();
	ISecurityController getSecurityController();
	ISystemController getSystemController();
	IFileController getFileController();
	IConnectivityController getConnectionController();
}
