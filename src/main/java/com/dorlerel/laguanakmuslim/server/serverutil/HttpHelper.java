package com.dorlerel.laguanakmuslim.server.serverutil;

import e.a0;
import e.w;
import e.z;

import java.util.concurrent.TimeUnit;

public class HttpHelper {

    public static String post(String url, a0 request){
        w.b_2 builder = new w.b_2();

        builder.c(25000L, TimeUnit.MILLISECONDS);
        builder.d(25000L, TimeUnit.MILLISECONDS);

        w client = builder.a();

        z.a_2 requestBuilder = new z.a_2();
        requestBuilder.k(url);
        requestBuilder.h(request);

        z request_ = requestBuilder.b();

        try {
            return client.a(request_).E().i().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
