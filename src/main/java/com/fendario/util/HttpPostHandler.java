/*
 * Base Handler for POST replies. dispatchMessage casts msg.obj to JSONObject and calls the
 * subclass's MyHanderMethod only when it is non-null, then still runs normal Handler dispatch.
 */
package com.fendario.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

public  abstract class HttpPostHandler extends Handler {
    public static String updateAddress  ="http://203.0.113.10:10080/appDownload/androidSuiteV";

    private Context context ;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // An obj that is not a JSONObject throws ClassCastException here.
        JSONObject jsonObject = (JSONObject) msg.obj;
        if(jsonObject!=null){
            MyHanderMethod(msg);
        }
        super.dispatchMessage(msg);
    }


    public abstract  void MyHanderMethod(Message msg);



}
