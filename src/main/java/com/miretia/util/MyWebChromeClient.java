package com.miretia.util;

import android.webkit.WebChromeClient;

/**
 * 主页面的WebChromeClient, 页面的alert等交给WebView默认处理
 */
public class MyWebChromeClient extends WebChromeClient {
}
