package com.netease.camera.global.http.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.netease.camera.global.application.CamApplication;

/**
 * Request queue manager, singleton class.
 */
public class RequestQueueManager
{
    /**
     * Instance of current class
     */
    private static RequestQueueManager sManager;

    /**
     * Request queue
     */
    private RequestQueue mRequestQueue;

    /**
     * Singleton constructor with context
     */
    private RequestQueueManager(Context context)
    {
        // Creates the queue eagerly. The context argument is never used, and the application
        // instance is used instead.
        mRequestQueue = getRequestQueue();
    }

    /**
     * Get singleton of {@link RequestQueueManager}
     */
    public synchronized static RequestQueueManager getInstance(Context context)
    {
        if (null == sManager)
        {
            // Synchronised, so only one manager and one queue are ever created.
            sManager = new RequestQueueManager(context);
        }
        return sManager;
    }

    /**
     * Get {@link RequestQueue} instance
     */
    public RequestQueue getRequestQueue()
    {
        if (null == mRequestQueue)
            mRequestQueue = CustomRequestQueue.newRequestQueue(CamApplication.Instance(), null, -1);
        return mRequestQueue;
    }

    /**
     * Convenient method to get RequestQueue
     */
    public static RequestQueue getRequestQueue(Context context)
    {
        return getInstance(context).getRequestQueue();
    }
}
