/*
 * Sends a multipart POST built with MultipartEntityBuilder. Callers add text, byte and file parts
 * before the request is queued. getBody builds the HttpEntity and writes it to bytes.
 * getBodyContentType reads the type from that built entity, so it needs getBody to have run first.
 * The reply is decoded like FastJsonRequest's: a JSON "code" of 200 maps the body onto the target
 * class, and any other code becomes an HttpDataError.
 */
package com.netease.camera.global.http.volley;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

public class MultipartRequest<T> extends Request<T>
{
    private static final String DEFAULT_JSON_DECODING = "UTF-8";

    private final Response.Listener<T> mListener;
    private final Class<T> mObjectClass;

    private MultipartEntityBuilder entity;
    private HttpEntity httpentity;

    public MultipartRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener)
    {
        super(Method.POST, url, errorListener);

        this.entity = MultipartEntityBuilder.create();
        mObjectClass = clazz;
        mListener = listener;

        // Set once at construction; it applies to every build done in getBody.
        entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    }

    public void setTimeOut(int timeOut)
    {
        setRetryPolicy(new DefaultRetryPolicy(timeOut, 0, 1.0F));
    }

    public void addStringBody(String key, String value)
    {
        entity.addTextBody(key, value);
    }

    /**
     * The map must be non-null; each entry becomes a text part.
     */
    public void addMapBody(Map<String, String> body) {
        for (Map.Entry<String, String> entry : body.entrySet()) {
            entity.addTextBody(entry.getKey(), entry.getValue());
        }
    }

    public void addBytesBody(String name, byte[] value)
    {
        // Every byte part gets the fixed file name "header.png" whatever the bytes hold.
        entity.addBinaryBody(name, value, ContentType.MULTIPART_FORM_DATA, "header.png");
    }

    public void addFileBody(String name, File file)
    {
        // The part's file name is the file's own name.
        entity.addBinaryBody(name, file, ContentType.MULTIPART_FORM_DATA, file.getName());
    }

    @Override
    public String getBodyContentType()
    {
        return httpentity.getContentType().getValue();
    }

    @Override
    public Map<String, String> getHeaders()
    {
        // Returns the shared map itself, with no filling of user key or cookie; the multipart type
        // comes from getBodyContentType.
        return HttpHeaders.NO_CONTENT_TYPE_HEADER;
    }

    @Override
    public byte[] getBody()
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            // Each call builds a fresh entity from the builder, so the content type reported
            // afterwards is the one from the most recent build.
            httpentity =  entity.build();
            httpentity.writeTo(bos);
        }
        catch (IOException e)
        {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            throw new RuntimeException("IOException writing multipart body", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, DEFAULT_JSON_DECODING));
            // Same code check as FastJsonRequest, but with no cookie saving and no raw-status
            // mode.
            int code = JSON.parseObject(jsonString).getIntValue("code");
            if (code == HttpDataError.CODE_SUCCESS)
            {
                T obj = JSON.parseObject(jsonString, mObjectClass);
                return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
            }
            else
            {
                return Response.error(new HttpDataError(code));
            }
        }
        catch (Exception e)
        {
            return Response.error(new ParseError(e));
        }

    }

    @Override
    protected void deliverResponse(T response)
    {
        // The listener is final and never cleared, so no null check is made.
        mListener.onResponse(response);
    }
}
