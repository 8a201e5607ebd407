/*
 * Declares an empty generic class with no members.
 */
package com.netease.camera.cameraRelated.publicCamera.action;

public class MyMultipartRequest<T> {
}
