/*
 * Wraps Volley in RxJava Singles. Each getJSONObject or getString call returns a Single whose body
 * builds a VolleyRequest, with one wrapper serving as both success and error listener, and adds it
 * to the API queue. The body runs on each subscription, so nothing is sent before subscribe and
 * every subscription sends its own request. A second queue, started the same way, serves the
 * ImageLoader with a BitmapLruCache in memory. Method codes are mapped to Volley's by
 * convertMethod.
 */
package com.talsara.network;

import android.content.Context;
import android.os.Handler;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.exceptions.UndeliverableException;

import java.io.File;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class RequestManager {
    private final static String TAG = RequestManager.class.getSimpleName();

    /**
     * These are this class's own codes, not Volley's; convertMethod translates them, and any
     * unknown value becomes GET.
     */
    public final static int GET = 0;
    public final static int POST = 1;
    public final static int PUT = 2;
    public final static int DELETE = 3;


    private Context mContext;
    private RequestQueue mVolleyRequestQueue;
    private RequestQueue mVolleyImageRequestQueue;
    private ImageLoader mImageLoader;
    private String mCachePath;
    private Handler mHandler;

    public RequestManager(Context context, String cachePath) {
        // This is assigned before newRequestQueue runs because that method reads mCachePath to
        // choose the disk cache folder.
        mCachePath = cachePath;
        mVolleyRequestQueue = newRequestQueue(context);
        mVolleyImageRequestQueue = newRequestQueue(context);
        mImageLoader = new ImageLoader(mVolleyImageRequestQueue, new BitmapLruCache(context));
        // A Handler built with no arguments binds to the constructing thread's looper, so this
        // constructor needs a thread that has one.
        mHandler = new Handler();
        mContext = context;
    }

    /**
     * Only the API queue's cache is cleared; the image queue's cache is left alone.
     */
    public void clean() {
        mVolleyRequestQueue.getCache().clear();
    }

    public Single<JSONObject> getJSONObject(int method, URL url, Map<String, Object> params, Map<String, String> headers) {
        // parseData decodes the bytes with the charset from the response headers before building
        // the JSONObject, and a parse failure becomes a ParseError for the Single.
        return Single.create(observer -> {
            VolleyResponseObserverWrapper<JSONObject> responseWrapper = new VolleyResponseObserverWrapper<>(observer);
            VolleyRequest<JSONObject> request = new VolleyRequest<JSONObject>(convertMethod(method),
                    url.toString(),
                    params, headers,
                    responseWrapper, responseWrapper) {
                @Override
                protected JSONObject parseData(byte[] data, Map<String, String> headers) throws Exception {
                    String jsonString = new String(data, HttpHeaderParser.parseCharset(headers));
                    return new JSONObject(jsonString);
                }
            };

            mVolleyRequestQueue.add(request);
        });
    }

    public Single<String> getString(int method, URL url, Map<String, Object> params) {
        // A null URL is turned into an empty string rather than passed on as null.
        return getString(method, (url != null ? url.toString() : "") , params, null);
    }

    public Single<String> getString(int method, String url, Map<String, Object> params, Map<String, String> headers) {
        return Single.create(observer -> {
            VolleyResponseObserverWrapper<String> responseWrapper = new VolleyResponseObserverWrapper<>(observer);
            VolleyRequest<String> request = new VolleyRequest<String>(convertMethod(method),
                    url,
                    params, headers,
                    responseWrapper, responseWrapper) {
                @Override
                protected String parseData(byte[] data, Map<String, String> headers) throws Exception {
                    return new String(data, HttpHeaderParser.parseCharset(headers));
                }
            };

            mVolleyRequestQueue.add(request);
        });
    }

    /**
     * The body string is sent as is for POST, PUT and DELETE, since VolleyRequest.getBody prefers
     * it over form parameters for those methods.
     */
    public Single<String> getString(int method, URL url, String postParam, Map<String, String> headers) {
        return Single.create(observer -> {
            VolleyResponseObserverWrapper<String> responseWrapper = new VolleyResponseObserverWrapper<>(observer);
            VolleyRequest<String> request = new VolleyRequest<String>(convertMethod(method),
                    url != null ? url.toString() : "",
                    postParam, headers,
                    responseWrapper, responseWrapper) {
                @Override
                protected String parseData(byte[] data, Map<String, String> headers) throws Exception {
                    return new String(data, HttpHeaderParser.parseCharset(headers));
                }
            };

            mVolleyRequestQueue.add(request);
        });
    }

    /**
     * Both queues are built with this method, and the API queue and the image queue each get their
     * own 20 MB DiskBasedCache.
     */
    private RequestQueue newRequestQueue(Context context) {
        // define cache folder
        File rootCache = new File((mCachePath == null ? context.getCacheDir().getAbsolutePath() : mCachePath), "volley");

        HBOHurlStack stack = new HBOHurlStack();
        // setup the network
        BasicNetwork network = new BasicNetwork(stack);
        // setup the queue
        RequestQueue queue = new RequestQueue(new DiskBasedCache(rootCache, 20 * 1024 * 1024), network);

        // The queue is started here so requests added later are processed right away.
        queue.start();
        return queue;
    }

    private int convertMethod(int method) {
        switch (method) {
            case RequestManager.GET:
                return com.android.volley.Request.Method.GET;
            case RequestManager.PUT:
                return com.android.volley.Request.Method.PUT;
            case RequestManager.POST:
                return com.android.volley.Request.Method.POST;
            case RequestManager.DELETE:
                return com.android.volley.Request.Method.DELETE;

        }

        return com.android.volley.Request.Method.GET;
    }

    /**
     * Bridges Volley's callbacks to one SingleEmitter, and does nothing once the subscriber has
     * disposed.
     */
    private static class VolleyResponseObserverWrapper<T> implements Response.Listener<T>, Response.ErrorListener {

        SingleEmitter<T> observer;

        VolleyResponseObserverWrapper(SingleEmitter<T> observer) {
            this.observer = observer;
        }

        @Override
        public void onResponse(T response) {
            if (!(this.observer == null
                    || this.observer.isDisposed()))
            {
                // run() is called directly, so the result reaches the emitter on the thread where
                // Volley delivers the response.
                new Runnable() {
                    @Override
                    public void run() {
                        // Exceptions thrown while delivering are caught and printed, so they do
                        // not reach Volley's delivery code.
                        try {
                            observer.onSuccess(response);
                        } catch (UndeliverableException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.run();
            }
        }


        private void reportError(final Exception error) {
            if (this.observer == null
                    || this.observer.isDisposed()) {
                return;
            }

            Runnable r = () -> {
                try {
                    observer.onError(error);
                } catch (UndeliverableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };

            // Only a non-null error is passed on to the emitter.
            if (this.observer != null) {
                if(error != null) {
                    r.run();
                }
            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            reportError(error);
        }
    }
}
