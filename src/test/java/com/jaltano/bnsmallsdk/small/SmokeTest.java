package com.jaltano.bnsmallsdk.small;

import static org.junit.Assert.assertEquals;

import com.jaltano.bnsmallsdk.SdkTestSupport;

import org.junit.Test;

public class SmokeTest extends SdkTestSupport {
    @Test
    public void initAnswersOne() {
        Result init = initSdk();
        assertEquals(init.json().toString(), 1, init.code());
    }
}
