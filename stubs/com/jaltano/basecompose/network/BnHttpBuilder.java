/*
 * Working replacement of the maker's HTTP library (com.jaltano.basecompose.network): the builder
 * that BaseModel.getBnHttpBuilder() returns. It collects the retry count and the timeout and
 * builds a BnHttpClient with them.
 */
package com.jaltano.basecompose.network;

public class BnHttpBuilder {

    private int retries = 0;
    private long timeSeconds = 10L;

    public BnHttpBuilder() {
    }

    /**
     * @param retries how many more times a failed request is sent again
     * @param retry   false sends every request once whatever retries says
     */
    public BnHttpBuilder setRequestTime(int retries, boolean retry) {
        this.retries = retry ? Math.max(0, retries) : 0;
        return this;
    }

    /** Connect and read timeout of each attempt, in seconds. */
    public BnHttpBuilder setTime(long seconds) {
        this.timeSeconds = seconds;
        return this;
    }

    public BnHttpClient build() {
        return new BnHttpClient(retries, timeSeconds);
    }
}
