/*
 * Reads the nickname from a UserInfo, returning null rather than throwing when userInfo, its
 * result or the lookup fails.
 */
package com.netease.camera.accountCenter.helper;

import com.netease.camera.accountCenter.datainfo.UserInfo;

public class NickNameProvider{
    UserInfo userInfo;

    public NickNameProvider(UserInfo userInfo){
        this.userInfo=userInfo;
    }
    public String getNickName(){
        String name=null;
        try{
            name=userInfo.getResult().getNickName();
        }catch (Exception e){}
        return name;
    }
}
