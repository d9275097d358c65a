/*
 * JCE struct for one upload: it writes a header record at tag 0 and the record list at tag 1, and
 * reads both back as required fields.
 */
package com.dallevex.statistics.jce;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * One upload: a header record (tag 0) and the records (tag 1).
 */
public class SDKReport extends JceStruct {
    /**
     * Samples passed to is.read: the header type for tag 0 and, through cache_vBody's single
     * element, the record type for tag 1.
     */
    private static DataInfo cache_tHeader = new DataInfo();
    private static ArrayList<DataInfo> cache_vBody;

    static {
        cache_vBody = new ArrayList<DataInfo>();
        cache_vBody.add(new DataInfo());
    }

    /**
     * Both fields start null; writeTo writes whatever the setters left here.
     */
    public DataInfo tHeader = null;
    public ArrayList<DataInfo> vBody = null;

    public void setTHeader(DataInfo tHeader) {
        this.tHeader = tHeader;
    }

    public void setVBody(ArrayList<DataInfo> vBody) {
        this.vBody = vBody;
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(tHeader, 0);
        os.write(vBody, 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream is) {
        tHeader = (DataInfo) is.read(cache_tHeader, 0, true);
        vBody = is.read(cache_vBody, 1, true);
    }
}
