/*
 * Base Volley request that adds parameters, extra headers and an optional raw body; subclasses
 * only supply parseData. For GET and DELETE, the parameters go into the query string through
 * getUrl. For POST, PUT and DELETE, getBody sends the raw body if one is set, and otherwise the
 * form-encoded parameters. parseNetworkResponse decodes the data with parseData, attaches a cache
 * entry built from the response headers, and turns any Throwable into a ParseError.
 */
package com.talsara.network;

import android.util.Log;
import android.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class VolleyRequest<T> extends Request<T> {
    private final static String TAG = VolleyRequest.class.getSimpleName();

    private final static String PROTOCOL_CHARSET = "utf-8";

    private final static String PROTOCOL_CONTENT_TYPE = "application/x-www-form-urlencoded";

    private Response.Listener<T> mListener;
    private Map<String, String> mHeader;
    private Map<String, Object> mParameters;
    private String postBodyParam = null;

    public VolleyRequest(int method, String url, Map<String, Object> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        // Timeout is 10 seconds, with Volley's default retry count and backoff.
        setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));

        mListener = listener;
        mParameters = params;
        mHeader = null;

        // getUrl() here is the override, which reads mParameters, so the parameters must be
        // assigned before this log line.
        Log.v(TAG, "start downloading [" + method + "] \"" + getUrl() + "\"");
        if (method == Method.POST || method == Method.PUT) {
            Log.v(TAG, "  with params: " + params);
        }
    }

    public VolleyRequest(int method, String url, Map<String, Object> params, Map<String, String> header, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, params, listener, errorListener);
        mHeader = header;
    }


    /**
     * Parameters are null here, so the body comes from postBodyParam and GET or DELETE URLs get no
     * query string.
     */
    public VolleyRequest(int method, String url, String postBodyParam, Map<String, String> header, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, null, listener, errorListener);
        mHeader = header;
        this.postBodyParam = postBodyParam;

    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            Log.v(TAG, "   done downloading ");

            Cache.Entry entry = null;
            Map<String, String> headers;
            // For a 304 response the cached entry's headers are used, so the charset comes from
            // the stored response.
            if (response.notModified) {
                entry = getCacheEntry();
            }

            headers = entry != null ? entry.responseHeaders : response.headers;

            T data = parseData(response.data, headers);
            // The cache entry is rebuilt from the current response's headers after parsing
            // succeeds.
            entry = parseCacheHeaders(response);

            return Response.success(data, entry);
        } catch (Throwable e) {
            return Response.error(new ParseError(e));
        }
    }

    protected abstract T parseData(byte[] bytes, Map<String, String> headers) throws Exception;

    private Cache.Entry parseCacheHeaders(NetworkResponse response) {
        return HttpHeaderParser.parseCacheHeaders(response);
    }

    @Override
    protected void deliverResponse(T t) {
        mListener.onResponse(t);
    }

    @Override
    public String getUrl() {
        // Parameters {b=2, a=1} on a GET to /list give /list?a=1&b=2, because keys are sorted;
        // with no parameters the URL is unchanged.
        int method = getMethod();
        if (method == Method.GET || method == Method.DELETE) {
            try {
                String query = queryString(mParameters, PROTOCOL_CHARSET);
                if (query.length() > 0) {
                    query = "?" + query;
                }
                return super.getUrl() + query;
            } catch (UnsupportedEncodingException e) {
                // this should not happen !
                e.printStackTrace();
            }
        }

        return super.getUrl();
    }

    @Override
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    @Override
    public byte[] getPostBody() {
        return getBody();
    }

    @Override
    public byte[] getBody() {
        try {
            int method = getMethod();
            // A raw body is used only for these methods; in every other case the form-encoded
            // parameters are sent, or null if there are none.
            if (method == Method.POST || method == Method.PUT || method == Method.DELETE) {
                if (postBodyParam != null) {
                    byte[] out = postBodyParam.getBytes();
                    return out;
                }
            }


            return mParameters != null ? queryString(mParameters, PROTOCOL_CHARSET).getBytes(PROTOCOL_CHARSET) : null;
        } catch (UnsupportedEncodingException e) {
            // this should not happen !
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the part before the first semicolon, so "text/html; charset=utf-8" gives
     * "text/html".
     */
    private String extractContentType(String content) {
        if (content != null) {
            String[] tab = content.split("\\;");
            return tab[0].trim();
        }
        return null;
    }

    /**
     * Pairs are joined with "&". Each key and value is URL-encoded with enc, and a pair with a
     * null value is written as the key alone.
     */
    static String queryString(Map<String, Object> params, String enc) throws UnsupportedEncodingException {
        String query = new String();
        if (params != null) {
            int i = 0;
            for (Pair<String, String> item : queryStringPairs(params)) {
                query += (i++ == 0 ? "" : "&");
                if (item.second != null) {
                    query += URLEncoder.encode(item.first, enc) + "=" + URLEncoder.encode(item.second, enc);
                } else {
                    query += URLEncoder.encode(item.first, enc);
                }
            }
        }
        return query;
    }

    private static List<Pair<String, String>> queryStringPairs(Map<String, Object> params) {
        return queryStringPairs(null, params);
    }

    /**
     * Nested maps become key[sub] and lists become key[] repeated, with map keys sorted and null
     * map values skipped. For example, {c=[1, 2], a={b=1}} gives a[b]=1, c[]=1, c[]=2, which are
     * later encoded as a%5Bb%5D=1&c%5B%5D=1&c%5B%5D=2.
     */
    private static List<Pair<String, String>> queryStringPairs(String key, Object value) {
        List<Pair<String, String>> result = new ArrayList<>();

        if (value instanceof Map) {
            Map map = (Map) value;
            Object[] keysArray = map.keySet().toArray();
            Arrays.sort(keysArray, (lhs, rhs) -> lhs.toString().compareTo(rhs.toString()));
            for (Object o : keysArray) {
                Object entry = map.get(o);
                if (entry != null)
                    result.addAll(queryStringPairs(key != null ? key + "[" + o + "]" : o.toString(), entry));
            }

        } else if (value instanceof List) {
            for (Object o : (List) value) {
                result.addAll(queryStringPairs(key + "[]", o));
            }
        } else {
            result.add(new Pair<>(key, value.toString()));
        }

        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The base headers are copied first, then the caller's headers are applied on top,
        // replacing any with the same name.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        if (mHeader != null) {
            for (String key : mHeader.keySet()) {
                headers.put(key, mHeader.get(key));
            }
        }


        return headers;

    }

    @Override
    public String getBodyContentType() {
        // The same form-encoded type is reported even when a raw postBodyParam is sent.
        return PROTOCOL_CONTENT_TYPE;
    }
}
