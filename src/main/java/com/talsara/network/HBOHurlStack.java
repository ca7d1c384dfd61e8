package com.talsara.network;

import com.android.volley.toolbox.HurlStack;

/**
 * The HTTP stack of both request queues: Volley's HttpURLConnection stack.
 */
public class HBOHurlStack extends HurlStack {
}
