/*
 * Empty class with no fields or methods; it holds no data.
 */
package com.netease.camera.liveSetting.datainfo;

public class SetAsPrivateData {}
