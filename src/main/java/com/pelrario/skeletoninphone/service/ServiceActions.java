/*
 * Action strings the two skeleton services match incoming intents against to start or stop.
 */
package com.pelrario.skeletoninphone.service;

public class ServiceActions {
    public static String actionStartForeground = "com.pelrario.skeletoninphone.service.action.startforeground";
    public static String actionStopForeground = "com.pelrario.skeletoninphone.service.action.stopforeground";
}
