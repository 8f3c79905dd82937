package com.lorbeno.android.lorbeNo.network;

import java.util.LinkedHashMap;

/**
 * The parameters of one request, in the order they are added; HttpPostTask posts them as a form.
 */
public class RequestParams extends LinkedHashMap<String, String> {
}
