package cn.drabevex.android.express;

import java.util.List;

/**
 * The tracking state of one parcel as the server answers it: a status code and its steps, newest
 * first.
 */
public class Express {
    private int status;
    private List<Transport> transports;

    public int getStatus() {
        return status;
    }

    public List<Transport> getTransports() {
        return transports;
    }
}
