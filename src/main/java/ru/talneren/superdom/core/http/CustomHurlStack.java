package ru.talneren.superdom.core.http;

import com.android.volley.toolbox.HurlStack;

/**
 * The HTTP stack of the app's Volley queue.
 */
public class CustomHurlStack extends HurlStack {
}
